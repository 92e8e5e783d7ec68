/*
 * Builds an order string from the stored order number, subject, body and amount. It then runs the
 * blocking payment call on a new thread and posts the raw result to the caller's Handler. Each
 * getInstance call makes a new object, so one instance holds one order. The caller reads
 * Message.obj on the handler's thread and parses it with PayResult.
 */
package app.dalrivan.cn.xiaozhu_online.paytreasure;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：用订单号、商品名、描述和金额（元）拼出订单信息，在子线程里调用支付宝，
 * 把支付宝返回的原始结果以 Message{what=1, obj=结果字符串} 交给调用者的 Handler，由 PayResult 解析。
 */
public class PayTreasureUtils {
    /** 支付结果消息 */
    public static final int SDK_PAY_FLAG = 1;

    /**
     * This is the activity that the payment SDK's PayTask is created with.
     */
    private Activity mActivity;
    /** 商户订单号 */
    private String mOutTradeNo;
    /** 商品名称 */
    private String mSubject;
    /** 商品描述 */
    private String mBody;
    /** 金额，单位元 */
    private String mTotalFee;

    private PayTreasureUtils(Activity activity, String outTradeNo, String subject, String body, String totalFee) {
        this.mActivity = activity;
        this.mOutTradeNo = outTradeNo;
        this.mSubject = subject;
        this.mBody = body;
        this.mTotalFee = totalFee;
    }

    public static PayTreasureUtils getInstance(Activity activity, String outTradeNo, String subject, String body, String totalFee) {
        return new PayTreasureUtils(activity, outTradeNo, subject, body, totalFee);
    }

    /**
     * 调起支付宝支付；支付宝的调用会阻塞，所以放在子线程里，结果发回 handler 所在的线程
     */
    public void pay(final Handler handler) {
        final String orderInfo = getOrderInfo();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(mActivity);
                String result = payTask.pay(orderInfo, true);
                // obtainMessage ties the message to this handler, so it is delivered on the
                // handler's looper and not on this worker thread.
                Message msg = handler.obtainMessage(SDK_PAY_FLAG, result);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 订单信息，支付宝的 key="value"&key="value" 格式
     */
    private String getOrderInfo() {
        // Each value is quoted. For example, order 123 with fee 0.01 gives
        // out_trade_no="123"&subject="…"&body="…"&total_fee="0.01".
        return "out_trade_no=\"" + mOutTradeNo + "\""
                + "&subject=\"" + mSubject + "\""
                + "&body=\"" + mBody + "\""
                + "&total_fee=\"" + mTotalFee + "\"";
    }
}

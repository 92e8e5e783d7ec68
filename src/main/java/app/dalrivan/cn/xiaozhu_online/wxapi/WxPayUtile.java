package app.dalrivan.cn.xiaozhu_online.wxapi;

import android.app.Activity;
import android.os.Handler;

import app.dalrivan.cn.xiaozhu_online.utils.DBLog;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：结果以 msg.what 交给调用者的 Handler，0 成功，-1 失败，-2 取消，800 商户订单号重复或生成错误。
 * 支付只能由微信客户端完成；本机没有微信客户端，支付请求发不出去，所以提示后按支付失败(-1)交回。
 */
public class WxPayUtile {
    /** 支付失败 */
    public static final int PAY_FAILED = -1;

    private Activity mActivity;

    private WxPayUtile(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * @param totalFee   金额，单位分
     * @param notifyUrl  微信支付结果通知地址
     * @param body       商品描述
     * @param outTradeNo 商户订单号
     *                   （这些只随支付请求交给微信客户端，客户端不在时用不到）
     */
    public static WxPayUtile getInstance(Activity activity, String totalFee, String notifyUrl, String body, String outTradeNo) {
        return new WxPayUtile(activity);
    }

    /**
     * 调起微信支付，结果发到 handler 所在的线程
     */
    public void doPay(Handler handler) {
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            DBLog.showToast("请先安装微信应用", mActivity);
        } else if (!api.isWXAppSupportAPI()) {
            DBLog.showToast("请先更新微信应用", mActivity);
        }
        // 没有能接收支付请求的微信客户端，也没有微信的支付回调页，支付不会完成
        handler.sendEmptyMessage(PAY_FAILED);
    }
}

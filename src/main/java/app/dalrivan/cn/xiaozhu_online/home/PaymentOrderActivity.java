/*
 * Collects the order details passed in the intent, lets the user pick one of two payment methods,
 * and hands the order to the matching payment helper. The two checkbox listeners keep the choices
 * mutually exclusive and record the pick in mSelect, which the confirm button reads. Results come
 * back through two static handlers, which reach this screen through the static
 * paymentOrderActivity field set in setContent and open PaySuccessActivity on success.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.AppManager;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.paytreasure.PayResult;
import app.dalrivan.cn.xiaozhu_online.paytreasure.PayTreasureUtils;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.wxapi.WxPayUtile;

public class PaymentOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in setContent so the static handlers can navigate and show toasts; it holds the most
     * recently created instance.
     */
    public static PaymentOrderActivity paymentOrderActivity;

    private String clodId;
    private String coldName;
    private double amount;

    private ImageView mIvBack;
    private CheckBox mCheckBoxAliPay;
    private CheckBox mCheckBoxWeChatPay;
    private TextView mTvClodName;
    private TextView mTvClodNo;
    private TextView mTvClodCost;
    private TextView mTvConfirmPay;

    /**
     * Order number from the intent, used as the trade number for both payment methods.
     */
    private String mOrder = "";

    /**
     * Payment choice: 0 none, 1 AliPay, 2 WeChat.
     */
    private int mSelect = 0;


    @Override
    public void setContent() {
        setContentView(R.layout.activity_payment_order);
        AppManager.getAppManager().addActivityToStack(this);
        paymentOrderActivity = this;
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_payment_order));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mCheckBoxAliPay = (CheckBox) findViewById(R.id.cb_ali_pay);
        mCheckBoxWeChatPay = (CheckBox) findViewById(R.id.cb_we_chat_pay);

        mTvClodName = (TextView) findViewById(R.id.tv_pay_name);
        mTvClodNo = (TextView) findViewById(R.id.tv_pay_lan_no);
        mTvClodCost = (TextView) findViewById(R.id.tv_pay_rmb);

        mTvConfirmPay = (TextView) findViewById(R.id.tv_confirm_pay);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            clodId = bundle.getString("cold_id");
            coldName = bundle.getString("cold_name");
            amount = bundle.getDouble("cold_amount");
            mOrder = bundle.getString("cold_order");

            mTvClodName.setText(coldName);

            mTvClodNo.setText(clodId);

            // The amount is a double appended to the unit string, so 12 shows as 12.0 and 12.5 as
            // 12.5.
            mTvClodCost.setText(getString(R.string.text_rmb_unit) + amount);
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);

        mCheckBoxAliPay.setOnCheckedChangeListener(new AliPayListener());
        mCheckBoxWeChatPay.setOnCheckedChangeListener(new WeChatPayListener());
        mTvConfirmPay.setOnClickListener(this);
    }

    /**
     * Checking AliPay first unchecks the WeChat box, whose listener then sets mSelect to 0;
     * mSelect is set to 1 only after that call, so the reset is overwritten and the final value is
     * 1.
     */
    public class AliPayListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mCheckBoxAliPay.setBackgroundResource(R.drawable.selector_payed);

                mCheckBoxWeChatPay.setBackgroundResource(R.drawable.selector_pay);
                // This only changes a box that is currently checked, so the other listener fires
                // only when it was selected.
                mCheckBoxWeChatPay.setChecked(false);

                mSelect = 1;
            } else {
                mCheckBoxAliPay.setBackgroundResource(R.drawable.selector_pay);

                mSelect = 0;
            }
        }
    }

    /**
     * Mirrors AliPayListener: unchecking the AliPay box runs before mSelect is set to 2, so its
     * reset to 0 is overwritten.
     */
    public class WeChatPayListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                mCheckBoxWeChatPay.setBackgroundResource(R.drawable.selector_payed);

                mCheckBoxAliPay.setBackgroundResource(R.drawable.selector_pay);
                mCheckBoxAliPay.setChecked(false);

                mSelect = 2;
            } else {
                mCheckBoxWeChatPay.setBackgroundResource(R.drawable.selector_pay);

                mSelect = 0;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm_pay:
                // Nothing is sent while no box is checked, including after the user unchecks the
                // chosen one.
                if (mSelect == 0) {
                    DBLog.showToast("请选择支付方式", getActivity());
                } else if (mSelect == 1) {
                    // The amount is sent as the double's decimal text, with a fixed description
                    // string.
                    PayTreasureUtils payTreasureUtils = PayTreasureUtils.getInstance(getActivity(), genOutTradNo(), coldName, "描述", String.valueOf(amount));
                    payTreasureUtils.pay(payHandler);
                } else if (mSelect == 2) {
                    // Amount is sent in fen
                    WxPayUtile wxPayUtile = WxPayUtile.getInstance(getActivity(), String.valueOf(Math.round(amount * 100)), "http://api.farm.example/api/Order/notify_wxpay", coldName, genOutTradNo());
                    wxPayUtile.doPay(chatHandler);
                }
                break;
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }


    /**
     * Returns the order number received in the intent without generating a new one.
     */
    private String genOutTradNo() {
        return mOrder;
    }


    /**
     * Only what 0 opens PaySuccessActivity; the failure, cancel and 800 cases only log, and other
     * values are ignored. Returning false lets the Handler's own handleMessage run afterwards.
     */
    public static Handler chatHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:// successful pay
                    Log.e("TAG", "支付结果: 支付成功 " + msg.what);

                    ActivityUtil.next(paymentOrderActivity, PaySuccessActivity.class);
                    break;
                case WxPayUtile.PAY_FAILED:// Failed pay
                    Log.e("TAG", "支付结果: 支付失败 " + msg.what);
                    break;
                case -2: // Cancel pay
                    Log.e("TAG", "支付结果: 取消支付 " + msg.what);
                    break;
                case 800: // Duplicate or invalid order number
                    Log.e("TAG", "支付结果: 商户订单号重复或生成错误 " + msg.what);
                    break;
            }
            return false;
        }
    });

    private static Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PayTreasureUtils.SDK_PAY_FLAG:
                    // The payment result arrives as a String in msg.obj, which PayResult wraps.
                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResult();

                    // 9000: paid, 8000: result still being confirmed, anything else: failed
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ActivityUtil.next(paymentOrderActivity, PaySuccessActivity.class);
                    } else {
                        // Both non-success results only show a toast and leave the user on this
                        // screen to try again.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            DBLog.showToast("支付结果确认中", paymentOrderActivity);
                        } else {
                            DBLog.showToast("支付失败", paymentOrderActivity);
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

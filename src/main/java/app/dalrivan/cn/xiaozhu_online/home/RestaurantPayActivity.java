/*
 * Lets a user pay a restaurant bill: enter the amount spent, pick Alipay or WeChat Pay with two
 * check boxes that exclude each other, then confirm. Confirming checks the network and the amount,
 * posts the token, restaurant id and amount to the server, and on state 1 passes the returned
 * order number and amount to the chosen payment SDK. Results come back to two static Handlers, and
 * a success on either one finishes the activities held in the AppManager stack. mSelect is the
 * state shared by the check box listeners and the confirm path: 0 for none, 1 for Alipay, 2 for
 * WeChat Pay.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.AppManager;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.paytreasure.PayResult;
import app.dalrivan.cn.xiaozhu_online.paytreasure.PayTreasureUtils;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.wxapi.WxPayUtile;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 饭店买单Activity
 */
public class RestaurantPayActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;

    private CheckBox mCheckBoxAliPay;
    private CheckBox mCheckBoxWeChatPay;

    private TextView mTvConfirmPay;

    private EditText mEtTotalMoneyPay;
    private TextView mTvDiscount;
    private TextView mTvDiscountMoney;
    private TextView mTvActualMoney;

    /**
     * Trimmed text of the amount field, stored by judge() and sent as hotel_fee.
     */
    private String amount;

    private String mRestaurantId;
    private String mRestaurantName;

    /**
     * Order number from the server's state-1 reply; both SDKs receive it as the trade number
     * through genOutTradNo().
     */
    private String mOrder = "";
    /**
     * Order amount from the server reply, in yuan; the Alipay call gets it as text and the WeChat
     * call converts it to fen.
     */
    private double mPrice;

    /**
     * Set in setContent so the static payHandler has an activity to show its toasts against.
     */
    public static RestaurantPayActivity restaurantPayActivity;

    /**
     * Written only by the two check box listeners and read at confirm time and again when the
     * order reply arrives.
     */
    private int mSelect = 0;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_restaurant_pay);
        // Registering in the stack lets finishStackActivities() close this screen after a
        // successful payment.
        AppManager.getAppManager().addActivityToStack(this);
        // Set here so the static handlers can reach this instance.
        restaurantPayActivity = this;
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_payment_order));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mCheckBoxAliPay = (CheckBox) findViewById(R.id.cb_ali_pay);
        mCheckBoxWeChatPay = (CheckBox) findViewById(R.id.cb_we_chat_pay);

        mTvConfirmPay = (TextView) findViewById(R.id.tv_confirm_pay);

        mEtTotalMoneyPay = (EditText) findViewById(R.id.et_pay_total_money);
        mTvDiscount = (TextView) findViewById(R.id.tv_discount);
        mTvDiscountMoney = (TextView) findViewById(R.id.tv_pay_discount_money);
        mTvActualMoney = (TextView) findViewById(R.id.tv_pay_actual_money);
    }

    @Override
    public void initData() {
        // RestaurantProfileActivity supplies restaurant_id and restaurant_name; without extras
        // both stay null and hotel_id is sent as null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mRestaurantId = bundle.getString("restaurant_id");
            mRestaurantName = bundle.getString("restaurant_name");
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mCheckBoxAliPay.setOnCheckedChangeListener(new AliPayListener());
        mCheckBoxWeChatPay.setOnCheckedChangeListener(new WeChatPayListener());
        mTvConfirmPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm_pay:
                // 0 means neither box is checked, so no request is made.
                if (mSelect == 0) {
                    DBLog.showToast("请选择支付方式", getActivity());
                } else {
                    getRestaurantOrder();
                }
                break;
            case R.id.iv_back:
                finish();
                // Runs after finish() so the closing screen slides out to the right.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }

    }

    /**
     * Returns true when a problem was found and a toast shown. Network is checked first, so at
     * most one toast appears; an amount of only spaces trims to empty and counts as missing.
     */
    private boolean judge() {
        amount = mEtTotalMoneyPay.getText().toString().trim();

        boolean hasError = false;

        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            hasError = true;
        } else if (StringUtils.isEmpty(amount)) {
            DBLog.showToast("请输入消费金额", getActivity());
            hasError = true;
        }

        return hasError;
    }

    private void getRestaurantOrder() {
        // A true result from judge() stops here, before the loading dialog is shown.
        if (judge()) {
            return;
        }
        // The dialog cannot be cancelled by the user; onFinish dismisses it after success or
        // failure.
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);
        RequestParams params = new RequestParams();
        params.put("token", MyApplication.getInstance().UserInfo.getToken());
        params.put("hotel_id", mRestaurantId);
        params.put("hotel_fee", amount);

        HttpUtil.post(Url.RESTAURANT_PAY, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    //正确反馈
                    if (response.getInt("state") == 1) {
                        // A state-1 reply carries rep.order_sn and rep.order_amount.
                        JSONObject jsonObject = response.getJSONObject("rep");
                        mOrder = jsonObject.getString("order_sn");
                        mPrice = jsonObject.getDouble("order_amount");
                        // mSelect is read when the reply arrives, not when confirm was tapped.
                        // WeChat gets the amount in fen, rounded: 12.34 gives 1234, and 0.1 × 100
                        // = 10.000000000000002 rounds to 10.
                        if (mSelect == 1) {
                            //支付宝第三方支付
                            PayTreasureUtils.getInstance(getActivity(), genOutTradNo(), mRestaurantName, "描述", String.valueOf(mPrice)).pay(payHandler);
                        } else if (mSelect == 2) {
                            //微信第三方支付，金额以分为单位
                            WxPayUtile.getInstance(getActivity(),
                                    String.valueOf((int) Math.round(mPrice * 100)),
                                    "http://api.farm.example/api/Order/notify_wxpay",
                                    "示例商店", genOutTradNo()
                            ).doPay(handler);
                        }
                        //出错反馈
                    } else if (response.getInt("state") == 0) {
                        // A state-0 reply shows rep.errMsg as a toast; any other state value is
                        // ignored without feedback.
                        JSONObject jsonObject = response.getJSONObject("rep");
                        String errCode = jsonObject.getString("errMsg");
                        DBLog.showToast(errCode, getActivity());
                    }
                } catch (JSONException e) {
                    // A missing key ends handling with only a stack trace; onFinish still
                    // dismisses the dialog.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                ShowDialog.dissmiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failed request falls back to the library's default handling and shows no
                // message here.
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    /**
     * Returns the server order number, so it has a value only after a state-1 reply has set
     * mOrder.
     */
    private String genOutTradNo() {
        return mOrder;
    }

    /**
     * 阿里支付宝支付
     */
    private static Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PayTreasureUtils.SDK_PAY_FLAG: {
                    // msg.obj holds the raw result string from the SDK, parsed by PayResult.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success closes every activity in the AppManager stack, this one
                        // included.
                        AppManager.getAppManager().finishStackActivities();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        // The 8000 status shows a "result being confirmed" toast and leaves the
                        // screen open.
                        DBLog.showToast("支付结果确认中", restaurantPayActivity);
                    } else {
                        // Any other status, cancellation included, shows the same failure toast.
                        DBLog.showToast("支付失败", restaurantPayActivity);
                    }
                    break;
                }
            }
        }
    };

    /**
     * 微信支付Handler
     */
    public static Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only code 0 closes the stack; the failure, cancel and 800 codes are just logged, so
            // the user stays on this screen with no toast.
            switch (msg.what) {
                case 0:
                    Log.e("TAG", "支付结果: " + "支付成功 " + msg.what);
                    AppManager.getAppManager().finishStackActivities();
                    break;
                case WxPayUtile.PAY_FAILED:
                    Log.e("TAG", "支付结果: " + "支付失败 " + msg.what);
                    break;
                case -2:
                    Log.e("TAG", "支付结果: " + "取消支付 " + msg.what);
                    break;
                case 800:
                    Log.e("TAG", "支付结果: " + "商户订单号重复或生成错误 " + msg.what);
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });

    /**
     * Android给予支付宝支付选择监听
     */
    public class AliPayListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking one box unchecks the other, so at most one stays selected.
            if (isChecked) {
                mCheckBoxAliPay.setBackgroundResource(R.drawable.selector_payed);
                mCheckBoxWeChatPay.setBackgroundResource(R.drawable.selector_pay);
                // If WeChat was checked, this fires WeChatPayListener's unchecked branch, which
                // sets mSelect to 0. The assignment on the next line must come after it, or the
                // selection would be lost.
                mCheckBoxWeChatPay.setChecked(false);
                mSelect = 1;
            } else {
                mCheckBoxAliPay.setBackgroundResource(R.drawable.selector_pay);
                mSelect = 0;
            }
        }

    }

    /**
     * Android给予微信支付选择监听
     */
    public class WeChatPayListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Mirrors AliPayListener with the roles swapped.
            if (isChecked) {
                mCheckBoxWeChatPay.setBackgroundResource(R.drawable.selector_payed);
                mCheckBoxAliPay.setBackgroundResource(R.drawable.selector_pay);
                mCheckBoxAliPay.setChecked(false);
                // Must follow the setChecked(false) call above, whose listener may reset mSelect
                // to 0.
                mSelect = 2;
            } else {
                mCheckBoxWeChatPay.setBackgroundResource(R.drawable.selector_pay);
                mSelect = 0;
            }
        }

    }

}

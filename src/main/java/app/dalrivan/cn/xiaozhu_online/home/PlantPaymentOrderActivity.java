/*
 * Fetches a planting order from the server and lets the user pay for it with one of two payment
 * helpers. initData reads the ids from the extras and calls getPlantOrder, which posts them with
 * the user's token to Url.PLANT_ORDER; a response with state 1 fills the views and stores mPrice
 * and mOrderSn. Two checkbox listeners keep at most one option checked and record it in mSelect.
 * The confirm button starts the chosen payment using mOrderSn as the trade number, and the results
 * arrive on two static Handlers that reach the screen through the static plantPaymentOrderActivity
 * reference.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.content.Intent;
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
import app.dalrivan.cn.xiaozhu_online.app.AppManager;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.base.BaseReceiveBroadCast;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.paytreasure.PayResult;
import app.dalrivan.cn.xiaozhu_online.paytreasure.PayTreasureUtils;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.wxapi.WxPayUtile;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付订单
 */
public class PlantPaymentOrderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIvBack;

    private TextView mTvColdId;
    private TextView mTvSeedName;
    private TextView mTvAmount;

    private CheckBox mCheckBoxAliPay;
    private CheckBox mCheckBoxWeChatPay;
    /**
     * 0 means no option is chosen, 1 the PayTreasureUtils path and 2 the WxPayUtile path; only the
     * checkbox listeners change it.
     */
    private int mSelect = 0;
    private TextView mTvConfirmPay;

    private String mSeedIds;
    private String mColdId;
    private double mPrice;

    /**
     * Set in setContent so the static result handlers can show toasts, send the broadcast and
     * reach this screen.
     */
    public static PlantPaymentOrderActivity plantPaymentOrderActivity;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_plant_payment_order);
        AppManager.getAppManager().addActivityToStack(getActivity());
        plantPaymentOrderActivity = this;
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_payment_order));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mTvColdId = (TextView) findViewById(R.id.tv_pay_cold_id);
        mTvSeedName = (TextView) findViewById(R.id.tv_seed_name);
        mTvAmount = (TextView) findViewById(R.id.tv_order_amount);

        mCheckBoxAliPay = (CheckBox) findViewById(R.id.cb_ali_pay);
        mCheckBoxWeChatPay = (CheckBox) findViewById(R.id.cb_we_chat_pay);
        mTvConfirmPay = (TextView) findViewById(R.id.tv_confirm_pay);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extra under piece_id becomes mSeedIds and is sent as seed_id, while cold_id is
            // sent as piece_id.
            mSeedIds = bundle.getString("piece_id");
            mColdId = bundle.getString("cold_id");
        }
        getPlantOrder();
    }
    // 获取订单
    private void getPlantOrder() {
        // Without a network only a toast appears; when isLoginState is false nothing is sent and
        // no order is loaded.
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
        } else {
            if (isLoginState()) {
                getPlantOrderData();
            }
        }
    }

    private void getPlantOrderData() {
        // The loading dialog stays up until onFinish, which runs after either onSuccess or
        // onFailure.
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);
        RequestParams params = new RequestParams();
        params.put("token", MyApplication.getInstance().UserInfo.getToken());
        params.put("piece_id", mColdId);//选择的地块id
        params.put("seed_id", mSeedIds);// 种子id
        HttpUtil.post(Url.PLANT_ORDER, params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // State 1 fills the order, state 0 shows the server's errMsg, and any other
                    // state is ignored with no message.
                    if (response.getInt("state") == 1) {
                        JSONObject jsonObjectPlant = response.getJSONObject("rep");
                        mTvColdId.setText(jsonObjectPlant.getString("piece_no"));
                        mTvSeedName.setText(jsonObjectPlant.getString("seed_name"));
                        // The price is kept as a double because both payment paths derive their
                        // amount from it.
                        mPrice = jsonObjectPlant.getDouble("order_amount");
                        mTvAmount.setText("￥" + mPrice);
                        // mOrderSn is set last, so if an earlier field is missing and a
                        // JSONException is thrown, it stays null and confirm fetches the order
                        // again.
                        mOrderSn = jsonObjectPlant.getString("order_sn");
                    } else if (response.getInt("state") == 0) {
                        DBLog.showToast(response.getJSONObject("rep").getString("errMsg"), getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                ShowDialog.dissmiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Every failure, whatever the status code, shows the same no-network toast.
                DBLog.showToast("当前无网络连接，请检查网络设置", PlantPaymentOrderActivity.this.getActivity());
            }
        });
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
                // Checks run in order: a method must be chosen, then an order must exist, and only
                // then does payment start. The PayTreasureUtils path gets the price as a decimal
                // string, for example 12.5 gives "12.5". The WxPayUtile path gets whole cents;
                // Math.round absorbs floating error, for example 0.29 * 100 is 28.999999999999996,
                // which rounds to 29 rather than truncating to 28.
                if (mSelect == 0) {
                    DBLog.showToast("请选择支付方式", getActivity());
                } else if (mOrderSn == null) {
                    //订单尚未生成，先重新获取订单
                    getPlantOrder();
                } else if (mSelect == 1) {
                    PayTreasureUtils.getInstance(getActivity(), genOutTradNo(), mTvSeedName.getText().toString().trim(),
                            "描述",String.valueOf(mPrice)).pay(payHandler);

                } else if (mSelect == 2) {
                    // 微信支付金额以分为单位
                    WxPayUtile.getInstance(getActivity(), String.valueOf((int) Math.round(mPrice * 100)),
                                    "https://api.farm-shop.example/api/Order/notify_wxpay",
                            mTvSeedName.getText().toString().trim(),genOutTradNo() ).doPay(handler);
                }
                break;
            // Going back leaves the order unpaid and just closes the screen with a slide
            // animation.
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }
    //微信支付
    public static Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Only msg.what 0 is treated as success; WxPayUtile.PAY_FAILED, -2 and 800 only write
            // a log line and leave the screen open.
            switch (msg.what) {
                case 0:
                    Log.e("TAG", "支付结果: 支付成功 "+msg.what);
                    // Success shows a toast, broadcasts the HomeActivity action and closes every
                    // stacked activity, the same ending as the PayTreasureUtils path.
                    DBLog.showToast("种植成功", plantPaymentOrderActivity);
                    Intent intent = new Intent();
                    intent.setAction(BaseReceiveBroadCast.HomeActivity);
                    plantPaymentOrderActivity.sendBroadcast(intent);
                    AppManager.getAppManager().finishStackActivities();
                    break;
                case WxPayUtile.PAY_FAILED:
                    Log.e("TAG", "支付结果: 支付失败 "+msg.what);
                    break;
                case -2:
                    Log.e("TAG", "支付结果: 取消支付 "+msg.what);
                    break;
                case 800:
                    Log.e("TAG", "支付结果: 商户订单号重复或生成错误 "+msg.what);
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // for a plain Handler.
            return false;
        }
    });
    //支付宝支付
    private static Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PayTreasureUtils.SDK_PAY_FLAG:
                    // msg.obj is cast to String, so the payment helper must post its raw result
                    // string under SDK_PAY_FLAG; other what values are ignored.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        DBLog.showToast("种植成功", plantPaymentOrderActivity);
                        Intent intent = new Intent();
                        intent.setAction(BaseReceiveBroadCast.HomeActivity);
                        plantPaymentOrderActivity.sendBroadcast(intent);
                        AppManager.getAppManager().finishStackActivities();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // On this pending result the screen stays open and nothing is
                            // broadcast.
                            DBLog.showToast("支付结果确认中", plantPaymentOrderActivity);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            DBLog.showToast("支付失败", plantPaymentOrderActivity);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Stays null until an order loads, and onClick uses that null check to decide whether to fetch
     * the order again.
     */
    private String mOrderSn;
    /**
     * 关闭加载框提示框
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog in case the screen closes while the order request is still
        // running.
        ShowDialog.dissmiss();
    }
    private String genOutTradNo() {
        // The server's order number serves directly as the trade number for both payment paths.
        return mOrderSn;
    }

    /**
     * 支付宝checkbox监听
     */
    public class AliPayListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // setChecked(false) on the other box fires that box's listener, which sets mSelect to
            // 0; because that runs first, the assignment that follows leaves mSelect at 1. For
            // example, checking this box while the other is checked ends with mSelect at 1 and
            // only this box highlighted.
            if (isChecked) {
                mCheckBoxAliPay.setBackgroundResource(R.drawable.selector_payed);
                mCheckBoxWeChatPay.setBackgroundResource(R.drawable.selector_pay);
                mCheckBoxWeChatPay.setChecked(false);
                mSelect = 1;
            } else {
                // Unchecking clears the selection, so confirm again asks for a payment method.
                mCheckBoxAliPay.setBackgroundResource(R.drawable.selector_pay);
                mSelect = 0;
            }
        }

    }

    /**
     * 微信checkbox监听
     */
    public class WeChatPayListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Mirrors AliPayListener: unchecking the other box first sets mSelect to 0 through its
            // listener, and the assignment that follows leaves it at 2.
            if (isChecked) {
                mCheckBoxWeChatPay.setBackgroundResource(R.drawable.selector_payed);
                mCheckBoxAliPay.setBackgroundResource(R.drawable.selector_pay);
                mCheckBoxAliPay.setChecked(false);
                mSelect = 2;
            } else {
                // Unchecking clears the selection, so confirm again asks for a payment method.
                mCheckBoxWeChatPay.setBackgroundResource(R.drawable.selector_pay);
                mSelect = 0;
            }
        }

    }
}

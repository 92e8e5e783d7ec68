/*
 * Shows the order the user is about to pay for, creates it on the server, and hands the order
 * number and amount to one of two payment helpers. initData reads the address and order details
 * from the intent extras. When online it calls getOrderInfo, which posts token, address id and
 * invite code and keeps the returned order number in mOrder. The two checkbox listeners keep
 * mSelect at 0, 1 or 2, and onClick uses mSelect together with mOrder to call PayTreasureUtils or
 * WxPayUtile. Their results come back to two static handlers, which reach this screen through the
 * static confirmOrderActivity field set in setContent, and picking another address in
 * onActivityResult creates the order again.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.AppManager;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.entity.Address;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.mine.SelectAddressManagementActivity;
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
 * 确认订单
 */
public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    //确认订单页面
    public static ConfirmOrderActivity confirmOrderActivity;

    /**
     * Shown when an address id is known; mTvAddAddress is shown in its place when there is none.
     */
    private LinearLayout mLlHaveAddress;
    private TextView mTvUserName;
    private TextView mTvUserMobile;
    private TextView mTvUserAddress;
    private TextView mTvAddAddress;
    private TextView mTvGiftAmount;
    private TextView mTvPayAmount;
    private TextView mTvColdName;
    private TextView mTvColdNo;
    private TextView mTvPayBuyCard;
    /**
     * The whole address row is clickable and opens the address picker.
     */
    private RelativeLayout mRlClick;
    private CheckBox mCheckBoxAliPay;
    private CheckBox mCheckBoxWeChatPay;

    /**
     * Sent as address_id when the order is created; it is null when the intent has no such extra,
     * and it is replaced when the user picks another address.
     */
    private String mAddressId;
    /**
     * The mUser* fields hold the address passed in the intent, while the matching user* fields
     * below hold the one returned by the address picker; each set feeds the address text only when
     * it is filled.
     */
    private String mUserName;
    private String mUserMobile;
    private String mUserProvince;
    private String userProvince;
    private String mUserCity;
    private String userCity;
    private String mUserArea;
    private String userArea;
    private String mUserAddress;
    private String userAddressDetail;
    private String userName;
    private String userMobile;
    private String mColdNo;
    /**
     * Also used as the subject passed to both payment helpers.
     */
    private String mColdName;
    private double mOrderReturn;
    /**
     * Starts with the intent's order_amount and is overwritten by the server's order_amount once
     * getOrderInfo succeeds; both payment calls read it.
     */
    private double mOrderAmount;
    private String mInviteCode;
    /**
     * Server order number; an empty string means no order exists yet, and the pay button then
     * resubmits the order instead of paying.
     */
    private String mOrder = "";
    //默认选择0为未选择
    private int mSelect = 0;
    private ImageView mIvBack;
    private int mIsDefault = 0;

    //返回码
    private final int ADDRESS_REQUEST_CODE = 700;
    /**
     * onActivityResult reads the picker's reply only when it comes back with this result code.
     */
    private final int RESULT_CODE = 101;


    @Override
    public void setContent() {
        setContentView(R.layout.activity_confirm_order);
        // Kept in a static field so the static payment handlers can open the success screen and
        // show toasts on this screen.
        confirmOrderActivity = this;
        //添加Activity到堆栈
        AppManager.getAppManager().addActivityToStack(this);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_confirm_order));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mRlClick = (RelativeLayout) findViewById(R.id.rl_is_have_address);
        mLlHaveAddress = (LinearLayout) findViewById(R.id.ll_have_address);
        mTvUserName = (TextView) findViewById(R.id.tv_user_name);
        mTvUserMobile = (TextView) findViewById(R.id.tv_user_mobile);
        mTvUserAddress = (TextView) findViewById(R.id.tv_user_address);
        mTvAddAddress = (TextView) findViewById(R.id.tv_add_address);
        mTvGiftAmount = (TextView) findViewById(R.id.tv_gift_amount);
        mTvPayAmount = (TextView) findViewById(R.id.tv_pay_amount);
        mTvColdName = (TextView) findViewById(R.id.tv_cold_name);
        mTvColdNo = (TextView) findViewById(R.id.tv_pay_lan_no);

        mCheckBoxAliPay = (CheckBox) findViewById(R.id.cb_ali_pay);
        mCheckBoxWeChatPay = (CheckBox) findViewById(R.id.cb_we_chat_pay);
        mTvPayBuyCard = (TextView) findViewById(R.id.tv_pay_buy_card);
    }

    /**
     * Uses the views found in initUI, so initUI must already have run.
     */
    @Override
    public void initData() {

        //获取传递过来的订单信息
        Bundle bundle = getIntent().getExtras();
        // Without extras, no address or order text is set and mAddressId stays null, yet the order
        // request below still runs when online.
        if (bundle != null) {
            mAddressId = bundle.getString("address_id");
            //判断收货地址是否存在
            if (StringUtils.isEmpty(mAddressId)) {
                //不存在
                mLlHaveAddress.setVisibility(View.GONE);
                mTvAddAddress.setVisibility(View.VISIBLE);
            } else {
                //存在
                mLlHaveAddress.setVisibility(View.VISIBLE);
                mTvAddAddress.setVisibility(View.GONE);


                mUserName = bundle.getString("user_name");
                mUserMobile = bundle.getString("user_mobile");
                mUserProvince = bundle.getString("user_province");
                mUserCity = bundle.getString("user_city");
                mUserArea = bundle.getString("user_area");
                mUserAddress = bundle.getString("user_address");
                mIsDefault = bundle.getInt("is_default");

                //初始化地址信息
                mTvUserName.setText(mUserName);
                mTvUserMobile.setText(mUserMobile);
                // The four parts are joined with no separator, e.g. label, a space, then province,
                // city, area and detail run together.
                mTvUserAddress.setText(getString(R.string.text_express_address) + " " + mUserProvince + mUserCity + mUserArea + mUserAddress);
            }

            mColdNo = bundle.getString("cold_id");
            mColdName = bundle.getString("cold_name");
            // Only shown as the gift amount; it takes no part in payment.
            mOrderReturn = bundle.getDouble("order_return");
            mOrderAmount = bundle.getDouble("order_amount");
            mInviteCode = bundle.getString("invite_code");

            //初始化订单信息
            mTvGiftAmount.setText(getString(R.string.text_rmb_unit) + mOrderReturn);
            mTvPayAmount.setText(getString(R.string.text_rmb_unit) + mOrderAmount);
            mTvColdName.setText(mColdName);
            mTvColdNo.setText(mColdNo);
        }

        // Offline, no order is created and mOrder stays empty, so the first tap on the pay button
        // retries getOrderInfo.
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
        } else {
            //获取订单详情
            getOrderInfo();
        }

    }


    /**
     * 获取订单详情
     */
    private void getOrderInfo() {
        //弹出对话框
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);
        //新订单生成前不能再付旧订单
        mOrder = "";

        // The token comes from the logged-in user kept in MyApplication.
        RequestParams params = new RequestParams();
        params.put("token", MyApplication.getInstance().UserInfo.getToken()); // 令牌
        params.put("address_id", mAddressId); // 收货地址ID
        params.put("invite_code", mInviteCode); // 邀请码


        // State 1 stores the order number and amount, and state 0 shows the server's errMsg; any
        // other state or a JSON error leaves mOrder empty, and onFinish closes the dialog in every
        // case.
        HttpUtil.post(Url.BUY_CARD_TWO, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("state") == 1) {
                        JSONObject jsonObject = response.getJSONObject("rep");
                        //初始化订单号与订单额
                        mOrder = jsonObject.getString("order_sn");
                        // From here on, payment uses the server's amount rather than the amount
                        // passed in the intent.
                        mOrderAmount = jsonObject.getDouble("order_amount");
                    } else if (response.getInt("state") == 0) {
                        JSONObject jsonObject = response.getJSONObject("rep");
                        String errCode = jsonObject.getString("errMsg");
                        Log.e("TAG", "提示: " + errCode);
                        DBLog.showToast(errCode, getActivity());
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
                // Any transport or HTTP failure is reported as no network, and mOrder stays empty.
                DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            }
        });
    }


    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        // Each box's listener unchecks the other, so at most one payment method is selected at a
        // time.
        mCheckBoxAliPay.setOnCheckedChangeListener(new AliPayListener());
        mCheckBoxWeChatPay.setOnCheckedChangeListener(new WeChatPayListener());
        mTvPayBuyCard.setOnClickListener(this);
        mRlClick.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Stays empty; it is passed to the address picker only as an empty set of extras.
        Bundle bundle = new Bundle();

        switch (v.getId()) {
            //提交订单并确认支付
            case R.id.tv_pay_buy_card:
                // Checked in this order: with no method chosen a toast asks for one, and with no
                // order number the order is resubmitted, so the user taps again once it arrives.
                // Otherwise mSelect 1 calls PayTreasureUtils with the amount as a decimal string,
                // and 2 calls WxPayUtile with the amount in whole fen: 0.29 * 100 is
                // 28.999999999999996 as a double, and Math.round makes it 29 where a cast would
                // give 28.
                if (mSelect == 0) {
                    DBLog.showToast("请选择支付方式", getActivity());
                } else if (StringUtils.isEmpty(mOrder)) {
                    //订单尚未生成（打开时无网络或提交失败），先重新提交订单
                    getOrderInfo();
                } else if (mSelect == 1) {
                    //支付宝支付
                    PayTreasureUtils.getInstance(getActivity(), genOutTradNo(), mColdName, "描述", String.valueOf(mOrderAmount)).pay(payHandler);
                } else if (mSelect == 2) {
                    //微信支付，金额单位为分
                    WxPayUtile.getInstance(getActivity(), Math.round(mOrderAmount * 100) + "", "http://api.shop.example/api/Order/notify_wxpay", mColdName, genOutTradNo()).doPay(chatHandler);
                }
                break;
            //选择收货地址
            case R.id.rl_is_have_address:
                // Started for a result with ADDRESS_REQUEST_CODE; the reply is handled in
                // onActivityResult.
                ActivityUtil.next(getActivity(), SelectAddressManagementActivity.class, bundle, ADDRESS_REQUEST_CODE);
                break;
            //返回按钮
            case R.id.iv_back:
                finish();
                // Called after finish() so that the closing screen slides out to the right.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }

    }

    /**
     * The server's order number is used as the trade number for both payment helpers, so it is
     * empty until getOrderInfo succeeds.
     */
    private String genOutTradNo() {
        return mOrder;
    }

    //支付宝支付回调
    private static Handler payHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Only SDK_PAY_FLAG messages are handled; every other message is ignored.
            switch (msg.what) {
                case PayTreasureUtils.SDK_PAY_FLAG: {
                    // msg.obj must be the raw result string posted for SDK_PAY_FLAG, and PayResult
                    // parses it into its parts.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    // Only the status decides the outcome; every branch acts on the screen held in
                    // the static confirmOrderActivity field.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        //跳转到支付成功界面
                        ActivityUtil.next(confirmOrderActivity, PaySuccessActivity.class);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        // 判断resultStatus 为"8000"则代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            DBLog.showToast("支付结果确认中", confirmOrderActivity);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            DBLog.showToast("支付失败", confirmOrderActivity);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    //微信支付回调
    public static Handler chatHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Codes are compared exactly as WxPayUtile posts them; only 0 opens
            // PaySuccessActivity, while the other cases are only logged and show the user nothing.
            switch (msg.what) {
                case 800: {
                    Log.e("TAG", "支付结果: 商户订单号重复或生成错误 " + msg.what);
                    break;
                }
                case -2: {
                    Log.e("TAG", "支付结果: 取消支付 " + msg.what);
                    break;
                }
                case WxPayUtile.PAY_FAILED: {
                    Log.e("TAG", "支付结果: 支付失败 " + msg.what);
                    break;
                }
                case 0: {
                    Log.e("TAG", "支付结果: 支付成功 " + msg.what);
                    //跳转到支付成功界面
                    ActivityUtil.next(confirmOrderActivity, PaySuccessActivity.class);
                    break;
                }
            }
            // Returning false lets the Handler also run its own handleMessage, which adds nothing
            // here because this Handler is not subclassed.
            return false;
        }
    });

    //选择支付宝支付
    public class AliPayListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // mSelect is set last because setChecked(false) on a checked WeChat box runs that
            // box's listener, which sets mSelect to 0; an earlier assignment would be overwritten.
            if (isChecked){
                mCheckBoxAliPay.setBackgroundResource(R.drawable.selector_payed);
                mCheckBoxWeChatPay.setBackgroundResource(R.drawable.selector_pay);
                mCheckBoxWeChatPay.setChecked(false);
                //1为支付宝支付
                mSelect = 1;
            }else{
                // Tapping the selected box again leaves no method chosen, so the pay button then
                // asks for one.
                mCheckBoxAliPay.setBackgroundResource(R.drawable.selector_pay);
                //0为未选中状态
                mSelect = 0;
            }

        }
    }

    //选择微信支付
    public class WeChatPayListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Mirrors AliPayListener, and sets mSelect last for the same reason.
            if (isChecked){
                mCheckBoxWeChatPay.setBackgroundResource(R.drawable.selector_payed);
                mCheckBoxAliPay.setBackgroundResource(R.drawable.selector_pay);
                mCheckBoxAliPay.setChecked(false);
                //2为微信支付
                mSelect = 2;
            }else{
                // Unchecking here leaves no method chosen.
                mCheckBoxWeChatPay.setBackgroundResource(R.drawable.selector_pay);
                //0为未选中状态
                mSelect = 0;
            }
        }
    }

    //接收从被回调的页面里面的回调数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the address request is handled; any other request code goes straight to super.
        switch (requestCode) {
            case ADDRESS_REQUEST_CODE:
                //选择地址返回
                if (resultCode == RESULT_CODE && data != null) {
                    //有收货地址了
                    mLlHaveAddress.setVisibility(View.VISIBLE);
                    mTvAddAddress.setVisibility(View.GONE);

                    // The picker returns a serializable Address under the piece_name key.
                    Address addressAdd = (Address) data.getSerializableExtra("piece_name");
                    // Replacing the id makes the order resubmitted below use the new address.
                    mAddressId = addressAdd.getAddressId();
                    userName = addressAdd.getUserName();
                    userMobile = addressAdd.getUserMobile();
                    userProvince = addressAdd.getUserProvince();
                    userCity = addressAdd.getUserCity();
                    userArea = addressAdd.getUserArea();
                    userAddressDetail = addressAdd.getUserAddress();
                    //初始化地址信息
                    mTvUserName.setText(userName);
                    mTvUserMobile.setText(userMobile);
                    mTvUserAddress.setText(getString(R.string.text_express_address) + " " + userProvince + userCity + userArea + userAddressDetail);
                    //用所选地址重新提交订单
                    getOrderInfo();

                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still shown by an unfinished order request.
        ShowDialog.dissmiss();
    }
}

/*
 * Takes the scene code passed in the launching intent and asks the server for the matching payee
 * name, project name and image. The user then types an amount and picks Alipay or WeChat Pay. On
 * confirm, getQuickOrder posts the amount to create a server order, stores the returned order
 * number, amount and time, and hands them to the Alipay helper with payHandler or to the WeChat
 * helper with handler. Both handlers are static and reach the live page through
 * quickPaymentActivity, which setContent assigns, so setContent must run before any payment result
 * arrives. The checkbox listeners keep mSelect, and the text watcher keeps mPrice, in step with
 * the user's input.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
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
 * 功能：快速支付
 */

public class QuickPaymentActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mIvBack;
    private ImageView mIvLandPic;
    private TextView mTvConsumptionPayee;//收款方
    private TextView mTvConsumptionProject;//消费项目
    private TextView mTvConsumptionRemind;//消费须知
    private CheckBox mCheckBoxAliPay;//支付宝
    private CheckBox mCheckBoxWeChatPay;//微信
    private TextView mTvConfirmPay;//确认付款
    private EditText mEtTotalMoneyPay;//输入总金额
    private TextView mTvDiscount;//折扣
    private TextView mTvDiscountMoney;//优惠金额
    private TextView mTvActualMoney;//实付金额

    /**
     * Read from the "quick_url" extra in initData; it stays "" when the intent has no extras, and
     * the lookup request is still sent with that value.
     */
    private String mSceneCode="";//扫描二维码链接
    private String mSceneId="";//场景id
    private String mSceneName="";//场景名
    private String mLandName="";//场景对应土地名称
    private String mLandPic="";//场景对应土地图片地址
    /**
     * Set only by judge, which uses it just to check that the field is not empty; the amount
     * actually sent is mPrice.
     */
    private String amount="";//消费金额
    private String amountTotal="";
    /**
     * Static link used by both static handlers to read order data and start the success page; it
     * holds whichever instance last ran setContent.
     */
    public static QuickPaymentActivity quickPaymentActivity;
    /**
     * Order number, server amount and creation time returned by the order request; they are filled
     * before either payment SDK is started, so the success bundle can read them later.
     */
    private String mOrder="";
    private String mOrderTime="";
    /**
     * Parsed from the amount field by MoneyTextWatcher and posted as order_amount; mActualPrice is
     * the amount the server returns, and their difference is shown as the discount.
     */
    private double mPrice=0.0;//应收款
    private double mActualPrice=0.0;//实收款

    /*** 付款方式 */
    private int mSelect = 0;// 1,支付宝支付 ;2,微信支付

    //微信回调处理
    @SuppressWarnings("deprecation")
    public static Handler handler=new Handler(new Handler.Callback() {
        // Handles the WeChat result posted to handler; on success it builds the same bundle as
        // payHandler, except that zffs is "2" instead of "1".
        public boolean handleMessage(Message msg) {
            /**
             * 0成功，-1 失败，-2取消
             */
            switch (msg.what) {
                case 0:
                    Log.e("TAG", "支付结果: 支付成功 " + msg.what);
                    try {
                        Bundle bundle = new Bundle();
                        // The discount is derived here, for example mPrice 100.0 and mActualPrice
                        // 90.0 give yh 10.0, while sjzf carries the paid amount as text, "90.0".
                        bundle.putString("sjzf",String.valueOf(quickPaymentActivity.mActualPrice));
                        bundle.putDouble("zfq",quickPaymentActivity.mPrice);
                        bundle.putDouble("yh",(quickPaymentActivity.mPrice)-(quickPaymentActivity.mActualPrice));
                        bundle.putString("skf",quickPaymentActivity.mSceneName);
                        bundle.putString("xfxm",quickPaymentActivity.mLandName);
                        bundle.putString("zffs","2");
                        bundle.putString("zfsj",quickPaymentActivity.mOrderTime);
                        bundle.putString("zfdd",quickPaymentActivity.mOrder);
                        ActivityUtil.next(quickPaymentActivity, PaymentSuccessActivity.class,bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Failure, cancel and the duplicate-order code 800 only log; the page stays open,
                // so the user can confirm again.
                case WxPayUtile.PAY_FAILED:
                    Log.e("TAG", "支付结果: 支付失败 " + msg.what);
                    break;
                case -2:
                    Log.e("TAG", "支付结果: 取消支付 " + msg.what);
                    break;
                case 800:
                    Log.e("TAG", "支付结果: 商户订单号重复或生成错误 " + msg.what);
                    break;
                default:
                    break;
            }
            // Returning false leaves the message unconsumed, so the Handler then also calls its
            // own handleMessage, which does nothing here.
            return false;
        }
    });



    public void setContent() {
        setContentView(R.layout.activity_quick_pay);
        // Must happen before any payment starts, because both static handlers dereference this
        // field when a result comes back.
        quickPaymentActivity=this;
        AppManager.getAppManager().addActivityToStack(this);
    }

    public void initUI() {
        setCenterTitle(getString(R.string.text_quick_pay));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mIvLandPic = (ImageView) findViewById(R.id.iv_land_pic);//项目图片
        mTvConsumptionPayee = (TextView) findViewById(R.id.tv_consumption_payee);
        mTvConsumptionProject = (TextView) findViewById(R.id.tv_consumption_project);
        mTvConsumptionRemind = (TextView) findViewById(R.id.tv_consumption_remind);
        mCheckBoxAliPay = (CheckBox) findViewById(R.id.cb_ali_pay);
        mCheckBoxWeChatPay = (CheckBox) findViewById(R.id.cb_we_chat_pay);
        mTvConfirmPay = (TextView) findViewById(R.id.tv_confirm_pay);
        mEtTotalMoneyPay = (EditText) findViewById(R.id.et_pay_total_money);
        mEtTotalMoneyPay.addTextChangedListener(new MoneyTextWatcher());
        mTvDiscount = (TextView) findViewById(R.id.tv_discount);
        mTvDiscountMoney = (TextView) findViewById(R.id.tv_pay_discount_money);
        mTvActualMoney = (TextView) findViewById(R.id.tv_pay_actual_money);
    }

    public void initData() {
        //获取从扫一扫页面传过来的参数scene_code,更具scene_code获取
        //场景id、场景名、土地名、图片
        Bundle bundle=getIntent().getExtras();
        // Without extras, mSceneCode keeps its "" default.
        if (bundle != null) {
            mSceneCode =bundle.getString("quick_url");
        }
        getSceneCodeInfo();
    }

    /**
     * 获取场景
     */
    private void getSceneCodeInfo() {
        // With no network only a toast is shown, and the scene fields stay "", so a later order
        // would be posted with an empty scene_id.
        if (!HttpUtil.isNetworkAvailable(getActivity())){
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
        }else{
            getSceneCodeDetail();
        }
    }

    /**
     * 获取场景值详情
     */
    private void getSceneCodeDetail(){
        // The dialog is non-cancelable; onFinish closes it after both success and failure, so it
        // never stays up after the request ends.
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);
        RequestParams params = new RequestParams();
        params.put("scene_code",mSceneCode);
        HttpUtil.post(Url.SCENE_CODE,params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A state of 1 fills the scene fields and labels; 0 shows the server's errMsg;
                    // any other state changes nothing. A missing key throws JSONException, which
                    // is only printed, and fields set before the failing key keep their new
                    // values.
                    if (response.getInt("state") == 1 ) {
                        JSONObject jsonObject = response.getJSONObject("rep");
                        mSceneId=jsonObject.getString("scene_id");
                        mSceneName=jsonObject.getString("scene_name");
                        mLandName=jsonObject.getString("land_name");
                        mLandPic=jsonObject.getString("land_pic");
                        mTvConsumptionPayee.setText("收款方: "+mSceneName);
                        mTvConsumptionProject.setText("消费项目: "+mLandName);
                        // Both branches load the image; only the scale type differs: CENTER_CROP
                        // for a real picture, CENTER_INSIDE when the address is empty.
                        if (!StringUtils.isEmpty(mLandPic)){
                            mIvLandPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            MyApplication.getInstance().showImage(mLandPic, mIvLandPic);
                        }else {
                            mIvLandPic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            MyApplication.getInstance().showImage(mLandPic, mIvLandPic);
                        }
                    } else if (response.getInt("state") == 0) {
                        String errCode = response.getJSONObject("rep").getString("errMsg");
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
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });}

    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvConsumptionRemind.setOnClickListener(this);
        mCheckBoxAliPay.setOnCheckedChangeListener(new AliPayListener());//支付宝支付
        mCheckBoxWeChatPay.setOnCheckedChangeListener(new WeChatPayListener());//微信支付
        mTvConfirmPay.setOnClickListener(this);//快速支付
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm_pay://确认付款
                // mSelect is 0 until one of the checkboxes is checked, so an order is never
                // requested without a chosen channel.
                if (mSelect == 0){
                    DBLog.showToast("请选择支付方式", getActivity());
                }else {
                    getQuickOrder();
                }
                break;
            case R.id.tv_consumption_remind://消费须知
                ActivityUtil.next(getActivity(),ConsumptionRemindActivity.class);
                break;
            case R.id.iv_back://返回
                // overridePendingTransition is called after finish so that the slide-out animation
                // applies to this page's exit.
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            default:
                break;
        }
    }

    /**
     * 支付宝支付
     */
    @SuppressWarnings("deprecation")
    private static Handler payHandler = new Handler() {
        // Receives the Alipay SDK result that PayTreasureUtils posts with SDK_PAY_FLAG; like
        // handler, it reads the order data from the static quickPaymentActivity.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PayTreasureUtils.SDK_PAY_FLAG: {
                    // The raw result string from the SDK is parsed here; only its status code
                    // decides the outcome below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("sjzf",String.valueOf(quickPaymentActivity.mActualPrice));
                            bundle.putDouble("zfq",quickPaymentActivity.mPrice);
                            bundle.putDouble("yh",(quickPaymentActivity.mPrice)-(quickPaymentActivity.mActualPrice));
                            bundle.putString("skf",quickPaymentActivity.mSceneName);
                            bundle.putString("xfxm",quickPaymentActivity.mLandName);
                            // "1" marks Alipay on the success page; the WeChat handler sends "2".
                            bundle.putString("zffs","1");
                            bundle.putString("zfsj",quickPaymentActivity.mOrderTime);
                            bundle.putString("zfdd",quickPaymentActivity.mOrder);
                            ActivityUtil.next(quickPaymentActivity, PaymentSuccessActivity.class,bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            DBLog.showToast("支付结果确认中",quickPaymentActivity);
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            DBLog.showToast("支付失败", quickPaymentActivity);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 支付接口
     */
    private void getQuickOrder(){
        // judge returns true when something is wrong, so the order is only requested when it
        // returns false.
        if (!judge()){
            ShowDialog.showDialog(getActivity(), "加载中...", false, null);
            RequestParams params = new RequestParams();
            params.put("token", MyApplication.getInstance().UserInfo.getToken());
            params.put("scene_id",mSceneId);
            // mPrice comes from MoneyTextWatcher, not from the amount that judge reads; for an
            // input of "." the watcher leaves mPrice at 0, and judge still passes because the text
            // is not empty.
            params.put("order_amount", mPrice);
            params.put("remark","");
            HttpUtil.post(Url.SCENE_CODE_ORDER,params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.e("TAG",""+response.toString());
                    try {
                        if (response.getInt("state") == 1) {
                            JSONObject jsonObject = response.getJSONObject("rep");
                            mOrder=jsonObject.getString("order_sn");
                            // The server's amount, not the typed one, is what is charged through
                            // either channel.
                            mActualPrice=jsonObject.getDouble("order_amount");
                            mOrderTime=jsonObject.getString("create_time");
                            // For WeChat the amount is converted to fen with rounding, for example
                            // 12.34 becomes Math.round(1234.0) = 1234, which avoids truncation
                            // errors such as 1233 from floating-point values like 12.339999.
                            if (mSelect == 1) {
                                PayTreasureUtils info = PayTreasureUtils.getInstance(
                                        getActivity(), genOutTradNo(), mSceneName, "描述", String.valueOf(mActualPrice));
                                // The result returns on payHandler, which reads the order fields
                                // set just above.
                                info.pay(payHandler);
                            } else if (mSelect == 2) {
                                // 金额以分为单位
                                WxPayUtile.getInstance(getActivity(), String.valueOf((int) Math.round(mActualPrice * 100)),
                                        "http://api.quickpay.example/api/Order/notify_wxpay",mSceneName,genOutTradNo()).doPay(handler);
                            }
                        } else if (response.getInt("state") == 0) {
                            String errCode = response.getJSONObject("rep").getString("errMsg");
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
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }

    /**
     * 返回商户订单号
     */
    private String genOutTradNo() {
        // Returns the server order number stored by getQuickOrder, so it must only be called after
        // a successful order response.
        return mOrder;
    }

    /**
     * 判断输入的金额
     */
    private boolean judge(){
        // Starts as true and is cleared only when there is a network connection and the amount
        // field is not empty.
        boolean hasError=true;
        amount=mEtTotalMoneyPay.getText().toString().trim();
        if (!HttpUtil.isNetworkAvailable(getActivity())){
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
        }else if (StringUtils.isEmpty(amount)){
            DBLog.showToast("请输入消费金额",getActivity());
        }else {
            hasError=false;
        }
        return hasError;
    }

    @Override
    protected void onDestroy() {
        // Closes any loading dialog still showing from a pending request before the activity goes
        // away.
        ShowDialog.dissmiss();
        super.onDestroy();
    }

    /**
     * 总金额监听
     */
    private class MoneyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Each edit reparses the whole text. For example, "12.5" gives mPrice 12.5 and a
            // button showing the confirm label, the currency unit and 12.5, while "." fails to
            // parse, so mPrice is set to 0 and the button shows only the label.
            if (s.length()!=0){
                try {
                    Double.valueOf(s.toString());
                } catch (NumberFormatException e) {
                    //还不是完整的数字（如只输入了小数点）
                    mPrice=0;
                    mTvConfirmPay.setText(getString(R.string.text_confirm_pay));
                    return;
                }
                amountTotal=mEtTotalMoneyPay.getText().toString().trim();
                mPrice=Double.valueOf(amountTotal);
                mTvConfirmPay.setText(getString(R.string.text_confirm_pay)+" "+getString(R.string.text_rmb_unit)+Double.valueOf(amountTotal));
            }else{
                // Clearing the field resets the discount and paid-amount labels and the button
                // text; mPrice keeps its last parsed value.
                mTvDiscountMoney.setText(getString(R.string.text_10));
                mTvActualMoney.setText(getString(R.string.text_0));
                mTvConfirmPay.setText(getString(R.string.text_confirm_pay));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    public class AliPayListener implements
            CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The checkboxes act as a pair. Unchecking the WeChat box first runs its own listener,
            // which sets mSelect to 0, so mSelect = 1 must come after setChecked(false) to end as
            // 1. If the other box was already unchecked, setChecked(false) does not notify its
            // listener.
            if (isChecked) {
                mCheckBoxAliPay.setBackgroundResource(R.drawable.selector_payed);
                mCheckBoxWeChatPay.setBackgroundResource(R.drawable.selector_pay);
                mCheckBoxWeChatPay.setChecked(false);
                mSelect = 1;// 支付宝支付
            } else {
                mCheckBoxAliPay.setBackgroundResource(R.drawable.selector_pay);
                // Unchecking the active box leaves no channel selected, which makes onClick ask
                // the user to choose one.
                mSelect = 0;// 未被选择
            }
        }
    }

    public class WeChatPayListener implements
            CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This mirrors AliPayListener. mSelect = 2 is set after unchecking the Alipay box,
            // whose listener resets mSelect to 0.
            if (isChecked) {
                mCheckBoxWeChatPay.setBackgroundResource(R.drawable.selector_payed);
                mCheckBoxAliPay.setBackgroundResource(R.drawable.selector_pay);
                mCheckBoxAliPay.setChecked(false);
                mSelect = 2;// 微信支付
            } else {
                mCheckBoxWeChatPay.setBackgroundResource(R.drawable.selector_pay);
                mSelect = 0;// 未被选择
            }
        }

    }
}

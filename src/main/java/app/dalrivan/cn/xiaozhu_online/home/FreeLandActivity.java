/*
 * Lets the user enter an invite code to request a membership-card order, and share their own
 * invite code through WeChat or QQ. Tapping the buy button checks the network, posts the login
 * token and the trimmed invite code, and on a success state packs the returned card and
 * default-address fields into a Bundle for ConfirmOrderActivity. WeChat sharing is two-step:
 * share(int) records the target in mFlag and starts loading the thumbnail, and responseBitmap
 * later builds and sends the request. QQ and Qzone sharing send a Bundle through one shared
 * BaseUiListener, and onActivityResult hands the QQ result back to it. initUI must run before
 * initEvent, because the listeners attach to views that initUI looks up.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import app.dalrivan.cn.xiaozhu_online.listener.HttpResponses;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.view.AlertDialogShare;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpResponses supplies responseBitmap, the callback through which the image loader in share(int)
 * returns the WeChat thumbnail.
 */
public class FreeLandActivity extends BaseActivity implements View.OnClickListener, HttpResponses {
    private TextView mTvBuyCard;
    private EditText mEtInviteCode;
    private ImageView mIvBack;
    private TextView mTvRight;
    /**
     * The user's own invite code, set in initData and built into every share title or summary; it
     * is null until initData has run.
     */
    private String mCode;
    /**
     * Holds the code typed at request time, so the value posted to the server is the same one
     * later passed to the confirm screen.
     */
    private String mInviteCode;
    /**
     * WeChat target chosen by share(int) and read later in responseBitmap: 0 means a chat, any
     * other value means the timeline. A second tap before the bitmap arrives overwrites it.
     */
    private int mFlag;
    private String mUrl;
    private IWXAPI mIwxapi;
    private QQAuth mQQAuth;
    private Tencent mTencent;
    /**
     * One listener instance serves both QQ share calls and the result routing in onActivityResult.
     */
    private BaseUiListener mBaseUiListener;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_free_land);
        AppManager.getAppManager().addActivityToStack(this);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_buy_card));   // 设置标题栏的标题
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);  //  显示返回按钮
        mTvBuyCard = (TextView) findViewById(R.id.tv_buy_card);  // 购买会员卡
        mEtInviteCode = (EditText) findViewById(R.id.et_yaoqingma);  // 邀请码
        mTvRight = (TextView) findViewById(R.id.tv_right_text);   // 分享按钮
        mTvRight.setText(getString(R.string.text_share));
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setTextColor(getActivity().getResources().getColor(R.color.title_bar_right_text_done));
    }

    @Override
    public void initData() {
        initWX();
        initTencent();
        // Read once here, so a code that changes while this screen is open is not reflected in
        // later shares.
        mCode = MyApplication.getInstance().UserInfo.getUserCode();   //  我的专属邀请码
    }

    /**
     * 初始化微信分享
     */
    private void initWX() {

        // The API object is created without an app id; the registerApp call that follows supplies
        // it.
        mIwxapi = WXAPIFactory.createWXAPI(getActivity(), null);
        // 将应用的appid注册到微信
        mIwxapi.registerApp("YOUR_WX_APP_ID");
        // Both checks only show a toast. Setup continues and the WeChat share buttons stay enabled
        // either way.
        if (!mIwxapi.isWXAppInstalled()) {
            DBLog.showToast("请先安装微信应用", getActivity());
        } else if (!mIwxapi.isWXAppSupportAPI()) {
            DBLog.showToast("请先更新微信应用", getActivity());
        }

    }

    private void initTencent() {
        // Needed before share() or qZone(), which call mTencent.shareToQQ without a null check.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        mBaseUiListener = new BaseUiListener();
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvBuyCard.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.tv_buy_card:
                getCardOrder();     // 获取购买会员卡订单信息
                break;
            case R.id.iv_back:
                finish();
                // Runs right after finish() so the closing screen slides out to the right instead
                // of using the default transition.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_right_text:    // 分享
                showShare();
                break;
        }
    }

    /**
     * 获取购买会员卡订单信息
     */
    private void getCardOrder() {
        // 判断当前是否有网络
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            // When offline the request is skipped entirely, so no loading dialog appears.
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
        } else {
            getCardOrderInfo();     // 请求会员卡订单信息
        }

    }

    /**
     * 请求会员卡订单信息，成功后跳转到确认订单界面
     */
    private void getCardOrderInfo() {
        // An empty field is still sent, as an empty invite_code.
        mInviteCode = mEtInviteCode.getText().toString().trim();
        // The dialog is not cancelable and is closed only in onFinish, which the handler calls
        // after either success or failure.
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);
        RequestParams params = new RequestParams();
        params.put("token", MyApplication.getInstance().UserInfo.getToken());
        params.put("invite_code", mInviteCode);
        HttpUtil.post(Url.BUY_CARD_ONE, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only state 1 opens the confirm screen and state 0 shows the server's errMsg.
                    // Any other state value does nothing except close the dialog.
                    if (response.getInt("state") == 1) {
                        JSONObject jsonObject = response.getJSONObject("rep");
                        String piNo = jsonObject.getString("pi_no");         //  会员卡id
                        String landName = jsonObject.getString("land_name");//会员卡名称
                        double orderAmount = jsonObject.getDouble("order_amount");//会员卡价格
                        double orderReturn = jsonObject.getDouble("order_return");//会员卡返现
                        // The empty defaults give the confirm screen the same set of keys even
                        // when the response has no saved address.
                        String addressId = "";              //  默认收货地址id
                        String userName = "";                //  默认用户收获名称
                        String userMobile = "";              //  默认用户收获电话
                        String userProvince = "";            //  默认用户收获省
                        String userCity = "";                //  默认用户收获市
                        String userArea = "";                //  默认用户收获区
                        String userAddress = "";              //  默认用户收获详细地址
                        int isDefault = 0;                 //  是否默认收获地址
                        // isNull is true both when user_address is missing and when it is JSON
                        // null, so either case keeps the empty defaults.
                        if (!jsonObject.isNull("user_address")) {
                            JSONObject jsonObjectAddress = jsonObject.getJSONObject("user_address");
                            addressId = jsonObjectAddress.getString("address_id");
                            userName = jsonObjectAddress.getString("user_name");
                            userMobile = jsonObjectAddress.getString("user_mobile");
                            userProvince = jsonObjectAddress.getString("user_province");
                            userCity = jsonObjectAddress.getString("user_city");
                            userArea = jsonObjectAddress.getString("user_area");
                            userAddress = jsonObjectAddress.getString("user_address");
                            isDefault = jsonObjectAddress.getInt("is_default");
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("user_name", userName);     //  默认用户收获名称
                        bundle.putString("user_mobile", userMobile);  //  默认用户收获电话
                        bundle.putString("user_province", userProvince);   //  默认用户收获省
                        bundle.putString("user_city", userCity);        //  默认用户收获市
                        bundle.putString("user_area", userArea);        // 默认用户收获区
                        bundle.putString("user_address", userAddress);    //  默认用户收获详细地址
                        bundle.putInt("is_default", isDefault);         //  是否默认收获地址
                        bundle.putString("address_id", addressId);   //  默认收获地址id
                        // These key names are what ConfirmOrderActivity receives; the card id and
                        // name travel under cold_id and cold_name.
                        bundle.putString("cold_id", piNo);   //   会员卡id
                        bundle.putString("cold_name", landName);   //   会员卡名称
                        bundle.putDouble("order_amount", orderAmount);  //  会员卡价格
                        bundle.putDouble("order_return", orderReturn);   //  会员卡返现
                        bundle.putString("invite_code", mInviteCode);
                        ActivityUtil.next(FreeLandActivity.this.getActivity(), ConfirmOrderActivity.class, bundle);
                    } else if (response.getInt("state") == 0) {
                        JSONObject jsonObject = response.getJSONObject("rep");
                        String errCode = jsonObject.getString("errMsg");
                        DBLog.showToast(errCode, FreeLandActivity.this.getActivity());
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
                // Covers HTTP errors and unparseable bodies that reach this String overload; the
                // user sees only a generic server-error toast.
                DBLog.showToast("服务器异常", getActivity());
            }
        });
    }


    /**
     * 底部显示 微信 Qq 等 分享功能
     */
    private void showShare() {
        // Each of the four targets calls its own method: the two WeChat entries go through
        // share(int), and the two QQ entries build their Bundle directly.
        new AlertDialogShare(getActivity()).builder()
                .setTitle("发送到")
                .setFriend(new View.OnClickListener() {   // 微信朋友圈

                    @Override
                    public void onClick(View v) {
                        friendCircle();

                    }
                })
                .setWX(new View.OnClickListener() {  //  微信好友

                    @Override
                    public void onClick(View v) {
                        friend();

                    }
                })
                .setQQ(new View.OnClickListener() {    // QQ好友

                    @Override
                    public void onClick(View v) {
                        // The no-argument share() is the QQ-friend path. It is a different method
                        // from share(int), which serves WeChat.
                        share();

                    }
                })
                .setQZone(new View.OnClickListener() {  // QQ 空间

                    @Override
                    public void onClick(View v) {
                        qZone();

                    }
                })
                .show();
    }

    // 分享 微信朋友圈和微信好友  图片
    @Override
    public void responseBitmap(Bitmap bitmap) {
        //初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        //填写网页的url
        webpage.webpageUrl = "http://w.farmapp.example/home/Invite/card";
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "我刚在小猪农场当上地主,免费获得菜园";
        // The description embeds mCode. Before initData runs it would contain the text "null".
        msg.description = "领取地主卡，填写我的邀请码" + mCode + "，即可领取现...";
        // The bitmap comes from the loader started in share(int), so a failed load affects only
        // this thumbnail.
        msg.setThumbImage(bitmap);

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // For example, "webpage" plus a current time of 1234567 ms gives "webpage1234567". Two
        // sends in the same millisecond would get equal ids.
        req.transaction = buildTransaction("webpage"); //transaction字段用于唯一标识一个请求
        req.message = msg;
        // The scene is decided from mFlag: a flag of 0 from friend() goes to a chat, and a flag of
        // 1 from friendCircle() goes to the timeline.
        req.scene = mFlag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        //调用api接口，发送数据到微信
        mIwxapi.sendReq(req);
    }

    // QQ 分享成功后  回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTencent != null) {
            // Passes the QQ share result to mBaseUiListener, which then shows a success, failure
            // or cancel toast.
            Tencent.onActivityResultData(requestCode, resultCode, data, mBaseUiListener);
        }
    }

    // 分享到QQ好友
    public void share() {

        Bundle params = new Bundle();
        // The default type shares a link card with a title, summary, target URL and image URL.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "我刚在小猪农场当上地主,免费获得菜园");
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "领取地主卡，填写我的邀请码" + mCode + "，即可领取现...");
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://w.farmapp.example/home/Invite/card");
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://img.farmapp.example/special/share_card.png");
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "小猪农场");
        mTencent.shareToQQ(getActivity(), params, mBaseUiListener);

    }

    // 分享到qq 空间
    private void qZone() {

        Bundle params = new Bundle();
        // Unlike share(), no KEY_TYPE is set here. The extra flag asks the QQ SDK to open the
        // Qzone dialog automatically.
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, "我刚在小猪农场当上地主,免费获得菜园");
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, "领取地主卡，填写我的邀请码" + mCode + "，即可领取现...");
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://w.farmapp.example/home/Invite/card");
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, "http://img.farmapp.example/special/share_card.png");
        params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "小猪农场");
        mTencent.shareToQQ(getActivity(), params, mBaseUiListener);

    }


    // QQ分享监听
    private class BaseUiListener implements IUiListener {

        /**
         * Logs the raw response, so response must be non-null here.
         */
        public void onComplete(Object response) {
            Log.e("TAG", "分享: " + response.toString());
            DBLog.showToast("分享成功",getActivity() );
        }

        public void onError(UiError e) {
            // Logs the SDK's error code, message and detail before the failure toast, which is the
            // only record of why a share failed.
            Log.e("onError:", "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
            DBLog.showToast("分享失败",getActivity() );
        }

        public void onCancel() {
            DBLog.showToast("分享取消",getActivity() );
        }
    }

    public void friend() {
        share(0);
    }


    public void friendCircle() {
        share(1);
    }

    /**
     * @param flag 0:分享到微信好友；1：分享到微信朋友圈
     */
    private void share(int flag) {
        // The flag must be stored before the asynchronous load starts, because responseBitmap
        // reads it only when the image arrives.
        mFlag = flag;
        // 获取分享图片，结果回调 responseBitmap
        StringUtils.GetLocalOrNetBitmap("http://img.farmapp.example/special/share_card.png", this);
    }

    private String buildTransaction(final String type) {
        // A null type gives just the millisecond count. Otherwise the type is prefixed to it.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}

/*
 * Shows the user's invite code from MyApplication's UserInfo and lets the user share it through a
 * dialog with QQ, QQ Zone and two WeChat targets. initData must run before any share: it creates
 * mIwxapi, mTencent and mBaseUiListener and reads mCode, and every share builds its link from that
 * code. QQ shares go straight to mTencent with mBaseUiListener, and their results come back
 * through onActivityResult. WeChat shares first record the target in mFlag and fetch the share
 * image; responseBitmap then sends the request using that flag.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.listener.HttpResponses;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.view.AlertDialogShare;

import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * ---------------------------------------------------
 * <p/>
 * 优惠码
 * ---------------------------------------------------
 */
public class PreferentialCodeActivity extends BaseActivity implements View.OnClickListener, HttpResponses {
    //顶部导航
    private ImageView mIvBack;
    //优惠码
    private TextView mTvPreferentialCode;
    //优惠码详情
    private TextView mTvCodeDetail;
    //分享
    private RelativeLayout mRlShare;
    //优惠码
    private String mCode;
    //url
    private String mUrl;
    //声明mTencent对象
    private Tencent mTencent;
    private QQAuth mQQAuth;
    /**
     * Shared by both QQ share methods and by onActivityResult, so the outcome of either share
     * reaches the same toasts.
     */
    private BaseUiListener mBaseUiListener;
    //wx
    private IWXAPI mIwxapi;
    //判断是微信好友还是朋友圈
    private int mFlag;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_preferential_code);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_preferential_code));
        //顶部导航
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        //优惠码
        mTvPreferentialCode = (TextView) findViewById(R.id.tv_preferential_code);
        //优惠码详情
        mTvCodeDetail = (TextView) findViewById(R.id.tv_yaoqingma_detail);
        //分享
        mRlShare = (RelativeLayout) findViewById(R.id.rl_share);
    }

    @Override
    public void initData() {
        //初始化微信
        initWX();
        //初始化QQ
        initTencent();
        //优惠码
        mCode = MyApplication.getInstance().UserInfo.getUserCode();
        // The shown text is the string resource, a space, then the code.
        mTvPreferentialCode.setText(getString(R.string.text_send_yaoqingma) + " " + mCode);
        //优惠码详情
        mTvCodeDetail.setText(Html.fromHtml("<font color=\"#000000\">详情：</font>" + "发送您的邀请码，好友参加活动时输入您的邀请码，付款成功后，您与好友均可获得￥50现金奖励。"));
    }

    /**
     * 初始化微信
     */
    private void initWX() {
        //微信分享ID
        mIwxapi = WXAPIFactory.createWXAPI(getActivity(), null);
        // Registration happens even when the app is missing or outdated. The checks below only
        // show a toast, and the API object is kept for later sends.
        mIwxapi.registerApp("YOUR_WECHAT_APP_ID");
        if (!mIwxapi.isWXAppInstalled()) {
            DBLog.showToast("请先安装微信应用", getActivity());
        } else if (!mIwxapi.isWXAppSupportAPI()) {
            DBLog.showToast("请先更新微信应用", getActivity());
        }
    }

    /**
     * 初始化QQ
     */
    private void initTencent() {
        //QQ
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        mBaseUiListener = new BaseUiListener();
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mRlShare.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_share:
                showShare();
                break;
            case R.id.iv_back:
                this.finish();
                getActivity().overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
                break;
        }
    }

    /**
     * 分享窗口
     */
    private void showShare() {
        // Each dialog button maps to one target: setFriend goes to the WeChat timeline through
        // friendCircle, setWX to a WeChat chat through friend, setQQ to share and setQZone to
        // qZone.
        new AlertDialogShare(getActivity()).builder()
                .setTitle("发送到")
                .setFriend(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        friendCircle();
                    }
                })
                .setWX(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        friend();
                    }
                })
                .setQQ(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share();
                    }
                })
                .setQZone(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        qZone();
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTencent != null) {
            // A QQ share started from this activity returns its result here, and it is passed on
            // to mBaseUiListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, mBaseUiListener);
        }
    }

    /**
     * Turns the outcome of a QQ share into a toast for completed, failed or cancelled; on failure
     * the error code, message and detail are also logged.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            Log.e("TAG", "分享: " + o.toString());
            DBLog.showToast("分享成功", getActivity());
        }

        @Override
        public void onError(UiError uiError) {
            Log.e("onError:", "code:" + uiError.errorCode + ", msg:" + uiError.errorMessage + ", detail:" + uiError.errorDetail);
            DBLog.showToast("分享失败", getActivity());
        }

        @Override
        public void onCancel() {
            DBLog.showToast("分享取消", getActivity());
        }
    }

    /**
     * QQ分享
     */
    public void share() {
        // The link is a fixed invite page with '#' and mCode appended, so the code travels in the
        // URL fragment. Together with req_type 1, title, summary and image URL it forms the QQ
        // message.
        mUrl = "http://w.vendor.example/home/Invite/index#" + mCode;
        Bundle bundle = new Bundle();
        //分享类型
        bundle.putInt("req_type", 1);
        //分享的标题
        bundle.putString("title", "Hi,送你一个红包,为拥有私人菜园买单");
        //分享的消息摘要
        bundle.putString("summary", "领取地主卡，填写我的邀请码，即可领取现...");
        //这条分享消息被好友点击后的跳转URL。
        bundle.putString("targetUrl", mUrl);
        //分享的图片URL
        bundle.putString("imageUrl", "http://img.vendor.example/special/share_invite.png");
        //应用名称
        bundle.putString("appName", getActivity().getString(R.string.app_name));
        mTencent.shareToQQ(getActivity(), bundle, mBaseUiListener);
    }

    /**
     * QQ空间
     */
    private void qZone() {
        // Builds the same content as share plus cflag set to 1, and sends it through the same
        // shareToQQ call and listener.
        mUrl = "http://w.vendor.example/home/Invite/index#" + mCode;
        final Bundle params = new Bundle();
        //分享到QQ空间的标志
        params.putInt("cflag", 1);
        //标题
        params.putString("title", "Hi,送你一个红包,为拥有私人菜园买单");
        //摘要
        params.putString("summary", "领取地主卡，填写我的邀请码，即可领取现...");
        //targetUrl
        params.putString("targetUrl", mUrl);
        //图片地址
        params.putString("imageUrl", "http://img.vendor.example/special/share_invite.png");
        //应用的名字
        params.putString("appName", getActivity().getString(R.string.app_name));
        //转发
        mTencent.shareToQQ(getActivity(), params, mBaseUiListener);
    }

    /**
     * 微信
     */
    public void friend() {
        // Flag 0 makes responseBitmap send to a WeChat chat.
        share(0);
    }

    /**
     * 朋友圈
     */
    public void friendCircle() {
        // Flag 1 makes responseBitmap send to the timeline. Both this and friend go through
        // share(int), which stores the flag in mFlag and then fetches the share image with this
        // activity as the HttpResponses listener.
        share(1);
    }


    /**
     * 微信分享
     *
     * @param imgBitmap
     */
    @Override
    public void responseBitmap(Bitmap imgBitmap) {
        // Builds a WeChat webpage message that points at the same invite link and uses the fetched
        // bitmap as its thumbnail. It reads mFlag only here, so the flag must be set before the
        // bitmap arrives.
        WXWebpageObject webpage = new WXWebpageObject();
        mUrl = "http://w.vendor.example/home/Invite/index#" + mCode;
        webpage.webpageUrl = mUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        //标题
        msg.title = "送你一个红包,为拥有私人菜园买单";
        //摘要
        msg.description = "领取地主卡，填写我的邀请码，即可领取现...";
        msg.setThumbImage(imgBitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Example transaction: "webpage" followed by the current time in milliseconds, which makes
        // each request id distinct.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        //好友或者朋友圈
        req.scene = mFlag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mIwxapi.sendReq(req);
    }

    /**
     * 分享
     */
    private void share(int flag) {
        //0表示微信好友  1为朋友圈
        this.mFlag = flag;
        //获取分享图片
        StringUtils.GetLocalOrNetBitmap("http://img.vendor.example/special/share_invite.png", this);
    }

    /**
     * 获取唯一标志
     *
     * @param type
     * @return
     */
    private String buildTransaction(final String type) {
        // A null type gives just the millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

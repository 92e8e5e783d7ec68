/*
 * Shows one farm land's detail page by requesting the land's detail by id and filling the name,
 * price, phone, location, photo carousel, similar farms, introduction preview and up to five
 * services from the reply, while keeping reply values for later actions. Clicks go through a
 * single onClick switch to live video, purchase, map, a dial dialog, the full service or
 * introduction screens, or a share sheet. WeChat sharing first loads the share image
 * asynchronously and sends from the responseBitmap callback, with mFlag choosing the scene; QQ and
 * QZone share directly through the Tencent SDK, whose outcome comes back through onActivityResult
 * to BaseUiListener. The carousel is a ViewPager with an effectively endless page count that
 * cycles duplicated ImageViews, advanced every four seconds by a Handler message that reposts
 * itself and is cleared on refresh and on destroy. initUI must have run before initData, because
 * initData starts the first request and that request changes view visibility.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.SimilarFarmAdapter;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.AppManager;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.entity.LandDetailSimilarFarm;
import app.dalrivan.cn.xiaozhu_online.entity.LandService;
import app.dalrivan.cn.xiaozhu_online.entity.Live;
import app.dalrivan.cn.xiaozhu_online.entity.RestaurantProfile;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.listener.HttpResponses;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.view.AlertDialogShare;
import app.dalrivan.cn.xiaozhu_online.view.NoScrollGridView;
import app.dalrivan.cn.xiaozhu_online.widget.XScrollView;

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

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandDetailActivity extends BaseActivity implements View.OnClickListener,
        XScrollView.IXScrollViewListener, AdapterView.OnItemClickListener, HttpResponses {

    /**
     * Message code for one carousel step; the handler reposts this same code after each step, so a
     * single queued message keeps the loop going.
     */
    private final int MSG_CHANGE_PHOTO = 1;
    /**
     * Delay between carousel steps in milliseconds, passed to sendEmptyMessageDelayed.
     */
    private final int PHOTO_CHANGE_TIME = 4000;
    /**
     * Page the handler last read from the pager before it moved one page forward; only the handler
     * writes it.
     */
    private int index = 0;

    private RelativeLayout mRlNavigationBar;
    private ImageView mIvBack;
    private ImageView mIvShare;

    private RelativeLayout mRlLandDetail;
    private LinearLayout mLlLandDetail;
    private ViewPager mViewPager;
    private TextView mTvName;
    private TextView mTvPrice;
    private TextView mTvFarmMobile;
    private TextView mTvLocation;
    private TextView mTvMoreService;
    private TextView mTvMoreIntroduction;
    private NoScrollGridView mGvSimilarFarm;
    private ImageView mIvIntroduction;
    private TextView mTvIntroduction;
    private ImageView mIvService1;
    private ImageView mIvService2;
    private ImageView mIvService3;
    private ImageView mIvService4;
    private ImageView mIvService5;
    private TextView mTvService1;
    private TextView mTvService2;
    private TextView mTvService3;
    private TextView mTvService4;
    private TextView mTvService5;
    private LinearLayout mLlFarmLive;
    private LinearLayout mLlBuyLand;

    private LinearLayout mLlSimilar;
    private LinearLayout mLlService;
    private LinearLayout mLlIntroduction;
    private LinearLayout mLlNoNetwork;
    private TextView mTvNetworkError;


    /**
     * Dot indicators below the carousel, one per photo when there is more than one photo; with
     * zero or one photo the array is empty, so setImageBackground changes nothing.
     */
    private ImageView[] mTips;
    /**
     * Rows of duplicated photo views that ViewPagerAdapter cycles through: four rows of one view
     * for a single photo, otherwise two rows with one view per photo, so pages next to each other
     * never need the same View instance.
     */
    private ImageView[][] mImageViews;

    /**
     * Dial dialog, rebuilt on every showDialTelephone call; the cancel and dial cases in onClick
     * use it, and those buttons get their listeners only after the dialog exists.
     */
    private Dialog mDialog;
    private Window window;
    private View viewGroup;
    private TextView mTvPhoneTitle;
    private TextView mTvDialTelephone;
    private TextView mTvCancel;


    /**
     * Name and area taken from the detail reply; land_name is the share title and land_area the
     * map label, while mLandName comes from the launching intent and goes to the purchase page.
     */
    private String land_name = "";
    private String land_area = "";
    /**
     * Coordinates from the detail reply, handed unchanged to the map page.
     */
    private double mLongitude;
    private double mLatitude;

    /**
     * Farm phone from land_tel, shown in the dial dialog and used to build the tel: URI.
     */
    private String mPhone = "";
    private ViewGroup mViewGroup;

    private List<Live> mLiveLists;
    private List<LandService> mLandServiceLists;
    private List<RestaurantProfile> mRestaurantProfileLists;
    private List<LandDetailSimilarFarm> mLandDetailSimilarFarmLists;

    private SimilarFarmAdapter mSimilarFarmAdapter;
    private XScrollView mLvLandDetail;

    /**
     * Land id from the launching intent; it is the request parameter for the detail call and part
     * of the share link and of the purchase extras.
     */
    private String mLandId;
    private String mLandName;
    /**
     * 0 makes the live and buy buttons show a message instead of navigating, 1 lets them navigate,
     * and any other value makes them do nothing; the detail reply overwrites the intent value.
     */
    private int mLandState;


    /**
     * Camera url from cam_url, passed to LiveActivity as video_url.
     */
    private String mLiveUrl = "";
    /**
     * Share link, rebuilt from mLandId right before each QQ, QZone or WeChat share.
     */
    private String mUrl = "";
    /**
     * Image url from land_pic; QQ shares pass it as the image url, and WeChat shares load a bitmap
     * from it for the thumbnail.
     */
    private String mShareLogoUrl = "";
    private String mLandPrice = "";

    private IWXAPI mIwxapi;
    /**
     * WeChat scene selector: 0 sends to a chat session, any other value to the timeline.
     */
    private int mFlag;

    private Tencent mTencent;
    private BaseUiListener mBaseUiListener;
    private QQAuth mQQAuth;

    /**
     * Carousel driver: each MSG_CHANGE_PHOTO moves the pager one page forward and queues the next
     * step PHOTO_CHANGE_TIME later; getData removes pending steps before scheduling, and onDestroy
     * clears the queue.
     */
    private Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHANGE_PHOTO:
                    index = mViewPager.getCurrentItem();
                    mViewPager.setCurrentItem(index + 1);
                    mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
                    break;
            }
            // Calling super keeps default dispatch, so Runnables posted to this Handler still run.
            super.dispatchMessage(msg);
        }

    };

    @Override
    public void setContent() {
        setContentView(R.layout.activity_land_detail);
        AppManager.getAppManager().addActivityToStack(this);

    }

    @Override
    public void initUI() {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        // The layout's collect icon is reused as the share button; its id is the iv_collect case
        // in onClick.
        mIvShare = (ImageView) findViewById(R.id.iv_collect);
        mIvShare.setVisibility(View.VISIBLE);
        mIvShare.setImageResource(R.mipmap.icon_share);

        mRlNavigationBar = (RelativeLayout) findViewById(R.id.navigation_bar);
        mRlNavigationBar.setBackgroundColor(Color.TRANSPARENT);
        mRlLandDetail = (RelativeLayout) findViewById(R.id.rl_land_detail);

        mLlFarmLive = (LinearLayout) findViewById(R.id.ll_land_detail_live);
        mLlBuyLand = (LinearLayout) findViewById(R.id.ll_land_detail_buy_land);
        mLvLandDetail = (XScrollView) findViewById(R.id.lv_land_detail);
        // Pull-to-refresh calls onRefresh through the listener set in initEvent; load-more is
        // switched off, so onLoadMore only resets the header.
        mLvLandDetail.setPullRefreshEnable(true);
        mLvLandDetail.setPullLoadEnable(false);
        mLvLandDetail.setAutoLoadEnable(false);
        mLvLandDetail.setRefreshTime(getTime());


        mLlNoNetwork = (LinearLayout) findViewById(R.id.ll_no_network);
        mTvNetworkError = (TextView) findViewById(R.id.tv_text_reload);

        // The body is inflated without a parent and handed to the scroll view by setView at the
        // end, so its views are looked up on content and not through the activity, which cannot
        // find them before they are attached.
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.layout_land_detail, null);
        if (content != null) {
            mLvLandDetail.setFocusable(false);
            mLvLandDetail.setFocusableInTouchMode(false);

            mLlLandDetail = (LinearLayout) content.findViewById(R.id.ll_land_detail);
            mViewPager = (ViewPager) content.findViewById(R.id.vp_land_detail);
            mViewGroup = (ViewGroup) content.findViewById(R.id.viewGroup);
            mTvName = (TextView) content.findViewById(R.id.tv_land_name);
            mTvPrice = (TextView) content.findViewById(R.id.tv_land_cost);
            mTvFarmMobile = (TextView) content.findViewById(R.id.tv_land_detail_mobile);
            mTvLocation = (TextView) content.findViewById(R.id.tv_land_detail_location);
            mTvMoreService = (TextView) content.findViewById(R.id.tv_land_detail_more_service);
            mTvMoreIntroduction = (TextView) content.findViewById(R.id.tv_land_detail_more_introduction);
            mGvSimilarFarm = (NoScrollGridView) content.findViewById(R.id.gv_similar_farm);
            mGvSimilarFarm.setFocusable(false);

            mIvIntroduction = (ImageView) content.findViewById(R.id.iv_introduction);
            mTvIntroduction = (TextView) content.findViewById(R.id.tv_introduction);
            mIvService1 = (ImageView) content.findViewById(R.id.iv_service1);
            mIvService2 = (ImageView) content.findViewById(R.id.iv_service2);
            mIvService3 = (ImageView) content.findViewById(R.id.iv_service3);
            mIvService4 = (ImageView) content.findViewById(R.id.iv_service4);
            mIvService5 = (ImageView) content.findViewById(R.id.iv_service5);
            mTvService1 = (TextView) content.findViewById(R.id.tv_service1);
            mTvService2 = (TextView) content.findViewById(R.id.tv_service2);
            mTvService3 = (TextView) content.findViewById(R.id.tv_service3);
            mTvService4 = (TextView) content.findViewById(R.id.tv_service4);
            mTvService5 = (TextView) content.findViewById(R.id.tv_service5);

            mLlSimilar = (LinearLayout) content.findViewById(R.id.ll_similar);
            mLlService = (LinearLayout) content.findViewById(R.id.ll_service);
            mLlIntroduction = (LinearLayout) content.findViewById(R.id.ll_introduction);
        }
        mLvLandDetail.setView(content);
    }

    @Override
    public void initData() {
        // Both SDK objects are created here so they exist before any share button can be tapped.
        initWX();
        initTencent();
        // Bundle.getInt returns 0 when "land_state" is absent; the detail reply then brings the
        // farm's own state.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mLandId = bundle.getString("land_id");
            mLandName = bundle.getString("land_name");
            mLandState = bundle.getInt("land_state");
        }

        // The lists must exist before onRefresh, because the response callback clears and refills
        // them.
        mLiveLists = new ArrayList<Live>();
        mLandServiceLists = new ArrayList<LandService>();
        mRestaurantProfileLists = new ArrayList<RestaurantProfile>();
        mLandDetailSimilarFarmLists = new ArrayList<LandDetailSimilarFarm>();

        // The first detail request starts here; views from initUI must already be bound.
        onRefresh();

    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        // Page changes move the selected dot; see liveOnPageChangeListener.
        mViewPager.setOnPageChangeListener(new liveOnPageChangeListener());
        mLvLandDetail.setIXScrollViewListener(this);
        mTvNetworkError.setOnClickListener(this);
        mLlFarmLive.setOnClickListener(this);
        mGvSimilarFarm.setOnItemClickListener(this);
        mTvLocation.setOnClickListener(this);
        mTvFarmMobile.setOnClickListener(this);
        mLlBuyLand.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One bundle serves every case, and only the cases that start another page fill it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_text_reload:
                onRefresh();
                break;
            case R.id.ll_land_detail_live:
                // State 0 shows the not-open message; state 1 passes the camera url to
                // LiveActivity.
                if (mLandState == 0) {
                    DBLog.showToast("改农场暂未开放", getActivity());
                } else if (mLandState == 1) {
                    bundle.putString("video_url", mLiveUrl);
                    ActivityUtil.next(getActivity(), LiveActivity.class, bundle);
                }
                break;
            case R.id.ll_land_detail_buy_land:
                // Same state rule as the live button; purchase gets the intent's id and name plus
                // the price from the reply.
                if (mLandState == 0) {
                    DBLog.showToast("改农场暂未开放", getActivity());
                } else if (mLandState == 1) {
                    bundle.putString("land_id", mLandId);
                    bundle.putString("land_name", mLandName);
                    bundle.putString("land_price", mLandPrice);
                    ActivityUtil.next(getActivity(), BuyLandActivity.class, bundle);
                }
                break;
            // The cancel and dial buttons live in the dial dialog and are wired to this listener
            // in showDialTelephone.
            case R.id.tv_cancel:
                mDialog.dismiss();
                break;
            case R.id.tv_dial_telephone:
                // The dial attempt comes before dismiss, and the dialog closes whether or not the
                // permission was already granted.
                dialTelephone();
                mDialog.dismiss();
                break;
            case R.id.tv_land_detail_mobile:
                showDialTelephone();
                break;
            case R.id.tv_land_detail_location:
                // The coordinates and area are 0 and empty until a detail reply has arrived.
                bundle.putDouble("land_longitude", mLongitude);
                bundle.putDouble("land_latitude", mLatitude);
                bundle.putString("location", land_area);
                ActivityUtil.next(getActivity(), ShowMapActivity.class, bundle);
                break;
            // Reachable only after a reply with more than five services, because the click
            // listener is set only then.
            case R.id.tv_land_detail_more_service:
                Intent intentService = new Intent();
                // The casts work because the lists are the ArrayLists made in initData; their
                // entries must be serializable for the intent extra to be written.
                intentService.putExtra("service", (Serializable) mLandServiceLists);
                intentService.setClass(getActivity(), ServiceActivity.class);
                getActivity().startActivity(intentService);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            // Reachable only when the reply produced more than one introduction entry.
            case R.id.tv_land_detail_more_introduction:
                Intent intentIntroduction = new Intent();
                intentIntroduction.putExtra("introduction", (Serializable) mRestaurantProfileLists);
                intentIntroduction.setClass(getActivity(), IntroductionActivity.class);
                getActivity().startActivity(intentIntroduction);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.iv_back:
                finish();
                // The reverse slide undoes the right-to-left entry animation used when opening
                // pages from here.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.iv_collect:
                showShare();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the share sheet: the friend-circle entry shares to the WeChat timeline, the WX entry
     * to a WeChat chat, the QQ entry calls share() and the QZone entry calls qZone().
     */
    private void showShare() {
        new AlertDialogShare(getActivity()).builder().setTitle("分享到").setFriend(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                friendCircle();
            }
        }).setWX(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                friend();
            }

        }).setQQ(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                share();
            }

        }).setQZone(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                qZone();
            }

        }).show();
    }

    /**
     * 注册微信第三方APP
     */
    private void initWX() {
        // The API object is created without an app id and then registered with one through
        // registerApp.
        mIwxapi = WXAPIFactory.createWXAPI(getActivity(), null);
        mIwxapi.registerApp("YOUR_WECHAT_APP_ID");
        // These messages appear when the page opens if WeChat is missing or too old; the rest of
        // the page still works.
        if (!mIwxapi.isWXAppInstalled()) {
            DBLog.showToast("请先安装微信应用", getActivity());
        } else if (!mIwxapi.isWXAppSupportAPI()) {
            DBLog.showToast("请先更新微信应用", getActivity());
        }
    }

    /**
     * QQ相关配置
     */
    private void initTencent() {
        // The same listener receives every QQ and QZone share outcome and the results forwarded by
        // onActivityResult.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        mBaseUiListener = new BaseUiListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the Tencent SDK so it can report the QQ share outcome to
        // mBaseUiListener.
        if (mTencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mBaseUiListener);
        }
    }


    /**
     * Turns each QQ share outcome into a message: success, failure (the error code and details are
     * also logged) or cancel.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            Log.e("TAG", "\u5206\u4eab: " + o.toString());
            DBLog.showToast("分享成功", getActivity());
        }

        @Override
        public void onError(UiError uiError) {
            Log.e("onError:", "code:" + uiError.errorCode + ", msg:"
                    + uiError.errorMessage + ", detail:" + uiError.errorDetail);
            DBLog.showToast("分享失败", getActivity());
        }

        @Override
        public void onCancel() {
            DBLog.showToast("分享取消", getActivity());
        }
    }

    public void share() {
        // The title is land_name from the reply, so a share made before the reply arrives has no
        // title; the summary is always empty.
        mUrl = "http://w.farm-share.example/home/Land/detail?land_id=" + mLandId;
        Bundle bundle = new Bundle();
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, land_name);
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "");
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mUrl);
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mShareLogoUrl);
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, getActivity().getString(R.string.app_name));
        mTencent.shareToQQ(getActivity(), bundle, mBaseUiListener);
    }

    private void qZone() {
        mUrl = "http://w.farm-share.example/home/Land/detail?land_id=" + mLandId;
        Bundle bundle = new Bundle();
        // Differs from share() only in this flag, which asks QQ to open the QZone share flow, and
        // in not setting the share type key.
        bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
        bundle.putString(QQShare.SHARE_TO_QQ_TITLE, land_name);
        bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, "");
        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, mUrl);
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, mShareLogoUrl);
        bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, getActivity().getString(R.string.app_name));
        mTencent.shareToQQ(getActivity(), bundle, mBaseUiListener);

    }

    public void friend() {
        // 0 selects the chat-session scene in responseBitmap.
        share(0);
    }

    public void friendCircle() {
        // 1 selects the timeline scene in responseBitmap.
        share(1);
    }

    @Override
    public void responseBitmap(Bitmap bitmap) {
        // Runs as the HttpResponses callback after the bitmap load started in share(int) and
        // builds a WeChat webpage message pointing at the share link.
        WXWebpageObject webpage = new WXWebpageObject();
        mUrl = "http://w.farm-share.example/home/Land/detail?land_id=" + mLandId;
        webpage.webpageUrl = mUrl;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = land_name;
        msg.description = "我发现：这里种菜不洒农药；我提议：大家应该多来这里租地种菜，早跟农药说bye bye！";
        // The thumbnail is the bitmap loaded from mShareLogoUrl.
        msg.setThumbImage(bitmap);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Any mFlag other than 0 means the timeline.
        req.scene = mFlag == 0 ?
                SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mIwxapi.sendReq(req);
    }

    /**
     * The flag must be stored before the bitmap load. The result arrives later in responseBitmap,
     * which reads mFlag to choose the scene.
     */
    private void share(int flag) {
        mFlag = flag;
        StringUtils.GetLocalOrNetBitmap(mShareLogoUrl, this);
    }

    private String buildTransaction(final String type) {
        // Builds a transaction id from the type and the current millisecond count, for example
        // "webpage" followed by those digits; a null type gives the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    private void showDialTelephone() {
        // A new dialog is built on every tap, and mDialog points to the latest one.
        mDialog = new Dialog(getActivity(), R.style.camera);
        mDialog.show();
        window = mDialog.getWindow();
        // The dialog layout is inflated with the application context and set as the window
        // content; its views are then found through the window.
        viewGroup = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_dial_telephone, null);
        window.setContentView(viewGroup);
        mTvPhoneTitle = (TextView) window.findViewById(R.id.tv_phone_number);
        mTvPhoneTitle.setText(mPhone);
        mTvDialTelephone = (TextView) window.findViewById(R.id.tv_dial_telephone);
        mTvCancel = (TextView) window.findViewById(R.id.tv_cancel);

        // Both buttons route back to onClick, which dismisses mDialog.
        mTvDialTelephone.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    private void dialTelephone() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + mPhone);
        intent.setData(data);

        // ACTION_CALL needs CALL_PHONE. Without the grant the call is not started and the permission
        // is asked for.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        } else {
            // Request code 1 is passed along with the CALL_PHONE request.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    @Override
    public void onRefresh() {
        // The request runs asynchronously, so onLoad stops the pull indicator at once instead of
        // waiting for the reply.
        getLandDetail();
        onLoad();
    }

    private void getLandDetail() {
        // Without a network the content is hidden and the reload panel is shown; tapping its text
        // calls onRefresh again.
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            mRlLandDetail.setVisibility(View.GONE);
            mLlLandDetail.setVisibility(View.GONE);
            mLlNoNetwork.setVisibility(View.VISIBLE);
        } else if (isLoginState()) {

            mRlLandDetail.setVisibility(View.VISIBLE);
            mLlLandDetail.setVisibility(View.VISIBLE);
            mLlNoNetwork.setVisibility(View.GONE);
            getLandDetailImageInfo();
        }
    }

    private void getLandDetailImageInfo() {
        // The loading dialog is closed in onFinish, which runs after both success and failure.
        ShowDialog.showDialog(getActivity(), "加载中...", true, null);

        RequestParams params = new RequestParams();
        params.put("land_id", mLandId);
        HttpUtil.get(Url.FARM_LAND_DETAIL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // State 1 carries the detail under rep; state 0 carries an error under
                    // rep.errMsg; any other state changes nothing.
                    if (response.getInt("state") == 1) {
                        // Clearing first keeps a pull refresh from appending a second copy of
                        // every list.
                        mLiveLists.clear();
                        mLandServiceLists.clear();
                        mRestaurantProfileLists.clear();
                        mLandDetailSimilarFarmLists.clear();
                        String selfLabel = "";
                        JSONObject jsonObjectDetail = response.getJSONObject("rep");
                        RestaurantProfile restaurantProfile = new RestaurantProfile();
                        // is_self 1 adds a label in parentheses after a tab to the shown name; 0
                        // or any other value shows the name alone.
                        int is_self = jsonObjectDetail.getInt("is_self");
                        if (is_self == 0) {
                            selfLabel = "";
                        } else if (is_self == 1) {
                            selfLabel = "自营";
                        }

                        land_name = jsonObjectDetail.getString("land_name");

                        setCenterTitle(land_name);
                        if (!StringUtils.isEmpty(land_name)) {
                            if (is_self == 1) {
                                mTvName.setText(land_name + "\t(" + selfLabel + ")");
                            } else {
                                mTvName.setText(land_name);
                            }
                        }

                        land_area = jsonObjectDetail.getString("land_area");
                        if (!StringUtils.isEmpty(land_area)) {
                            mTvLocation.setText(land_area);
                        }

                        // Each getX call throws JSONException if its key is missing, and the catch
                        // below then stops parsing, leaving the fields set up to that point.
                        mLongitude = jsonObjectDetail.getDouble("land_longitude");
                        mLatitude = jsonObjectDetail.getDouble("land_latitude");
                        mPhone = jsonObjectDetail.getString("land_tel");
                        mLandPrice = jsonObjectDetail.getString("land_price");
                        // The reply's state replaces the value from the launching intent, so the
                        // click checks follow the server.
                        mLandState = jsonObjectDetail.getInt("land_state");
                        mTvPrice.setText(mLandPrice);
                        mLiveUrl = jsonObjectDetail.getString("cam_url");
                        mShareLogoUrl = jsonObjectDetail.getString("land_pic");
                        if (!StringUtils.isEmpty(mPhone)) {
                            mTvFarmMobile.setText("联系农场" + ": " + mPhone);
                        }

                        // Each land_affix entry becomes one carousel photo holding only its
                        // thumbnail url.
                        JSONArray jsonArrayAffix = jsonObjectDetail.getJSONArray("land_affix");
                        for (int i = 0; i < jsonArrayAffix.length(); i++) {
                            JSONObject jo = jsonArrayAffix.getJSONObject(i);
                            Live live = new Live();
                            live.setCam_thumb(jo.getString("affix_filethumb"));
                            mLiveLists.add(live);
                        }


                        // The carousel is built only when at least one photo came back.
                        if (mLiveLists.size() != 0) {
                            getData();
                        }


                        JSONArray jsonArrayRec = jsonObjectDetail.getJSONArray("land_rec");
                        // An empty recommendation array hides the similar-farm section.
                        if (jsonArrayRec.length() == 0) {
                            mLlSimilar.setVisibility(View.GONE);
                        }
                        for (int j = 0; j < jsonArrayRec.length(); j++) {
                            JSONObject jsonObjectRec = jsonArrayRec.getJSONObject(j);
                            LandDetailSimilarFarm landDetailSimilarFarm = new LandDetailSimilarFarm();
                            landDetailSimilarFarm.setId(jsonObjectRec.getString("land_id"));
                            landDetailSimilarFarm.setName(jsonObjectRec.getString("land_name"));
                            landDetailSimilarFarm.setAddress(jsonObjectRec.getString("land_area"));
                            landDetailSimilarFarm.setUrl(jsonObjectRec.getString("land_pic"));
                            landDetailSimilarFarm.setPrice("898.00");
                            mLandDetailSimilarFarmLists.add(landDetailSimilarFarm);

                        }
                        if (mLandDetailSimilarFarmLists.size() != 0) {
                            // A new adapter is built on each successful reply over the refilled
                            // list, so grid positions match list indexes.
                            mSimilarFarmAdapter = new SimilarFarmAdapter(getActivity(), mLandDetailSimilarFarmLists);
                            mGvSimilarFarm.setAdapter(mSimilarFarmAdapter);
                            mSimilarFarmAdapter.notifyDataSetChanged();
                        }
                        // temp gathers every info item as an item_type/item_data map.
                        List<Map> temp = new ArrayList<Map>();
                        JSONArray jsonArrayInfo = jsonObjectDetail.getJSONArray("land_info");
                        if (jsonArrayInfo.length() == 0) {
                            mLlIntroduction.setVisibility(View.GONE);
                        }
                        for (int k = 0; k < jsonArrayInfo.length(); k++) {
                            JSONObject jsonObjectDescription = jsonArrayInfo.getJSONObject(k);
                            Map map = new HashMap();
                            map.put("item_type", jsonObjectDescription.getString("item_type"));
                            map.put("item_data", jsonObjectDescription.getString("item_data"));
                            temp.add(map);
                            // The same profile object, holding the whole temp list, is added once
                            // per item; for example three items give three entries, so the list
                            // size equals the item count.
                            restaurantProfile.setDescriptionLists(temp);

                            mRestaurantProfileLists.add(restaurantProfile);

                            // The preview always reads item 0: text shows its trimmed data and
                            // hides the image, while image loads its url and hides the text if the
                            // url is not empty.
                            if (jsonArrayInfo.getJSONObject(0).getString("item_type").equals("text")) {
                                mIvIntroduction.setVisibility(View.GONE);
                                mTvIntroduction.setText(jsonArrayInfo.getJSONObject(0).getString("item_data").trim());
                            } else if (jsonArrayInfo.getJSONObject(0).getString("item_type").equals("image")) {
                                if (!StringUtils.isEmpty(jsonArrayInfo.getJSONObject(0).getString("item_data"))) {
                                    mTvIntroduction.setVisibility(View.GONE);
                                    MyApplication.getInstance().showImage(jsonArrayInfo.getJSONObject(0).getString("item_data"), mIvIntroduction);
                                }
                            }
                        }

                        // With two or more info items the more link is shown and wired; with one
                        // or none it is hidden.
                        if (mRestaurantProfileLists.size() > 1) {
                            mTvMoreIntroduction.setVisibility(View.VISIBLE);
                            mTvMoreIntroduction.setOnClickListener(LandDetailActivity.this);
                        } else {
                            mTvMoreIntroduction.setVisibility(View.GONE);
                        }

                        JSONArray jsonArrayService = jsonObjectDetail.getJSONArray("land_service");
                        if (jsonArrayService.length() == 0) {
                            mLlService.setVisibility(View.GONE);
                        }
                        // only the first five services have a slot on this page
                        ImageView[] serviceIcons = {mIvService1, mIvService2, mIvService3, mIvService4, mIvService5};
                        TextView[] serviceNames = {mTvService1, mTvService2, mTvService3, mTvService4, mTvService5};
                        for (int m = 0; m < jsonArrayService.length(); m++) {
                            JSONObject jsonObjectService = jsonArrayService.getJSONObject(m);
                            LandService landService = new LandService();
                            landService.setService_logo(jsonObjectService.getString("service_logo"));
                            landService.setService_name(jsonObjectService.getString("service_name"));
                            mLandServiceLists.add(landService);
                            if (m < serviceIcons.length) {
                                MyApplication.getInstance().showImage(jsonObjectService.getString("service_logo"), serviceIcons[m]);
                                serviceNames[m].setText(jsonObjectService.getString("service_name"));
                            }
                        }
                        // For example seven services fill the five slots, keep all seven in the
                        // list and show the more link that opens ServiceActivity with the full
                        // list.
                        if (mLandServiceLists.size() > 5) {
                            mTvMoreService.setVisibility(View.VISIBLE);
                            mTvMoreService.setOnClickListener(LandDetailActivity.this);
                        } else {
                            mTvMoreService.setVisibility(View.GONE);
                        }
                    } else if (response.getInt("state") == 0) {
                        // The server's errMsg is shown and the page closes with the back
                        // animation.
                        JSONObject jsonObject = response.getJSONObject("rep");
                        String errCode = jsonObject.getString("errMsg");
                        DBLog.showToast(errCode, getActivity());
                        finish();
                        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                // Runs after both success and failure and closes the loading dialog opened in
                // getLandDetailImageInfo.
                ShowDialog.dissmiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Shows a server-error message; the page keeps what was shown before.
                DBLog.showToast("服务器异常", getActivity());
            }
        });
    }

    private void getData() {

        // Dots exist only for two or more photos; with one photo the array is empty.
        mTips = new ImageView[mLiveLists.size() > 1 ? mLiveLists.size() : 0];

        // getData is called only with a non-empty list, so this branch means exactly one photo and
        // builds four rows of one view each.
        if (mLiveLists.size() <= 1) {
            mImageViews = new ImageView[4][];
            mImageViews[0] = new ImageView[mLiveLists.size()];
            mImageViews[1] = new ImageView[mLiveLists.size()];
            mImageViews[2] = new ImageView[mLiveLists.size()];
            mImageViews[3] = new ImageView[mLiveLists.size()];
            for (int i = 0; i < mImageViews.length; i++) {
                for (int j = 0; j < mImageViews[i].length; j++) {
                    ImageView imageView = new ImageView(getActivity());
                    mImageViews[i][j] = imageView;
                    mImageViews[i][j].setScaleType(ImageView.ScaleType.CENTER_CROP);
                    MyApplication.getInstance().showImage(mLiveLists.get(j).getCam_thumb(), mImageViews[i][j]);
                }
            }
        } else {
            // The old dots are removed first so a refresh does not stack new dots onto existing
            // ones.
            mViewGroup.removeAllViews();
            mImageViews = new ImageView[2][];
            mImageViews[0] = new ImageView[mLiveLists.size()];
            mImageViews[1] = new ImageView[mLiveLists.size()];
            for (int i = 0; i < mImageViews.length; i++) {
                for (int j = 0; j < mImageViews[i].length; j++) {
                    ImageView imageView = new ImageView(getActivity());
                    mImageViews[i][j] = imageView;
                    mImageViews[i][j].setScaleType(ImageView.ScaleType.CENTER_CROP);
                    MyApplication.getInstance().showImage(mLiveLists.get(j).getCam_thumb(), mImageViews[i][j]);
                }
            }
            for (int i = 0; i < mTips.length; i++) {
                ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each dot sits 12 pixels to the right of the one before.
                layout.setMargins(12, 0, 0, 0);

                imageView.setLayoutParams(new ViewGroup.LayoutParams(12, 12));
                imageView.setLayoutParams(layout);
                mTips[i] = imageView;
                // Dot 0 starts selected, matching the pager's starting page 0.
                if (i == 0) {
                    mTips[i].setBackgroundResource(R.mipmap.icon_farm_live_select);
                } else {
                    mTips[i].setBackgroundResource(R.mipmap.icon_farm_live_selected);
                }
                mViewGroup.addView(imageView);
            }
        }
        // A new adapter resets the pager to its first page over the rebuilt views.
        mViewPager.setAdapter(new ViewPagerAdapter());
        // Pending steps are removed before a new one is queued, so repeated refreshes never run
        // two advance loops.
        mHandler.removeMessages(MSG_CHANGE_PHOTO);
        // Auto-advance runs only with more than one photo; a single photo stays still.
        if (mLiveLists.size() > 1) {
            mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
            mViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        onLoad();
    }

    /**
     * Opens another instance of this page with only id and name; that page reads land_state from
     * its detail reply.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match list indexes because the grid's adapter was built over this same list.
        LandDetailSimilarFarm landDetailSimilarFarm = mLandDetailSimilarFarmLists.get(position);
        Bundle bundle = new Bundle();
        if (landDetailSimilarFarm != null) {
            bundle.putString("land_id", landDetailSimilarFarm.getId());
            bundle.putString("land_name", landDetailSimilarFarm.getName());
            ActivityUtil.next(getActivity(), LandDetailActivity.class, bundle);
        }

    }

    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // An effectively endless count lets the carousel move forward for a long time without
            // reaching an end.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Removes the same view that instantiateItem added for this position, using the same
            // index rule.
            if (mLiveLists.size() == 1) {
                ((ViewPager) container).removeView(mImageViews[(position / mLiveLists.size()) % 4][0]);
            } else {
                ((ViewPager) container).removeView(mImageViews[(position / mLiveLists.size()) % 2][position % mLiveLists.size()]);
            }

        }

        @Override
        public Object instantiateItem(View container, int position) {

            ImageView view = null;
            // One photo: the view is row position % 4, so position 5 uses row 1; several photos:
            // the row is (position / size) % 2 and the column position % size, so with three
            // photos position 7 uses row 0, column 1.
            if (mLiveLists.size() == 1) {
                ((ViewPager) container).addView(mImageViews[(position / mLiveLists.size()) % 4][0]);
                view = mImageViews[(position / mLiveLists.size()) % 4][0];
            } else {
                ((ViewPager) container).addView(mImageViews[(position / mLiveLists.size()) % 2][position % mLiveLists.size()], 0);
                view = mImageViews[(position / mLiveLists.size()) % 2][position % mLiveLists.size()];
            }
            return view;
        }

    }

    private class liveOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The selected dot is position modulo the photo count, so with three photos page 4
            // selects dot 1; page 0 selects dot 0.
            if (position != 0) {
                setImageBackground(position % mLiveLists.size());
            } else {
                setImageBackground(0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private void setImageBackground(int selectItemsIndex) {
        // Marks the dot at the given index with the selected icon and every other dot with the
        // other icon.
        for (int i = 0; i < mTips.length; i++) {
            if (i == selectItemsIndex) {
                mTips[i].setBackgroundResource(R.mipmap.icon_farm_live_select);
            } else {
                mTips[i].setBackgroundResource(R.mipmap.icon_farm_live_selected);
            }
        }
    }

    /**
     * 停止刷新
     */
    private void onLoad() {
        // Stops both indicators and stamps the header with the current time.
        mLvLandDetail.stopRefresh();
        mLvLandDetail.stopLoadMore();
        mLvLandDetail.setRefreshTime(getTime());
    }

    /**
     * 获取系统时间
     */
    private String getTime() {
        // Locale.US keeps the digits in Western form whatever the device language is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears queued carousel steps so the handler no longer touches the pager after destroy,
        // and closes any loading dialog still open.
        mHandler.removeCallbacksAndMessages(null);
        ShowDialog.dissmiss();
    }
}

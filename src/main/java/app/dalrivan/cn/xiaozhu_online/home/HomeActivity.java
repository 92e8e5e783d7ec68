/*
 * Shows the home screen: a pull-to-refresh page with an ad carousel, an always-expanded list of
 * the user's leased plots and their plants, shortcut tiles, and an app-update prompt. A refresh
 * runs onRefresh → getHomeData → indexInfo (an async POST to Url.HOME) → getData, which fills the
 * carousel items and plot list, rebuilds the pager through getSpecialData, and ends with isUpdate.
 * Each successful response is cached in shared preferences and replayed when offline or when the
 * request fails. mHomeSpecialItems is shared by the pager adapter, the page listener and the
 * Handler, and index ties the shown slide to the ad-click destination. initUI must run before
 * initData and initEvent, because both use the views it looks up, and a broadcast from homeRefresh
 * starts another refresh.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.HomeAdapter;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseFragment;
import app.dalrivan.cn.xiaozhu_online.base.BaseReceiveBroadCast;
import app.dalrivan.cn.xiaozhu_online.base.BaseSharedPreferences;
import app.dalrivan.cn.xiaozhu_online.entity.HomePlant;
import app.dalrivan.cn.xiaozhu_online.entity.HomePlantItem;
import app.dalrivan.cn.xiaozhu_online.entity.HomeSpecial;
import app.dalrivan.cn.xiaozhu_online.entity.HomeSpecialItem;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.listener.HomeListener;
import app.dalrivan.cn.xiaozhu_online.mine.WebsiteActivity;
import app.dalrivan.cn.xiaozhu_online.service.DownAPKService;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.utils.Utils;
import app.dalrivan.cn.xiaozhu_online.widget.XScrollView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */

@SuppressLint("ValidFragment")
public class HomeActivity extends BaseFragment implements View.OnClickListener, XScrollView.IXScrollViewListener, HomeListener {

    /**
     * Hosts the whole inflated layout_home as its content and reports pull gestures to onRefresh
     * and onLoadMore.
     */
    private XScrollView mLvHome;          //刷新ListView

    private LinearLayout mLlNoNetwork;            //无网络

    private TextView mTvNetworkError;       //重新加载

    private LinearLayout mLlHome;         //首页内容

    private RelativeLayout mRlLogin;    //登录

    private ImageView mIvNoLogin;            //未登录

    private ViewPager mViewPager;    //广告

    private ViewGroup mViewGroup;   //轮播下面小点点的组

    private LinearLayout mLlImageHome;

    private LinearLayout mLlLandLease;      //土地租赁

    private LinearLayout mLlRestaurant;     //我的餐厅

    private LinearLayout mLlFarmLive;       //乡居农场直播

    private LinearLayout mLlLeasedLand;     //租地指南

    private HomeAdapter mHomeAdapter;        //适配器

    private List<HomePlant> mHomePlantLists;         //数据数组

    private BaseSharedPreferences mBaseSharedPreferences;   //存储

    private ReceiveBroadCast mReceiveBroadCast;         //广播

    private ExpandableListView home_ExListView;  //下面列表

    private HomeListener mHomeListener;     //首页监听

    /**
     * Indicator dots, one per carousel item; the array has length zero when there is at most one
     * item, so setImageBackground then does nothing.
     */
    private ImageView[] mTips;

    private List<HomeSpecialItem> mHomeSpecialItems;

    /**
     * Carousel views indexed [lap][item]: four rows of one view for a single item, or two rows of
     * N views otherwise, so that neighbouring pager pages never need the same ImageView attached
     * twice.
     */
    private ImageView[][] mImageViews;  //广告位图片切换的数组

    private String mVersionApkUrl;   //版本更新url

    /**
     * Server-side version code, compared in isUpdate with the installed one.
     */
    private int mVersionCode;        //版本更新code

    private String mVersionInfo;    //版本更新文字

    private AlertDialog.Builder mDialog;

    /**
     * Message code used by mHandler to advance the carousel.
     */
    private final int MSG_CHANGE_PHOTO = 1;

    /**
     * Delay in ms before the first automatic slide after the carousel is rebuilt.
     */
    private final int PHOTO_CHANGE_TIME = 4000;

    /**
     * Delay in ms between later automatic slides.
     */
    private final int PHOTO_CHANGE_TIMES = 8000;

    /**
     * Carousel item currently shown, reduced modulo the item count by onPageSelected; onClick uses
     * it to choose the ad destination.
     */
    private int index = 0;//判断当前选中位置

    /**
     * Token sent with the home request; set to an empty string for guests.
     */
    private String mToken = "";

    public HomeActivity(MyApplication mMyApplication, Activity mActivity, Context mContext) {
        super(mMyApplication, mActivity, mContext);
    }

    @Override
    public void setContent() {
        // Inflated with no parent; the keyboard is kept hidden because this screen has no text
        // input.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_home, null);
        //始终隐藏软键盘
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.bottom_navigation_bar_home));

        mLvHome = (XScrollView) mView.findViewById(R.id.lv_home);
        // Only pull-to-refresh is enabled; the label starts at the current minute from getTime.
        mLvHome.setPullRefreshEnable(true);
        mLvHome.setPullLoadEnable(false);
        mLvHome.setAutoLoadEnable(false);
        mLvHome.setRefreshTime(getTime());

        mLlNoNetwork = (LinearLayout) mView.findViewById(R.id.ll_no_network);
        mTvNetworkError = (TextView) mView.findViewById(R.id.tv_text_reload);

        //正常界面
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_home, null);
        // The inner content is inflated separately and handed to XScrollView by setView; every
        // view field below comes from it, so they stay null if inflation returns null.
        if (view != null) {
            mLvHome.setFocusable(false);
            mLvHome.setFocusableInTouchMode(false);
            mLlHome = (LinearLayout) view.findViewById(R.id.ll_home);
            mRlLogin = (RelativeLayout) view.findViewById(R.id.rl_login);
            mIvNoLogin = (ImageView) view.findViewById(R.id.iv_no_login);

            mViewPager = (ViewPager) view.findViewById(R.id.vp_home);
            mViewGroup = (ViewGroup) view.findViewById(R.id.viewGroup);

            mLlImageHome = (LinearLayout) view.findViewById(R.id.ll_image_home);

            mLlLandLease = (LinearLayout) view.findViewById(R.id.ll_land_lease);
            mLlRestaurant = (LinearLayout) view.findViewById(R.id.ll_restaurant);
            mLlFarmLive = (LinearLayout) view.findViewById(R.id.ll_farm_live);
            mLlLeasedLand = (LinearLayout) view.findViewById(R.id.ll_leased_land);

            home_ExListView = (ExpandableListView) view.findViewById(R.id.home_ExListView);
            // Removes the expand arrow; groups are opened by openAdapter, and initEvent swallows
            // group clicks so they stay open.
            home_ExListView.setGroupIndicator(null);
            home_ExListView.setFocusable(false);
        }
        mLvHome.setView(view);
    }

    @Override
    public void initData() {

        // HomeAdapter calls farmPick and farmLive on this listener, so it is set before the
        // adapter is created.
        mHomeListener = this;
        mHomeSpecialItems = new ArrayList<>();
        //广播
        homeReceive();

        // Preferences must exist before onRefresh, because both the offline path and the request
        // path read or write the cached home JSON.
        mBaseSharedPreferences = new BaseSharedPreferences(getActivity(), BaseSharedPreferences.UserLogin);

        mHomePlantLists = new ArrayList<>();
        mHomeAdapter = new HomeAdapter(getActivity(), mHomePlantLists);
        mHomeAdapter.setHomeListener(mHomeListener);
        home_ExListView.setAdapter(mHomeAdapter);

        // Runs last because getHomeData uses the preferences, list and adapter created above.
        onRefresh();
    }

    //广播
    private void homeReceive() {
        // Registered on the host activity; onDestroy unregisters the same instance.
        mReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BaseReceiveBroadCast.HomeActivity);
        getActivity().registerReceiver(mReceiveBroadCast, filter);
    }

    //请求首页数据
    private void getHomeData() {

        // Three cases: offline (use the cache or show the guide), logged in (request with the
        // token), guest (clear the list, then request with an empty token).
        if (!HttpUtil.isNetworkAvailable(getActivity())) {//无网络

            try {
                DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());

                // The cache is replayed offline only for a logged-in user who has a stored
                // response; it is the last one that had state 1.
                if (mBaseSharedPreferences.mSharedPreferences.getBoolean(BaseSharedPreferences.ISHOME, false) && isLoginState()) {
                    JSONObject response = new JSONObject(mBaseSharedPreferences.mSharedPreferences.getString(BaseSharedPreferences.HOMEDATA, ""));
                    getData(response);

                } else {
                    // With no usable cache, the list is emptied and hidden, and the leased-land
                    // guide tile is shown instead.
                    mHomePlantLists.clear();
                    mHomeAdapter.notifyDataSetChanged();

                    //展开所有
                    openAdapter();

                    Utils.setListViewHeight(home_ExListView);

                    home_ExListView.setVisibility(View.GONE);
                    mLlLeasedLand.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (isLoginState()) {//已登录

            // The logged-in header replaces the not-logged-in image.
            mRlLogin.setVisibility(View.VISIBLE);
            mIvNoLogin.setVisibility(View.GONE);

            mToken = MyApplication.getInstance().UserInfo.getToken();
            indexInfo(mToken);

        } else {

            // A guest sees the login image and an empty plot list, but the request below still
            // goes out so getData can fill the page.
            mRlLogin.setVisibility(View.GONE);
            mIvNoLogin.setVisibility(View.VISIBLE);
            mHomePlantLists.clear();
            mHomeAdapter.notifyDataSetChanged();

            //展开所有
            openAdapter();
            Utils.setListViewHeight(home_ExListView);
            home_ExListView.setVisibility(View.GONE);
            mLlLeasedLand.setVisibility(View.VISIBLE);

            mToken = "";
            indexInfo(mToken);
        }
    }

    private void indexInfo(String token) {
        // The loading dialog is dismissed in onFinish, which the loopj handler calls after both
        // success and failure.
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);
        RequestParams params = new RequestParams();
        params.put("token", token);
        HttpUtil.post(Url.HOME, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "首页: " + response.toString());
                try {
                    // On state 1 the raw response is cached before parsing, so the cache is
                    // updated even if getData later throws.
                    if (response.getInt("state") == 1) {
                        mHomePlantLists.clear();
                        mBaseSharedPreferences.openEditor();
                        mBaseSharedPreferences.editor.putBoolean(BaseSharedPreferences.ISHOME, true);
                        mBaseSharedPreferences.editor.putString(BaseSharedPreferences.HOMEDATA, response.toString());
                        mBaseSharedPreferences.closeEditor();
                        getData(response);
                    } else if (response.getInt("state") == 0) {
                        // On state 0 the server's rep.errMsg is shown as a toast; any other state
                        // value is ignored.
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
                DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());

                try {
                    // Unlike the offline branch in getHomeData, this fallback replays the cache
                    // without checking the login state.
                    if (mBaseSharedPreferences.mSharedPreferences.getBoolean(BaseSharedPreferences.ISHOME, false)) {
                        JSONObject response = new JSONObject(mBaseSharedPreferences.mSharedPreferences.getString(BaseSharedPreferences.HOMEDATA, ""));
                        getData(response);

                    } else {

                        mHomePlantLists.clear();
                        mHomeAdapter.notifyDataSetChanged();

                        //展开所有
                        openAdapter();

                        Utils.setListViewHeight(home_ExListView);
                        home_ExListView.setVisibility(View.GONE);
                        mLlLeasedLand.setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void initEvent() {

        // Keeps the dots and index in step with the visible page.
        mViewPager.setOnPageChangeListener(new liveOnPageChangeListener());

        mLlLandLease.setOnClickListener(this);

        mLlRestaurant.setOnClickListener(this);

        mLlFarmLive.setOnClickListener(this);

        mLlLeasedLand.setOnClickListener(this);

        mLvHome.setIXScrollViewListener(this);

        mTvNetworkError.setOnClickListener(this);

        mLlImageHome.setOnClickListener(this);

        mIvNoLogin.setOnClickListener(this);

        // Returning true consumes the click, so the groups that openAdapter expanded cannot be
        // collapsed.
        home_ExListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        home_ExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                //土地号id
                if (mHomePlantLists.get(groupPosition).getPlant_info().size() == 0) {
                    // Reached only when the tapped plot has no plants; opens plant selection for
                    // that plot's pi_id. Taps on existing plants are consumed with no action.
                    Bundle bundle = new Bundle();
                    bundle.putString("piece_id", mHomePlantLists.get(groupPosition).getPi_id());
                    ActivityUtil.next(getActivity(), SelectPlantActivity.class, bundle);
                }

                return true;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The reload text re-runs the same flow as a pull-to-refresh.
            case R.id.tv_text_reload://重新加载
                onRefresh();
                break;

            case R.id.ll_image_home://广告图片
                // index 0 opens FreeLandActivity through the login check, index 1 opens
                // WebsiteActivity, and any other slide does nothing.
                if (index == 0) {//广告位第一位

                    isLoginAutomaticJump(FreeLandActivity.class);

                } else if (index == 1) {//广告位第二位

                    ActivityUtil.next(getActivity(), WebsiteActivity.class);
                }


                break;

            case R.id.iv_no_login://未登录图标
                isLoginAutomaticJump(FreeLandActivity.class);
                break;

            // Both tiles open LeasedLandActivity through the login check.
            case R.id.ll_land_lease://土地租赁
            case R.id.ll_leased_land:
                //租地指南
                isLoginAutomaticJump(LeasedLandActivity.class);
                break;

            // Goes through the login check before opening CaptureActivity.
            case R.id.ll_restaurant://我的农场   判断是否登录
                isLoginAutomaticJump(CaptureActivity.class);
                break;

            // Opens without any login check.
            case R.id.ll_farm_live://乡居农场
                ActivityUtil.next(getActivity(), FarmLiveActivity.class);
                break;


        }
    }

    //创建要轮播的图片
    private void getSpecialData() {

            // Dots are created only when there are at least two items.
            mTips = new ImageView[mHomeSpecialItems.size() > 1 ? mHomeSpecialItems.size() : 0];
        // Single-item path: with one item every page shows that item, so four copies are made and
        // page p uses row p % 4. For example, position 5 uses mImageViews[1][0] and position 6
        // uses mImageViews[2][0], so adjacent pages get distinct views.
        if (mHomeSpecialItems.size() <= 1) {

            mImageViews = new ImageView[4][]; //大集合
            mImageViews[0] = new ImageView[mHomeSpecialItems.size()];
            mImageViews[1] = new ImageView[mHomeSpecialItems.size()];
            mImageViews[2] = new ImageView[mHomeSpecialItems.size()];
            mImageViews[3] = new ImageView[mHomeSpecialItems.size()];

            for (int i = 0; i < mImageViews.length; i++) {
                for (int j = 0; j < mImageViews[i].length; j++) {
                    ImageView imageView = new ImageView(getActivity());
                    mImageViews[i][j] = imageView;
                    mImageViews[i][j].setScaleType(ImageView.ScaleType.CENTER_CROP);
                    MyApplication.getInstance().showImage(mHomeSpecialItems.get(j).getItem_img(), mImageViews[i][j]);
                }
            }

        } else {

            // Old dots are removed so a repeated refresh does not append a second set.
            mViewGroup.removeAllViews(); //移除Views
            // Page p uses row (p / N) % 2 and column p % N. With N = 3, position 7 maps to [0][1]
            // and position 4 maps to [1][1], so the same item on neighbouring laps comes from
            // different rows.
            mImageViews = new ImageView[2][]; //大集合
            mImageViews[0] = new ImageView[mHomeSpecialItems.size()];
            mImageViews[1] = new ImageView[mHomeSpecialItems.size()];

            //添加图片
            for (int i = 0; i < mImageViews.length; i++) {
                for (int j = 0; j < mImageViews[i].length; j++) {
                    ImageView imageView = new ImageView(getActivity());
                    mImageViews[i][j] = imageView;
                    mImageViews[i][j].setScaleType(ImageView.ScaleType.CENTER_CROP);
                    MyApplication.getInstance().showImage(mHomeSpecialItems.get(j).getItem_img(), mImageViews[i][j]);
                }
            }

            //设置间距
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setMargins(0, 0, 0, 0);

            //添加小圆点
            for (int i = 0; i < mTips.length; i++) {
                ImageView imageView = new ImageView(getActivity());
                // The second setLayoutParams replaces the 20×20 params, so each dot is sized by
                // wrap_content with the zero margins above.
                imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
                imageView.setLayoutParams(layout);

                mTips[i] = imageView;

                // The first dot starts highlighted to match pager position 0.
                if (i == 0) {
                    mTips[i].setBackgroundResource(R.mipmap.point_bg_enable);
                } else {
                    mTips[i].setBackgroundResource(R.mipmap.point_bg_normal);
                }
                mViewGroup.addView(imageView);
            }
        }

        // A new adapter makes the pager instantiate pages from the arrays just rebuilt.
        mViewPager.setAdapter(new ViewPagerAdapter());
        // Clears any pending slide message so repeated refreshes do not stack several auto-slide
        // loops.
        mHandler.removeMessages(MSG_CHANGE_PHOTO);

        if (mHomeSpecialItems.size() > 1) {
            //开始自动轮播
            mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIME);
            mViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                //在Java代码中为当前的viewpager设置触摸事件监听
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the ViewPager handle swipes itself; the auto-slide
                    // messages keep running during touches.
                    return false;
                }
            });
        }
    }

    /**
     * Highlights the dot at selectItems and resets all the others; it is a no-op when mTips is
     * empty.
     */
    private void setImageBackground(int selectItems) {

        for (int i = 0; i < mTips.length; i++) {
            if (i == selectItems) {
                mTips[i].setBackgroundResource(R.mipmap.point_bg_enable);
            } else {
                mTips[i].setBackgroundResource(R.mipmap.point_bg_normal);
            }
        }
    }

    public class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The page count is effectively unbounded so the user can keep swiping forward; the
            // real item is position modulo the item count.
            return Integer.MAX_VALUE; // 设置为无限大，优化循环功能
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {

            // Uses the same position-to-view mapping as instantiateItem, so the exact view that
            // was added is the one removed.
            if (mHomeSpecialItems.size() == 1) {
                ((ViewPager) container).removeView(mImageViews[(position / mHomeSpecialItems.size()) % 4][0]);
            } else {
                ((ViewPager) container)
                        .removeView(mImageViews[(position / mHomeSpecialItems.size()) % 2][position % mHomeSpecialItems.size()]);
            }
        }

        @Override
        public Object instantiateItem(View container, int position) {

            ImageView view;
            // For one item the view is appended; for several it is inserted at child index 0. Both
            // branches return the view itself as the page key, which isViewFromObject compares by
            // identity.
            if (mHomeSpecialItems.size() == 1) {
                ((ViewPager) container).addView(mImageViews[(position / mHomeSpecialItems.size()) % 4][0]);
                view = mImageViews[(position / mHomeSpecialItems.size()) % 4][0];

            } else {
                ((ViewPager) container).addView(mImageViews[(position / mHomeSpecialItems.size()) % 2][position % mHomeSpecialItems.size()], 0);

                view = mImageViews[(position / mHomeSpecialItems.size()) % 2][position % mHomeSpecialItems.size()];
            }

            return view;
        }
    }

    private class liveOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        //position 显示的界面
        @Override
        public void onPageSelected(int position) {

            // Both branches give the same dot for position 0, since 0 % N is 0. For example, with
            // 3 items, position 5 highlights dot 2.
            if (position != 0) {
                setImageBackground(position % mHomeSpecialItems.size());
            } else {
                setImageBackground(0);
            }
            // The value stored here replaces the raw pager position that mHandler put into index
            // just before calling setCurrentItem.
            index = (position % mHomeSpecialItems.size());
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    /**
     * Any missing key or wrong type throws JSONException to the caller and leaves the screen
     * partly updated; for example, a missing version_info after the list is shown skips the update
     * prompt.
     */
    public void getData(JSONObject response) throws JSONException {
        mHomePlantLists.clear();

        JSONObject rep = response.getJSONObject("rep");

        //广告位
        JSONObject jsonObject = rep.getJSONObject("index_special");
        HomeSpecial homeSpecial = new HomeSpecial();
        homeSpecial.setSpecial_title(jsonObject.getString("special_title"));
        homeSpecial.setSpecial_type(jsonObject.getString("special_type"));

        JSONArray jsonArray = jsonObject.getJSONArray("special_item");

        // Cleared before refilling, so the pager adapter never sees stale and new items mixed.
        mHomeSpecialItems.clear();

        for (int k = 0; k < jsonArray.length(); k++) {
            JSONObject jsonObjectPic = jsonArray.getJSONObject(k);
            HomeSpecialItem homeSpecialItem = new HomeSpecialItem();
            homeSpecialItem.setItem_img(jsonObjectPic.getString("item_img"));
            homeSpecialItem.setItem_data(jsonObjectPic.getString("item_data"));
            homeSpecialItem.setItem_type(jsonObjectPic.getString("item_type"));
            mHomeSpecialItems.add(homeSpecialItem);
        }

        // The carousel is rebuilt only when there is at least one item; with zero items the
        // previous adapter and views stay in place.
        if(mHomeSpecialItems.size()!=0){
            getSpecialData();
        }

        homeSpecial.setIndex_special(mHomeSpecialItems);

        JSONArray land_info = rep.getJSONArray("land_info");

        List<HomePlantItem> homePlantItemLists;//List数据

        for (int i = 0; i < land_info.length(); i++) {

            // A new child list is created for each plot, so plots never share plant lists.
            homePlantItemLists = new ArrayList<>();

            JSONObject jo = land_info.getJSONObject(i);
            HomePlant homePlant = new HomePlant();
            homePlant.setPi_id(jo.getString("pi_id"));
            homePlant.setLand_id(jo.getString("land_id"));
            homePlant.setLand_name(jo.getString("land_name"));
            homePlant.setPi_no(jo.getString("pi_no"));
            homePlant.setPi_spec_text(jo.getString("pi_spectext"));
            homePlant.setPi_state(jo.getString("pi_state"));
            homePlant.setCam_url(jo.getString("cam_url"));

            JSONArray ji = jo.getJSONArray("plant_info");
            for (int j = 0; j < ji.length(); j++) {
                JSONObject joo = ji.getJSONObject(j);
                HomePlantItem homePlantItem = new HomePlantItem();

                homePlantItem.setActual_time(joo.getString("actual_time"));

                homePlantItem.setPl_id(joo.getString("pl_id"));

                homePlantItem.setSeed_id(joo.getString("seed_id"));

                homePlantItem.setGrow_time(joo.getString("grow_time"));

                homePlantItem.setExpect_time(joo.getString("expect_time"));

                homePlantItem.setGrow_state(joo.getString("grow_state"));

                homePlantItem.setSeed_name(joo.getString("seed_name"));

                // seed_yield is read as an int; a non-numeric value throws JSONException and
                // aborts the whole parse.
                homePlantItem.setSeed_yield(joo.getInt("seed_yield"));

                homePlantItem.setSeed_ripe_price(joo.getString("seed_ripe_price"));

                homePlantItem.setSeed_pic1(joo.getString("seed_pic1"));

                homePlantItem.setSeed_pic2(joo.getString("seed_pic2"));

                homePlantItem.setSeed_pic(joo.getString("seed_pic"));

                homePlantItemLists.add(homePlantItem);

                // setPlant_info runs only inside this loop, so a plot whose plant_info array is
                // empty keeps whatever default HomePlant holds.
                homePlant.setPlant_info(homePlantItemLists);
            }

            mHomePlantLists.add(homePlant);
        }

        // At least one plot shows the list; none shows the leased-land guide.
        if (mHomePlantLists.size() != 0) {
            home_ExListView.setVisibility(View.VISIBLE);
            mLlLeasedLand.setVisibility(View.GONE);
        } else {
            home_ExListView.setVisibility(View.GONE);
            mLlLeasedLand.setVisibility(View.VISIBLE);
        }


        // The adapter is notified, then every group is expanded, and only then is the list height
        // set by Utils.setListViewHeight, so the height reflects the expanded rows.
        mHomeAdapter.notifyDataSetChanged();

        //展开所有
        openAdapter();

        Utils.setListViewHeight(home_ExListView);

        //版本更新
        JSONObject jsonUpdate = rep.getJSONObject("version_info");

        // getInt throws if version_code is not numeric, so isUpdate would not run.
        mVersionCode = jsonUpdate.getInt("version_code");
        mVersionInfo = jsonUpdate.getString("version_desc");
        mVersionApkUrl = jsonUpdate.getString("version_apk_url");

        isUpdate();

    }

    //版本更新提示
    private void isUpdate() {
        // A prompt appears only when the installed code is below the server's; getVersionCode
        // returns 0 when the lookup fails, so any positive server code then prompts.
        if (getVersionCode(getActivity()) < mVersionCode) {
            mDialog = new AlertDialog.Builder(getActivity());
            mDialog.setTitle(getString(R.string.text_app_update));
            mDialog.setMessage(mVersionInfo);
            mDialog.setPositiveButton(getString(R.string.text_app_update_immediately), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //启动后台下载安装包
                    Intent intent = new Intent(getActivity(), DownAPKService.class);
                    // DownAPKService reads the download address from the apk_url extra.
                    intent.putExtra("apk_url", mVersionApkUrl);
                    getActivity().startService(intent);
                    DBLog.showToast("正在后台进行下载，稍后将自动安装", getActivity());
                }
            });
            // "Later" only closes the dialog, but the prompt returns on the next successful
            // refresh while the code is still lower.
            mDialog.setNegativeButton(getString(R.string.text_app_update_later), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
    }


    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructs the fragment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // Overrides dispatchMessage rather than handleMessage; the super call still lets any
            // callback or handleMessage run afterwards.
            switch (msg.what) {
                case MSG_CHANGE_PHOTO:
                    // Moves one page forward from the current raw position; setCurrentItem
                    // triggers onPageSelected, which reduces index modulo N before the next slide
                    // is queued.
                    index = mViewPager.getCurrentItem();
                    mViewPager.setCurrentItem(index + 1);
                    mHandler.sendEmptyMessageDelayed(MSG_CHANGE_PHOTO, PHOTO_CHANGE_TIMES);
                    break;
            }
            super.dispatchMessage(msg);
        }

    };

    /**
     * Expands every group the adapter reports; it must run again after each data change because
     * notifyDataSetChanged can leave new groups collapsed.
     */
    public void openAdapter() {
        for (int groupPosition = 0; groupPosition < mHomeAdapter.getGroupCount(); groupPosition++) {
            home_ExListView.expandGroup(groupPosition);
        }
    }

    @Override
    public void onRefresh() {
        // getHomeData only starts the asynchronous request, so onLoad stops the refresh indicator
        // before the response arrives.
        getHomeData();
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Load-more is disabled in initUI; if this is called anyway, it only resets the indicator.
        onLoad();
    }

    private void onLoad() {
        mLvHome.stopRefresh();
        mLvHome.stopLoadMore();
        mLvHome.setRefreshTime(getTime());
    }

    private String getTime() {
        // Locale.US keeps the digits and separators in the "yyyy-MM-dd HH:mm" label independent of
        // the device locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast sent by homeRefresh reloads the whole page, cache logic included.
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with homeReceive; removing all Handler messages stops the carousel
        // loop from touching the pager after destruction.
        getActivity().unregisterReceiver(mReceiveBroadCast);
        ShowDialog.dissmiss();
        mHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void farmPick(int position) {

        // The tab-only text gives the toast's default message view some width. The cast below
        // assumes the default toast view is a LinearLayout, which receives an icon at index 0 and
        // two text lines after the message.
        Toast toast = Toast.makeText(getActivity(),
                "\t\t\t\t\t\t\t\t\t\t", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastView = (LinearLayout) toast.getView();
        toastView.setOrientation(LinearLayout.VERTICAL);
        ImageView imageCodeProject = new ImageView(getActivity());
        imageCodeProject.setImageResource(R.mipmap.icon_toast);
        toastView.addView(imageCodeProject, 0);

        TextView textView = new TextView(getActivity());
        textView.setText("您的菜还在成长中");
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        toastView.addView(textView);

        TextView descriptionView = new TextView(getActivity());
        descriptionView.setText("暂时不能采摘哟");
        descriptionView.setTextSize(12);
        descriptionView.setGravity(Gravity.CENTER);
        descriptionView.setTextColor(Color.WHITE);
        toastView.addView(descriptionView);


        toast.show();
    }

    @Override
    public void farmRecovery(int position) {
    }

    @Override
    public void farmLive(int position) {

        // position is a group index into mHomePlantLists; the live screen opens only when that
        // plot has a non-empty camera URL.
        if(!StringUtils.isEmpty(mHomePlantLists.get(position).getCam_url())){

            Bundle bundle = new Bundle();
            bundle.putString("video_url",mHomePlantLists.get(position).getCam_url());
            ActivityUtil.next(getActivity(),LiveActivity.class,bundle);

        }
    }

    //广播刷新页面
    public static void homeRefresh(Context context) {
        // Static so any component with a Context can make every registered home fragment reload.
        Intent intent = new Intent();
        intent.setAction(BaseReceiveBroadCast.HomeActivity);
        context.sendBroadcast(intent);
    }

    private int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Looks up a fixed package name; if it is not found, the stack trace is printed and 0
            // is returned.
            PackageInfo pi = context.getPackageManager().getPackageInfo("app.dalrivan.cn.xiaozhu_online",0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}

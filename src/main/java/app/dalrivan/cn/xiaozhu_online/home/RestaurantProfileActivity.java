/*
 * Shows one restaurant's detail page and links onward to paying it or phoning it. initData reads
 * restaurant_id and, if the network is up, getRestaurantDetail fetches the detail JSON. It fills
 * the name and location views, a discount summary line, the lead picture and a ListView of
 * description items. With no network the error layout is shown instead, and its reload text
 * repeats the fetch. The phone number and name kept from the reply feed the call dialog and the
 * extras passed to RestaurantPayActivity, and one onClick serves both the page and the call
 * dialog's buttons.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.RestaurantProfileAdapter;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.AppManager;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.entity.RestaurantProfile;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 饭店简介Activity
 */
public class RestaurantProfileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView mIvBack;

    private RelativeLayout mRlRestaurantDetail;
    private LinearLayout mLlNetworkError;
    private TextView mTvNetworkError;
    private LinearLayout mLlNoSystemMessageData;

    private ListView mLvRestaurantProfile;
    /**
     * Cleared and refilled on each successful load, then handed to a new adapter.
     */
    private List<RestaurantProfile> mRestaurantProfileLists;
    private RestaurantProfileAdapter mRestaurantProfileAdapter;

    private ImageView mIvImg;
    private TextView mTvRestaurantProfileName;
    private TextView mTvDiscount;
    private TextView mTvLocation;

    private ImageView mIvShape;
    private TextView mTvCheck;

    /**
     * Taken from the launching intent and sent as hotel_id; also passed on to the pay screen.
     */
    private String mRestaurantId;

    /**
     * From hotel_tel in the detail reply; null until a load succeeds, giving "tel:null" if the
     * call dialog is used first.
     */
    private String mPhone;

    private Window window;
    /**
     * Created again on every tap of the phone icon; the cancel and dial buttons dismiss it.
     */
    private Dialog mDialog;

    private TextView mTvPhoneTitle;
    private TextView mTvDialTelephone;
    private TextView mTvCancel;

    private View viewGroup;

    /**
     * From hotel_name; passed to the pay screen and null until a load succeeds.
     */
    private String mRestaurantName;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_restaurant_profile);
        // Registered so the pay screen's success path can close this activity as well.
        AppManager.getAppManager().addActivityToStack(this);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_restaurant_profile));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mRlRestaurantDetail = (RelativeLayout) findViewById(R.id.rl_restaurant_detail);
        mLlNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
        mTvNetworkError = (TextView) findViewById(R.id.tv_text_reload);
        mLlNoSystemMessageData = (LinearLayout) findViewById(R.id.ll_no_system_message);

        mLvRestaurantProfile = (ListView) findViewById(R.id.lv_restaurant_profile);
        mLvRestaurantProfile.setFocusable(false);

        mIvImg = (ImageView) findViewById(R.id.iv_img);
        mTvRestaurantProfileName = (TextView) findViewById(R.id.tv_restaurant_profile_name);
        mTvDiscount = (TextView) findViewById(R.id.tv_discount);
        mTvLocation = (TextView) findViewById(R.id.tv_restaurant_profile_location);

        mIvShape = (ImageView) findViewById(R.id.iv_shape);
        mTvCheck = (TextView) findViewById(R.id.tv_check);
    }

    @Override
    public void initData() {
        mRestaurantProfileLists = new ArrayList<>();

        Bundle bundle = getIntent().getExtras();
        // Without extras no request is made and the page keeps its layout defaults.
        if (bundle != null) {
            //饭店ID
            mRestaurantId = bundle.getString("restaurant_id");
            //获得数据
            getRestaurant();
        }
    }

    private void getRestaurant() {
        // Offline: the detail area is hidden and the error layout shown, whose reload text calls
        // this method again.
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            mRlRestaurantDetail.setVisibility(View.GONE);
            mLlNetworkError.setVisibility(View.VISIBLE);
        } else {
            getRestaurantDetail();
        }
    }

    private void getRestaurantDetail() {
        // The dialog cannot be cancelled by the user and is dismissed in onFinish or onDestroy.
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);
        RequestParams params = new RequestParams();
        params.put("hotel_id", mRestaurantId);
        HttpUtil.get(Url.RESTAURANT_DETAIL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    //正确反馈
                    if (response.getInt("state") == 1) {
                        // Clearing first keeps a reload from adding to the previous entries.
                        mRestaurantProfileLists.clear();
                        JSONObject jsonObject = response.getJSONObject("rep");
                        // One RestaurantProfile gathers the average price, discount data and
                        // description items for the adapter.
                        RestaurantProfile restaurantProfile = new RestaurantProfile();

                        /**
                         * 饭店名
                         * 人均消费
                         * 饭店位置
                         */
                        mTvRestaurantProfileName.setText(jsonObject.getString("hotel_name"));
                        // Kept for the pay screen's extras in onClick.
                        mRestaurantName = jsonObject.getString("hotel_name");
                        restaurantProfile.setHotelAvgPrice(jsonObject.getString("hotel_avg_price"));
                        mPhone = jsonObject.getString("hotel_tel");
                        mTvLocation.setText(jsonObject.getString("hotel_position"));

                        /**
                         * 饭店满减
                         */
                        JSONArray jsonArrayMJ = jsonObject.getJSONArray("hotel_manjian");
                        // The count is set even when it is 0.
                        restaurantProfile.setCount(jsonArrayMJ.length());
                        //判断是否有满减
                        if (jsonArrayMJ.length() != 0) {
                            // Builds one line from the discount pairs. For example, pairs (100,10)
                            // and (200,30) give "在线支付满￥100减￥10,满￥200减￥30". Each pass overwrites
                            // countMan and countJian, so the profile keeps the last pair.
                            String value = "在线支付";
                            for (int i = 0; i < jsonArrayMJ.length(); i++) {
                                JSONObject jsonObjects = jsonArrayMJ.getJSONObject(i);
                                String man = jsonObjects.getString("count_man");
                                String jian = jsonObjects.getString("count_jian");
                                restaurantProfile.setCountMan(man);
                                restaurantProfile.setCountJian(jian);
                                // Only the last pair is written without a trailing comma.
                                if (i == jsonArrayMJ.length() - 1) {
                                    value = value + "满￥" + man + "减￥" + jian;
                                } else {
                                    value = value + "满￥" + man + "减￥" + jian + ",";
                                }
                            }
                            // Set only when there is at least one pair; otherwise the view keeps
                            // its earlier text.
                            mTvDiscount.setText(value);
                        }

                        /**
                         * 饭店图片
                         */
                        JSONArray jsonArrayImg = jsonObject.getJSONArray("hotel_affix");
                        //判断是否有图片
                        if (jsonArrayImg.length() != 0) {
                            for (int i = 0; i < jsonArrayImg.length(); i++) {
                                // Loads the first image entry, skipping the load when its file
                                // name is empty.
                                JSONObject jsonObjectImg = jsonArrayImg.getJSONObject(0);
                                if (!StringUtils.isEmpty(jsonObjectImg.getString("affix_filename"))) {
                                    //有图,第一张图片显示在mIvImg控件中
                                    MyApplication.getInstance().showImage(jsonObjectImg.getString("affix_filename"), mIvImg);
                                }
                            }
                        } else {
                            //无图，显示默认图片
                            mIvImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            // With an empty image list, a bundled default icon is shown, scaled to
                            // fit inside the view.
                            mIvImg.setImageResource(R.mipmap.icon_default_xzzx);
                        }

                        /**
                         * 饭店简介
                         */
                        List<Map> temp = new ArrayList<>();
                        // Each description entry becomes a map of item_type and item_data in temp,
                        // which is stored on the profile.
                        JSONArray jsonArray = jsonObject.getJSONArray("hotel_description");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObjectDescription = jsonArray.getJSONObject(i);
                            Map map = new HashMap();
                            map.put("item_type", jsonObjectDescription.getString("item_type"));
                            map.put("item_data", jsonObjectDescription.getString("item_data"));
                            temp.add(map);
                            restaurantProfile.setDescriptionLists(temp);
                            mRestaurantProfileLists.add(restaurantProfile);
                        }

                        //判断是否有详情
                        if (jsonObject == null) {
                            mLlNoSystemMessageData.setVisibility(View.VISIBLE);
                        } else {
                            // The detail area is shown and both the error and empty layouts
                            // hidden, which also undoes an earlier offline state.
                            mRlRestaurantDetail.setVisibility(View.VISIBLE);
                            mLlNetworkError.setVisibility(View.GONE);
                            mLlNoSystemMessageData.setVisibility(View.GONE);
                        }
                        // A new adapter is built on each load rather than reusing the old one.
                        mRestaurantProfileAdapter = new RestaurantProfileAdapter(getActivity(), mRestaurantProfileLists);
                        mLvRestaurantProfile.setAdapter(mRestaurantProfileAdapter);
                        mRestaurantProfileAdapter.notifyDataSetChanged();
                        // Runs after the adapter is set so the helper can size the ListView from
                        // its children.
                        StringUtils.setListViewHeightBasedOnChildren(mLvRestaurantProfile);
                        //出错反馈
                    } else if (response.getInt("state") == 0) {
                        JSONObject jsonObject = response.getJSONObject("rep");
                        String errCode = jsonObject.getString("errMsg");
                        // A state-0 reply shows rep.errMsg; other states are ignored.
                        DBLog.showToast(errCode, getActivity());
                    }
                } catch (JSONException e) {
                    // A missing key stops parsing partway, and views filled before it keep their
                    // new values.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                ShowDialog.dissmiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Every request failure shows the no-network toast, whatever the cause, and the
                // layout is left as it was.
                DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            }
        });
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mLvRestaurantProfile.setOnItemClickListener(this);
        mIvShape.setOnClickListener(this);
        mTvCheck.setOnClickListener(this);
        mTvNetworkError.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        // The tv_cancel and tv_dial_telephone cases come from the dialog's views, which
        // showDialTelephone registers with this same listener.
        switch (v.getId()) {
            case R.id.tv_text_reload:
                getRestaurant();
                break;
            case R.id.tv_check:
                // The pay screen gets the id and name as extras; the name is null if no detail
                // load has succeeded.
                Bundle bundle = new Bundle();
                bundle.putString("restaurant_id", mRestaurantId);
                bundle.putString("restaurant_name", mRestaurantName);
                ActivityUtil.next(getActivity(), RestaurantPayActivity.class, bundle);
                break;
            case R.id.iv_shape:
                this.showDialTelephone();
                break;
            case R.id.tv_cancel:
                // These dialog buttons exist only after showDialTelephone has run, so mDialog is
                // set whenever they are clicked.
                mDialog.dismiss();
                break;
            case R.id.tv_dial_telephone:
                // The call is started before the dialog is dismissed.
                dialTelephone();
                mDialog.dismiss();
                break;
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    private void dialTelephone() {
        // ACTION_CALL dials at once without a confirm step, so it needs the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri uri = Uri.parse("tel:" + mPhone);
        intent.setData(uri);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        } else {
            // Without the permission it asks for it with request code 1, and this tap places no
            // call.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    private void showDialTelephone() {
        // Uses the camera dialog style and is shown before its content is set.
        mDialog = new Dialog(getActivity(), R.style.camera);
        mDialog.show();
        window = mDialog.getWindow();
        // The view is inflated with no parent and set as the window content, so the lookups below
        // go through the window.
        viewGroup = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_dial_telephone,
                null);
        window.setContentView(viewGroup);
        mTvPhoneTitle = (TextView) window.findViewById(R.id.tv_phone_number);
        // Shows mPhone, which is null if no detail load has succeeded.
        mTvPhoneTitle.setText(mPhone);
        mTvDialTelephone = (TextView) window.findViewById(R.id.tv_dial_telephone);
        mTvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        mTvDialTelephone.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any loading dialog still shown, so it does not outlive the activity.
        ShowDialog.dissmiss();
    }

}

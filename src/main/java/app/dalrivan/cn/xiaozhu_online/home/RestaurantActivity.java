/*
 * Shows a paged, pull-to-refresh list of restaurants and opens a restaurant's profile when one is
 * tapped. A refresh first checks for a network, then fetches page 1, rebuilds mRestaurantLists and
 * sets a new adapter on it. Load-more fetches the next page into the same list and only notifies
 * the adapter already set. mPage and mPageTotal carry the paging state between the two request
 * paths, with page_total read only on refresh. Load-more therefore relies on a refresh having
 * succeeded first, since it uses the adapter that refresh creates.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.RestaurantAdapter;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.entity.Restaurant;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.widget.XListView;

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
 * 餐厅列表
 */
public class RestaurantActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        XListView.IXListViewListener {
    /**
     * Its pull-refresh and load-more gestures call back into this activity through
     * IXListViewListener.
     */
    private XListView mLvRestaurant;

    private RestaurantAdapter mRestaurantAdapter;
    /**
     * Holds every page fetched so far, in server order; refresh clears it, load-more appends to
     * it, and item clicks index into it.
     */
    private List<Restaurant> mRestaurantLists;


    /**
     * 返回键
     */
    private ImageView mIvBack;

    /**
     * 没有网络，断网
     */
    private LinearLayout mLlNetworkError;
    private TextView mTvNetworkError;

    /**
     * 没有数据
     */
    private LinearLayout mLlNoSystemMessageData;
    /**
     * 分页查询餐厅列表
     */
    private int mPage = 1;
    /**
     * Page size sent with every request, and also the threshold used to decide whether more pages
     * exist.
     */
    private int mSize = 10;
    /**
     * Set from page_total on each successful refresh; load-more stops requesting once mPage
     * reaches it.
     */
    private int mPageTotal;


    @Override
    public void setContent() {
        setContentView(R.layout.activity_restaurant);
    }

    @Override
    public void initUI() {

        setCenterTitle(getString(R.string.text_restaurant));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mLvRestaurant = (XListView) findViewById(R.id.lv_restaurant);
        mLvRestaurant.setPullRefreshEnable(true);
        mLvRestaurant.setPullLoadEnable(true);
        mLvRestaurant.setAutoLoadEnable(false);
        mLvRestaurant.setRefreshTime(getTime());


        mLlNetworkError = (LinearLayout)findViewById(R.id.ll_network_error);
        mTvNetworkError = (TextView)findViewById(R.id.tv_text_reload);

        mLlNoSystemMessageData = (LinearLayout) findViewById(R.id.ll_no_system_message);
    }

    @Override
    public void initData() {
        mRestaurantLists = new ArrayList<Restaurant>();
        getReload();
    }

    /**
     * 初始化监听事件
     */
    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mLvRestaurant.setOnItemClickListener(this);
        mLvRestaurant.setXListViewListener(this);
        mTvNetworkError.setOnClickListener(this);
    }


    /**
     * 重新加载
     */
    private void getReload(){
        // With no network no request is made: both pull gestures are turned off and the error
        // layout is shown, so its reload text is the only way to retry.
        if(!HttpUtil.isNetworkAvailable(getActivity())){
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            mLvRestaurant.setPullRefreshEnable(false);
            mLvRestaurant.setPullLoadEnable(false);
            mLlNetworkError.setVisibility(View.VISIBLE);
        }else{
            getRestaurantList();
        }
    }

    /**
     * 获取餐厅列表，菜谱，有哪些餐厅，
     */
    private void getRestaurantList() {
        // The dialog shown here is closed in onFinish whatever the outcome.
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);
        RequestParams params = new RequestParams();
        params.put("location","");
        // Always asks for page 1, whatever mPage holds, because a refresh restarts paging; mPage
        // is set back to 1 only once the reply succeeds.
        params.put("page",1);
        params.put("size",mSize);
        HttpUtil.get(Url.RESTAURANT_LIST, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.getInt("state") == 1){
                        // The old list is cleared only after a successful reply, so a failed
                        // refresh keeps the rows already shown.
                        mRestaurantLists.clear();
                        mPage = 1;
                        mPageTotal = response.getInt("page_total");
                        JSONArray jsonArray = response.getJSONArray("rep");
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Restaurant restaurant = new Restaurant();
                            restaurant.setRestaurantId(jsonObject.getString("hotel_id"));
                            restaurant.setRestaurantName(jsonObject.getString("hotel_name"));
                            restaurant.setRestaurantImage(jsonObject.getString("hotel_img"));
                            restaurant.setRestaurantPlace(jsonObject.getString("hotel_position"));
                            restaurant.setRestaurantState(jsonObject.getInt("hotel_status"));
                            mRestaurantLists.add(restaurant);
                        }

                        // A first page shorter than mSize means there is no second page, so
                        // load-more is turned off; for example, 7 rows with mSize 10 leaves only
                        // pull-refresh. The error layout is hidden in both branches because a
                        // reply has arrived.
                        if(mRestaurantLists.size()<mSize){
                            mLvRestaurant.setPullRefreshEnable(true);
                            mLvRestaurant.setPullLoadEnable(false);
                            mLlNetworkError.setVisibility(View.GONE);
                        }else{
                            mLvRestaurant.setPullRefreshEnable(true);
                            mLvRestaurant.setPullLoadEnable(true);
                            mLlNetworkError.setVisibility(View.GONE);
                            mLlNoSystemMessageData.setVisibility(View.GONE);
                        }
                        // A new adapter is built on each refresh around the same list object,
                        // which load-more later appends to and notifies through.
                        mRestaurantAdapter = new RestaurantAdapter(getActivity(), mRestaurantLists);
                        mLvRestaurant.setAdapter(mRestaurantAdapter);
                        mRestaurantAdapter.notifyDataSetChanged();
                    }else if(response.getInt("state")==0){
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
                // Any failed request, not only a missing connection, shows this no-network toast;
                // the list and paging state are left unchanged.
                DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            }
        });
    }

    /**
     * 按钮监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_text_reload:
                getReload();
                break;
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    /**
     * 点击条目，选择条目，跳转到具体的菜单，菜品列表
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Restaurant restaurant;
        // Rows are offset by one from list indices, so position 1 maps to index 0 of
        // mRestaurantLists; a row with an empty id opens nothing.
        restaurant = mRestaurantLists.get(position - 1);
        Bundle bundle = new Bundle();
        if(!StringUtils.isEmpty(restaurant.getRestaurantId())){
            bundle.putString("restaurant_id",restaurant.getRestaurantId());
            ActivityUtil.next(getActivity(), RestaurantProfileActivity.class, bundle);
        }
    }

    @Override
    public void onRefresh() {
        // onLoad runs right after the request is started, not when its reply arrives, so the
        // refresh indicator stops before the data changes.
        getReload();
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Only requests when pages remain: with mPage 1 and mPageTotal 3 this asks for page 2,
        // while with mPage 3 it only stops the load indicator.
        if(mPage<mPageTotal){
            getLoadRestaurantList();
        }
        onLoad();
    }

    private void getLoadRestaurantList() {
        // mPage is advanced before the request so it names the page being asked for; state 0 and
        // onFailure step it back so the next load-more asks for the same page again.
        mPage = mPage+1;
        RequestParams params = new RequestParams();
        params.put("location","");
        params.put("page",mPage);
        params.put("size",mSize);
        HttpUtil.get(Url.RESTAURANT_LIST, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.getInt("state") == 1){
                        JSONArray jsonArray = response.getJSONArray("rep");
                        for(int i=0; i<jsonArray.length(); i++){
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Restaurant restaurant = new Restaurant();
                            restaurant.setRestaurantId(jsonObject.getString("hotel_id"));
                            restaurant.setRestaurantName(jsonObject.getString("hotel_name"));
                            restaurant.setRestaurantImage(jsonObject.getString("hotel_img"));
                            restaurant.setRestaurantPlace(jsonObject.getString("hotel_position"));
                            restaurant.setRestaurantState(jsonObject.getInt("hotel_status"));
                            mRestaurantLists.add(restaurant);
                        }

                        // Whether more pages remain is judged by the running total, not by this
                        // page: 10 rows plus 7 gives 17, and 17 % 10 = 7, so loading ends with a
                        // toast; 10 plus 10 gives 20, remainder 0, so load-more stays on.
                        if((mRestaurantLists.size()%mSize)!=0){
                            DBLog.showToast("已加载完所有数据", getActivity());
                            mLvRestaurant.setPullLoadEnable(false);
                        }else{
                            mLvRestaurant.setPullRefreshEnable(true);
                            mLvRestaurant.setPullLoadEnable(true);
                            mLlNetworkError.setVisibility(View.GONE);
                            mLlNoSystemMessageData.setVisibility(View.GONE);
                        }
                        // Notifies the adapter created by getRestaurantList, since the appended
                        // rows are in the same list it wraps.
                        mRestaurantAdapter.notifyDataSetChanged();
                    }else if(response.getInt("state")==0){
                        mPage = mPage-1;
                        String errCode = response.getJSONObject("rep").getString("errMsg");
                        DBLog.showToast(errCode,getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Left empty because this path shows no loading dialog to dismiss.
            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                mPage = mPage-1;
            }
        });
    }

    /**
     * 停止刷新，停止加载更多
     */
    private void onLoad() {
        mLvRestaurant.stopRefresh();
        mLvRestaurant.stopLoadMore();
        // The refresh time label is set to the current time each time loading stops.
        mLvRestaurant.setRefreshTime(getTime());
    }

    /**
     * 获取时间
     * @return 返回获取的时间
     */
    private String getTime() {
        // Formats the current time as year-month-day, then 24-hour hours and minutes, with a fixed
        // locale rather than the device's.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog still showing from a refresh when the screen is destroyed.
        super.onDestroy();
        ShowDialog.dissmiss();
    }
}

/*
 * Shows a paged list of leasable land plots fetched from the server, opens a plot's detail screen
 * on tap, and supports pull-to-refresh and load-more. On start, and on every refresh or retry tap,
 * getReload checks connectivity and either shows the error layout or calls getLeaseLand, which
 * resets paging, rebuilds the list from page 1 and installs a new adapter. Load-more calls
 * getMoreLeaseLand, which appends the next page to the same list and only notifies the existing
 * adapter, so it relies on getLeaseLand having run first. mPage, mPageTotal and mLeasedLandLists
 * are the state shared by both fetch paths and the item-click handler.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.LeasedLandAdapter;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.AppManager;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.entity.LeasedLand;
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

public class LeasedLandActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private ImageView mIvBack;
    private XListView mLvLeasedLand;
    private List<LeasedLand> mLeasedLandLists;
    private LeasedLandAdapter mLeasedLandAdapter;
    /**
     * One-based number of the last page requested; getLeaseLand resets it to 1, getMoreLeaseLand
     * advances it and rolls it back on failure.
     */
    private int mPage = 1;
    /**
     * Page size sent with every request, and also the divisor used to decide that the last page
     * has arrived.
     */
    private int mSize = 10;
    /**
     * Total page count from the last successful first-page response; it stays 0 until then, so
     * load-more fetches nothing before a first page has loaded.
     */
    private int mPageTotal;
    private LinearLayout mLlNetworkError;
    private TextView mTvNetworkError;
    /**
     * Shown in place of the list when a successful first-page response holds no items.
     */
    private LinearLayout mLlNoSystemMessageData;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_leased_land);
        // Registered on the app's activity stack, so PaySuccessActivity's back action can close it
        // along with the rest of the flow.
        AppManager.getAppManager().addActivityToStack(this);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_land_lease));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mLvLeasedLand = (XListView) findViewById(R.id.lv_leased_land);
        mLvLeasedLand.setPullRefreshEnable(true);
        mLvLeasedLand.setPullLoadEnable(true);
        // Load-more is started only by the user's gesture, not automatically when the list bottom
        // is reached.
        mLvLeasedLand.setAutoLoadEnable(false);
        mLvLeasedLand.setRefreshTime(getTime());


        mLlNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
        mTvNetworkError = (TextView) findViewById(R.id.tv_text_reload);
        mLlNoSystemMessageData = (LinearLayout) findViewById(R.id.ll_no_system_message);
    }

    @Override
    public void initData() {
        mLeasedLandLists = new ArrayList<>();

        // The list must exist before the first fetch, because the response handler clears it and
        // adds to it.
        getReload();
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);

        mLvLeasedLand.setOnItemClickListener(this);
        mLvLeasedLand.setXListViewListener(this);

        // The reload text inside the error layout retries the connectivity check and the fetch.
        mTvNetworkError.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_text_reload:
                getReload();
                break;
            case R.id.iv_back:
                finish();
                // The exit animation is set right after finish so the screen slides out to the
                // right.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    /**
     * Without a connection both pull gestures are turned off and the error layout is shown; the
     * retry tap is then the only way to fetch again, since it is the only control left wired to
     * getReload.
     */
    private void getReload() {
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            mLvLeasedLand.setPullRefreshEnable(false);
            mLvLeasedLand.setPullLoadEnable(false);
            mLlNetworkError.setVisibility(View.VISIBLE);
        } else {
            getLeaseLand();
        }
    }

    /**
     * A blocking progress dialog stays up until onFinish, which the HTTP handler calls after
     * either success or failure.
     */
    private void getLeaseLand() {
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);

        // The first page is reloaded, so paging starts over
        mPage = 1;

        RequestParams params = new RequestParams();
        params.put("location", "");
        // Always page 1, matching the reset of mPage above.
        params.put("page", 1);
        params.put("size", mSize);

        HttpUtil.get(Url.LEASE_LAND_LIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("state") == 1) {
                        // Old items are cleared only once a state of 1 arrives, so a failed or
                        // error response leaves the current list on screen.
                        mLeasedLandLists.clear();

                        // Read before the items so onLoadMore can compare mPage against it; a
                        // missing key throws JSONException and skips the rest of this block.
                        mPageTotal = response.getInt("page_total");

                        JSONArray jsonArray = response.getJSONArray("rep");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            LeasedLand leasedLand = new LeasedLand();

                            leasedLand.setLandId(jsonObject.getString("land_id"));
                            leasedLand.setLandName(jsonObject.getString("land_name"));
                            leasedLand.setLandImage(jsonObject.getString("land_pic"));
                            leasedLand.setLandPlace(jsonObject.getString("land_area"));
                            leasedLand.setLandDevelopmentDate(jsonObject.getString("land_opentime"));
                            leasedLand.setLandTotal(jsonObject.getInt("land_sumcount"));
                            leasedLand.setLandRemainCount(jsonObject.getInt("land_remaincount"));
                            leasedLand.setLandState(jsonObject.getInt("land_state"));

                            mLeasedLandLists.add(leasedLand);
                        }

                        // An empty first page disables both gestures and shows the no-data layout;
                        // otherwise the gestures are re-enabled and both status layouts hidden,
                        // which also undoes the no-network state set by getReload.
                        if (mLeasedLandLists.size() == 0) {
                            mLvLeasedLand.setPullRefreshEnable(false);
                            mLvLeasedLand.setPullLoadEnable(false);
                            mLlNetworkError.setVisibility(View.GONE);
                            mLlNoSystemMessageData.setVisibility(View.VISIBLE);
                        } else {
                            mLvLeasedLand.setPullRefreshEnable(true);
                            mLvLeasedLand.setPullLoadEnable(true);

                            mLlNetworkError.setVisibility(View.GONE);
                            mLlNoSystemMessageData.setVisibility(View.GONE);
                        }

                        // A fresh adapter is attached on every first-page load, and
                        // getMoreLeaseLand keeps notifying whichever one is current.
                        mLeasedLandAdapter = new LeasedLandAdapter(getActivity(), mLeasedLandLists);
                        mLvLeasedLand.setAdapter(mLeasedLandAdapter);
                        mLeasedLandAdapter.notifyDataSetChanged();

                    } else if (response.getInt("state") == 0) {
                        String errCode = response.getJSONObject("rep")
                                .getString("errMsg");
                        DBLog.showToast(errCode, getActivity());
                    }
                } catch (JSONException e) {
                    // A malformed item aborts the loop, leaving only the items parsed before it in
                    // the list.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Dismissing here rather than in onSuccess also closes the dialog after a failed
                // request.
                ShowDialog.dissmiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DBLog.showToast("服务器异常", getActivity());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is reduced by one before indexing the list, so position 1 selects
        // the first item.
        LeasedLand leasedLand = mLeasedLandLists.get(position - 1);

        Bundle bundle = new Bundle();
        // Plots with an empty id do not open the detail screen; id, name and state are passed on
        // in the bundle.
        if (!StringUtils.isEmpty(leasedLand.getLandId())) {
            bundle.putString("land_id", leasedLand.getLandId());
            bundle.putString("land_name", leasedLand.getLandName());
            bundle.putInt("land_state", leasedLand.getLandState());
            ActivityUtil.next(getActivity(), LandDetailActivity.class, bundle);
        }
    }


    @Override
    public void onRefresh() {
        // A refresh repeats the full first-page load, including the connectivity check.
        getReload();

        // The header and footer spinners are stopped and the refresh time updated straight away,
        // without waiting for the request to finish.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Example: with mPageTotal 3, pages 2 and 3 are requested; once mPage reaches 3 further
        // load-more gestures only reset the spinners.
        if (mPage < mPageTotal) {
            getMoreLeaseLand();
        }

        onLoad();
    }


    private void getMoreLeaseLand() {
        // mPage is advanced before the request so the new value is sent; onFailure steps it back
        // so the same page is asked for again next time.
        mPage++;

        RequestParams params = new RequestParams();
        params.put("location", "");
        params.put("page", mPage);
        params.put("size", mSize);

        HttpUtil.get(Url.LEASE_LAND_LIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("state") == 1) {

                        JSONArray jsonArray = response.getJSONArray("rep");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            LeasedLand leasedLand = new LeasedLand();

                            leasedLand.setLandId(jsonObject.getString("land_id"));
                            leasedLand.setLandName(jsonObject.getString("land_name"));
                            leasedLand.setLandImage(jsonObject.getString("land_pic"));
                            leasedLand.setLandPlace(jsonObject.getString("land_area"));
                            leasedLand.setLandDevelopmentDate(jsonObject.getString("land_opentime"));
                            leasedLand.setLandTotal(jsonObject.getInt("land_sumcount"));
                            leasedLand.setLandRemainCount(jsonObject.getInt("land_remaincount"));
                            leasedLand.setLandState(jsonObject.getInt("land_state"));

                            mLeasedLandLists.add(leasedLand);
                        }

                        // A total that is not a multiple of the page size means a short page
                        // arrived, so loading stops: 10 items plus 7 gives 17, 17 % 10 = 7, and
                        // load-more is disabled; 20 items gives 0 and load-more stays on.
                        if (mLeasedLandLists.size() % mSize != 0) {
                            DBLog.showToast("已加载完所有数据", getActivity());
                            mLvLeasedLand.setPullLoadEnable(false);
                        } else {
                            mLvLeasedLand.setPullRefreshEnable(true);
                            mLvLeasedLand.setPullLoadEnable(true);

                            mLlNetworkError.setVisibility(View.GONE);
                            mLlNoSystemMessageData.setVisibility(View.GONE);
                        }

                        // Only the existing adapter is notified; the list object it holds is the
                        // one just appended to.
                        mLeasedLandAdapter.notifyDataSetChanged();

                    } else if (response.getInt("state") == 0) {
                        String errCode = response.getJSONObject("rep")
                                .getString("errMsg");
                        DBLog.showToast(errCode, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Only transport failures roll the page back; a state-0 response or a parse error
                // keeps the advanced page number.
                mPage--;
                DBLog.showToast("服务器异常", getActivity());
            }
        });
    }


    /**
     * Stops both spinners and stamps the header with the current time.
     */
    private void onLoad() {
        mLvLeasedLand.stopRefresh();
        mLvLeasedLand.stopLoadMore();
        mLvLeasedLand.setRefreshTime(getTime());
    }

    /**
     * Local time formatted to the minute, year first, with a fixed locale so digits do not vary
     * with the device language.
     */
    private String getTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",
                Locale.US);

        return dateFormat.format(new Date());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes a progress dialog still showing when the activity is destroyed during a request.
        ShowDialog.dissmiss();
    }
}

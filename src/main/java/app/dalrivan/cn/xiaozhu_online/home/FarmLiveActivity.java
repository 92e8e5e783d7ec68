/*
 * Lists farm videos in a grid inside a pull-to-refresh scroll view, and shows a reload panel in
 * place of the grid when there is no network. initData creates the list and calls onRefresh, which
 * is also what the pull gesture and the reload text trigger. onRefresh goes through getLiveList,
 * which checks the network and calls getFarmStyleList to fetch the first page of ten videos. Each
 * successful response clears and refills mFarmLiveLists and binds a new FarmLiveAdapter to the
 * grid. Loading more is turned off, and pausing the screen releases all video players.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.FarmLiveAdapter;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.entity.FarmLive;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.view.NoScrollGridView;
import app.dalrivan.cn.xiaozhu_online.widget.XScrollView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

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
 * 农场直播
 */
public class FarmLiveActivity extends BaseActivity implements View.OnClickListener, XScrollView.IXScrollViewListener {

    private XScrollView mLvLive;
    private ImageView mIvBack;
    private NoScrollGridView mGvFarmLive;
    private LinearLayout mLlLive;
    private LinearLayout mLlNoNetwork;
    private TextView mTvNetworkError;
    private FarmLiveAdapter mFarmLiveAdapter;
    /**
     * Shared by the response handler and the adapter; it is created in initData before the first
     * request and cleared at the start of each successful response.
     */
    private List<FarmLive> mFarmLiveLists;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_farm_live);
    }

    @Override
    public void initUI() {

        setCenterTitle(getString(R.string.text_farm_video));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mLvLive = (XScrollView) findViewById(R.id.lv_live);
        // Only pull-to-refresh is enabled; with load-more and auto-load off, onLoadMore does
        // nothing beyond stopping the indicators.
        mLvLive.setPullRefreshEnable(true);
        mLvLive.setPullLoadEnable(false);
        mLvLive.setAutoLoadEnable(false);
        mLvLive.setRefreshTime(getTime());

        mLlNoNetwork = (LinearLayout) findViewById(R.id.ll_no_network);
        mTvNetworkError = (TextView) findViewById(R.id.tv_text_reload);

        // The grid lives in this separately inflated view, which setView places inside the scroll
        // view, so mLlLive and mGvFarmLive are found in content rather than in the activity
        // layout.
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.layout_live, null);
        if (content != null) {
            // Keeps the scroll view and the grid from taking focus.
            mLvLive.setFocusable(false);
            mLvLive.setFocusableInTouchMode(false);
            mLlLive = (LinearLayout) content.findViewById(R.id.ll_live);
            mGvFarmLive = (NoScrollGridView) content.findViewById(R.id.gv_farm_live);
            mGvFarmLive.setFocusable(false);
        }
        mLvLive.setView(content);
    }

    /**
     * The list must exist before onRefresh, because the response handler clears and fills it.
     */
    @Override
    public void initData() {
        //初始化直播到list集合
        mFarmLiveLists = new ArrayList<>();

        //获取产地直播列表
        onRefresh();

    }

    /**
     * 获取农场直播列表
     */
    private void getLiveList() {

        //获取网络状态
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            // Offline, both the scroll view and the grid are hidden and the no-network panel is
            // shown; its reload text calls onRefresh again.
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            mLvLive.setVisibility(View.GONE);
            mLlLive.setVisibility(View.GONE);
            mLlNoNetwork.setVisibility(View.VISIBLE);
        } else {
            mLvLive.setVisibility(View.VISIBLE);
            mLlLive.setVisibility(View.VISIBLE);
            mLlNoNetwork.setVisibility(View.GONE);
            //获取产地直播列表
            getFarmStyleList();
        }
    }

    private void getFarmStyleList() {
        //弹出对话框
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);

        RequestParams params = new RequestParams();
        // Only page 1 with ten items is requested, and nothing asks for later pages.
        params.put("page", 1); // 页码
        params.put("size", 10); // 每页条数

        HttpUtil.get(Url.VIDEO_LIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("state") == 1) {
                        //清除集合数据
                        mFarmLiveLists.clear();
                        // A missing key throws JSONException and stops the loop, so the list keeps
                        // the items parsed so far and no adapter is set.
                        JSONArray jsonArrayFarmStyle = response.getJSONArray("rep");
                        for (int i = 0; i < jsonArrayFarmStyle.length(); i++) {
                            JSONObject jsonObjectList = jsonArrayFarmStyle.getJSONObject(i);
                            FarmLive farmLive = new FarmLive();
                            farmLive.setFarmLiveId(jsonObjectList.getString("affix_id"));
                            farmLive.setFarmLiveName(jsonObjectList.getString("affix_name"));
                            farmLive.setFarmLiveUrl(jsonObjectList.getString("affix_filename"));
                            farmLive.setFarmLiveImage(jsonObjectList.getString("affix_filethumb"));
                            farmLive.setVideo_duration(jsonObjectList.getString("video_duration"));
                            farmLive.setAffix_addtime(jsonObjectList.getString("affix_addtime"));
                            mFarmLiveLists.add(farmLive);
                        }
                        // A new adapter is built only when items came back.
                        if (mFarmLiveLists.size() != 0) {
                            mFarmLiveAdapter = new FarmLiveAdapter(getActivity(), mFarmLiveLists);
                            mGvFarmLive.setAdapter(mFarmLiveAdapter);
                            mFarmLiveAdapter.notifyDataSetChanged();
                        }
                    } else if (response.getInt("state") == 0) {
                        JSONObject jsonObject = response.getJSONObject("rep");
                        String errCode = jsonObject.getString("errMsg");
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
                // Every transport or HTTP failure is reported as a server error.
                DBLog.showToast("服务器异常", getActivity());
            }
        });
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mLvLive.setIXScrollViewListener(this);
        mTvNetworkError.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击重新加载
            case R.id.tv_text_reload:
                onRefresh();
                break;
            //返回
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The pull indicator is stopped right after the request is sent rather than when the
        // response arrives; the loading dialog covers the wait.
        getLiveList();
        //停止刷新
        onLoad();
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        //停止刷新
        onLoad();
    }


    /**
     * Stops both indicators and stamps the refresh label with the current time.
     */
    private void onLoad() {
        mLvLive.stopRefresh();
        mLvLive.stopLoadMore();
        mLvLive.setRefreshTime(getTime());
    }

    private String getTime() {
        // Locale.US keeps the digits ASCII whatever the device locale is, and the pattern always
        // yields 16 characters.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return format.format(new Date());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing video when the screen is paused.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog left open by a request that has not finished.
        ShowDialog.dissmiss();
    }
}

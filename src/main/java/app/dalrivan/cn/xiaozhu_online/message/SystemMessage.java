/*
 * Shows the signed-in user's new-message list in a pull-to-refresh list and opens a message's link
 * in a detail screen when it is tapped. Loading starts in initData and again on pull-to-refresh or
 * a tap on the reload text, and each path goes through getReloadMessage. That method checks
 * connectivity before getSystemMessage sends the request. A successful response refills
 * mMessageLists, binds a new adapter to it and picks between the list, empty and network-error
 * layouts. onItemClick reads the same list, so taps index into whatever the last successful load
 * produced.
 */
package app.dalrivan.cn.xiaozhu_online.message;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.SystemMessageAdapter;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.entity.Message;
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
 * 新消息列表：获取用户的新消息列表
 */
public class SystemMessage extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, XListView.IXListViewListener {

    private XListView mLvSystemMessage; // 系统消息
    private ImageView ivBack;
    private SystemMessageAdapter mSystemMessageAdapter;

    /**
     * Filled only by a state-1 response and cleared before each refill, so rows never pile up
     * across reloads.
     */
    private List<Message> mMessageLists; // 消息列表
    private LinearLayout mLlNetworkError; // 网络断开提示
    private TextView mTvNetworkError; // 点击加载
    private LinearLayout mLlNoSystemMessageData; // 暂无新消息

    @Override
    public void setContent() {
        setContentView(R.layout.activity_system_message);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_new_message));
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);

        mLvSystemMessage = (XListView) findViewById(R.id.lv_system_message);
        mLvSystemMessage.setPullRefreshEnable(true);
        // With load-more and auto-load off, the list holds a single page, and onLoadMore only
        // resets the indicators.
        mLvSystemMessage.setPullLoadEnable(false);
        mLvSystemMessage.setAutoLoadEnable(false);
        mLvSystemMessage.setRefreshTime(getTime());

        mLlNetworkError = (LinearLayout) findViewById(R.id.ll_network_error);
        mTvNetworkError = (TextView) findViewById(R.id.tv_text_reload);

        mLlNoSystemMessageData = (LinearLayout) findViewById(R.id.ll_no_system_message);
    }

    @Override
    public void initData() {
        // The list must exist before the first request, because the response handler clears and
        // fills it and onItemClick reads it; getReloadMessage also needs the views found in
        // initUI.
        mMessageLists = new ArrayList<>();
        getReloadMessage();
    }

    /**
     * When offline, no request is sent: pull-to-refresh is turned off and the error layout is
     * shown, and its reload text calls back here. The no-data layout is left as it was.
     */
    private void getReloadMessage() {
        if (HttpUtil.isNetworkAvailable(getActivity())) {
            getSystemMessage();
        } else {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            mLvSystemMessage.setPullRefreshEnable(false);
            mLlNetworkError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
        mLvSystemMessage.setXListViewListener(this);
        mLvSystemMessage.setOnItemClickListener(this);
        mTvNetworkError.setOnClickListener(this);
    }

    private void getSystemMessage() {
        // A blocking dialog; onFinish closes it after either success or failure.
        ShowDialog.showDialog(this.getActivity(), "加载中...", false, null);

        RequestParams params = new RequestParams();
        params.put("token", MyApplication.getInstance().UserInfo.getToken());
        params.put("message_type", 1);
        HttpUtil.get(Url.MESSAGE_LIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    // Only states 1 and 0 are handled, and any other value leaves the list and
                    // layouts unchanged with no message.
                    if (state == 1) {
                        // 用户的新消息列表
                        mMessageLists.clear();
                        JSONArray jsonArray = response.getJSONArray("rep");
                        // A missing or mistyped key throws JSONException. That skips the rest of
                        // this block, including the empty-state and adapter updates below; the
                        // catch only tells a list already shown that its rows changed.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Message message = new Message();
                            message.setMessageId(jsonObject.getString("message_id"));
                            message.setMessageSendId(jsonObject.getInt("from_userid"));
                            message.setMessageTitle(jsonObject.getString("message_title"));
                            message.setMessageDescription(jsonObject.getString("message_desc"));
                            message.setMessageImage(jsonObject.getString("message_picture"));
                            message.setMessageUrl(jsonObject.getString("message_url"));
                            message.setMessageType(jsonObject.getString("message_mode"));
                            message.setMessageTime(jsonObject.getString("create_time"));
                            mMessageLists.add(message);
                        }

                        // An empty result hides pull-to-refresh and shows the no-data layout. Either
                        // result also hides the network-error layout left by an earlier offline
                        // attempt.
                        if (mMessageLists.size() == 0) {
                            mLvSystemMessage.setPullRefreshEnable(false);
                            mLlNetworkError.setVisibility(View.GONE);
                            mLlNoSystemMessageData.setVisibility(View.VISIBLE);
                        } else {
                            mLvSystemMessage.setPullRefreshEnable(true);
                            mLlNetworkError.setVisibility(View.GONE);
                            mLlNoSystemMessageData.setVisibility(View.GONE);
                        }

                        // A new adapter is built on every successful load, and each one wraps the
                        // same list object.
                        mSystemMessageAdapter = new SystemMessageAdapter(getActivity(), mMessageLists);
                        mLvSystemMessage.setAdapter(mSystemMessageAdapter);
                        mSystemMessageAdapter.notifyDataSetChanged();
                    } else if (state == 0) {
                        JSONObject rep = response.getJSONObject("rep");
                        String errCode = rep.getString("errMsg");
                        DBLog.showToast(errCode, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The adapter is still null if no load has succeeded yet, so nothing is
                    // refreshed in that case.
                    if (mSystemMessageAdapter != null) {
                        mSystemMessageAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinish() {
                ShowDialog.dissmiss();
            }

            // Every transport failure shows the no-network toast, but unlike the offline path it
            // neither shows the error layout nor changes pull-to-refresh.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_text_reload:
                getReloadMessage();
                break;
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    /**
     * 进入消息详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted down by one before indexing the list, so position 1 opens the
        // first message. A message with an empty URL does nothing when tapped.
        Message message = mMessageLists.get(position - 1);
        Bundle bundle = new Bundle();
        if (!StringUtils.isEmpty(message.getMessageUrl())) {
            bundle.putString("message_url", message.getMessageUrl());
            ActivityUtil.next(getActivity(), MessageDetailActivity.class, bundle);
        }
    }

    @Override
    public void onRefresh() {
        // getReloadMessage only starts an asynchronous request, so onLoad stops the refresh
        // indicator and stamps the time before the response arrives.
        getReloadMessage();
        this.onLoad();
    }

    @Override
    public void onLoadMore() {
        this.onLoad();
    }

    private void onLoad() {
        mLvSystemMessage.stopRefresh();
        mLvSystemMessage.stopLoadMore();
        mLvSystemMessage.setRefreshTime(getTime());
    }

    private String getTime() {
        // A new formatter is made on each call, and its minute-precision year-month-day
        // hour:minute string is shown as the last refresh time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return format.format(new Date());
    }
}

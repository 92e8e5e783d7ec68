/*
 * Shows the message tab: a pull-to-refresh scroll view whose content holds a summary row for the
 * latest system message and a list of system messages. A refresh checks connectivity and login,
 * then sends a statistics POST and a list GET. Their callbacks fill the summary row, the unread
 * marker and mMessageLists, which the list adapter is built on. The hooks rely on each other's
 * fields: initUI needs mView from setContent, initData needs the list view from initUI, and
 * initEvent needs the views found there. A static broadcast helper lets other code force a reload,
 * and the receiver is unregistered in onDestroy.
 */
package app.dalrivan.cn.xiaozhu_online.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.MessageAdapter;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseFragment;
import app.dalrivan.cn.xiaozhu_online.base.BaseReceiveBroadCast;
import app.dalrivan.cn.xiaozhu_online.entity.Message;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.utils.Utils;
import app.dalrivan.cn.xiaozhu_online.view.NoScrollListView;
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
 * 介绍:消息页面
 */
@SuppressLint("ValidFragment")
public class MessageActivity extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,XScrollView.IXScrollViewListener {

    //下拉刷新
    private XScrollView mLvMessage;
    //系统消息
    private LinearLayout mLlSystemMessage;
    //系统消息时间
    private TextView mTvSystemTime;
    //系统消息内容
    private TextView mTvSystemTitle;
    //系统消息未读
    private ImageView mIvRemind;
    //没有数据页面
    private LinearLayout mLlNoSystemMessageData;
    //没有网络页面
    private LinearLayout mLlNoNetwork;
    //消息列表
    private NoScrollListView mLvMessageList;
    //发布消息包装布局
    private LinearLayout mLlMessageAll;
    //消息列表
    private List<Message> mMessageLists;
    //消息列表适配器
    private MessageAdapter mMessageAdapter;
    //广播接收器
    private ReceiveBroadCast mReceiveBroadCast;
    //重新加载
    private TextView mTvNetworkError;

    /**
     * The host application, activity and context go straight to BaseFragment; lint's ValidFragment
     * check is suppressed on the class because of this non-default constructor.
     */
    public MessageActivity(MyApplication mApplication, Activity activity, Context context) {
        super(mApplication, activity, context);
    }

    @Override
    public void setContent() {
        // Inflated with no parent, so mView holds the whole page; initUI looks up every outer view
        // through it, so it must be set first.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_message, null);
        // Keeps the soft keyboard hidden whenever the host window gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.bottom_navigation_bar_message));
        mLvMessage = (XScrollView) mView.findViewById(R.id.lv_message);
        // Only pull-down refresh is enabled, with load-more and auto-load off, so the list is
        // always reloaded whole through onRefresh.
        mLvMessage.setPullRefreshEnable(true);
        mLvMessage.setPullLoadEnable(false);
        mLvMessage.setAutoLoadEnable(false);
        // Seeds the header's last-refresh label with the current minute before any request has
        // run.
        mLvMessage.setRefreshTime(getTime());
        mLlNoNetwork = (LinearLayout) mView.findViewById(R.id.ll_no_network);
        mLlNoSystemMessageData = (LinearLayout) mView.findViewById(R.id.ll_no_system_message);
        mTvNetworkError = (TextView) mView.findViewById(R.id.tv_text_reload);
        // The summary row and message list live in a separately inflated layout that is handed to
        // the scroll view as its content.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_activity_message, null);
        if (contentView != null) {
            //取消默认焦点
            mLvMessage.setFocusable(false);
            mLvMessage.setFocusableInTouchMode(false);
            mLlMessageAll = (LinearLayout) contentView.findViewById(R.id.ll_message_all);
            mLlSystemMessage = (LinearLayout) contentView.findViewById(R.id.ll_system_message);
            mTvSystemTitle = (TextView) contentView.findViewById(R.id.tv_newest_system_message);
            mTvSystemTime = (TextView) contentView.findViewById(R.id.tv_newest_system_message_time);
            mIvRemind = (ImageView) contentView.findViewById(R.id.iv_remind);
            mLvMessageList = (NoScrollListView) contentView.findViewById(R.id.lv_release_message);
            mLvMessageList.setFocusable(false);
        }
        mLvMessage.setView(contentView);
    }


    @Override
    public void initData() {
        //接收信息
        messageReceive();
        //信息列表
        mMessageLists = new ArrayList<>();
        //信息列表填充
        mMessageAdapter = new MessageAdapter(getActivity(), mMessageLists);
        // The list and adapter must exist before the onRefresh call below, because the offline and
        // logged-out branches of getReloadMessage clear the list and notify the adapter.
        mLvMessageList.setAdapter(mMessageAdapter);
        //刷新
        onRefresh();
    }


    /**
     * 消息接受器
     */
    private void messageReceive() {
        // Registered here and unregistered in onDestroy; it listens for the same action that
        // messageRefresh broadcasts, so any code holding a Context can force this page to reload.
        mReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BaseReceiveBroadCast.MessageActivity);
        getActivity().registerReceiver(mReceiveBroadCast, mFilter);
    }

    /**
     * 获取消息内容
     */
    private void getReloadMessage() {
        // Three outcomes: offline empties the list and shows only the no-network panel; online and
        // logged in hides that panel and sends both requests; online but logged out empties the
        // list and hides the panel, leaving the visibility of the list and of the empty-data panel
        // as it was.
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            //清空数据
            mMessageLists.clear();
            mMessageAdapter.notifyDataSetChanged();
            // Row height is recalculated after every change to the list's contents, here for zero
            // rows, because the list sits inside the scroll view's content.
            StringUtils.setListViewHeightBasedOnChildren(mLvMessageList);
            //隐藏列表
            mLvMessageList.setVisibility(View.GONE);
            mLlNoSystemMessageData.setVisibility(View.GONE);
            //显示无网页面
            mLlNoNetwork.setVisibility(View.VISIBLE);
            // Pull refresh stays enabled, so the user can retry from this state by pulling down as
            // well as through the reload text.
            mLvMessage.setPullRefreshEnable(true);
        } else {
            if (isLoginState()) {
                mLlNoNetwork.setVisibility(View.GONE);
                mLvMessage.setPullRefreshEnable(true);
                // The two requests are independent: the statistics call fills the summary row and
                // unread marker, and the list call refills mMessageLists.
                getMessageStatistics();
                getMessageList();
            } else {
                //清空数据
                mMessageLists.clear();
                mMessageAdapter.notifyDataSetChanged();
                StringUtils.setListViewHeightBasedOnChildren(mLvMessageList);
                //隐藏无网页面
                mLlNoNetwork.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initEvent() {
        mLlSystemMessage.setOnClickListener(this);
        // The fragment itself is the pull listener, the item listener and the click listener for
        // both the summary row and the reload text.
        mLvMessage.setIXScrollViewListener(this);
        mLvMessageList.setOnItemClickListener(this);
        mTvNetworkError.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The reload text on the no-network panel reruns the full connectivity and login
            // check.
            case R.id.tv_text_reload:
                onRefresh();
                break;
            case R.id.ll_system_message:
                // Opens the SystemMessage screen through the base-class helper, which takes the
                // target class.
                isLoginAutomaticJump(SystemMessage.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * 消息统计
     */
    private void getMessageStatistics() {
        RequestParams params = new RequestParams();
        // The token comes from the application's current user; this method is reached only from
        // the logged-in branch of getReloadMessage.
        params.put("token", MyApplication.getInstance().UserInfo.getToken());
        HttpUtil.post(Url.SYSTEM_MESSAGE_COUNT, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A state of 1 means success, with data under rep.sysmessage. A state of 0
                    // carries rep.errMsg, which is shown as a toast. Any other state leaves the
                    // views unchanged.
                    if (response.getInt("state") == 1) {
                        JSONObject jsonObjectSystemMessage = response.getJSONObject("rep").getJSONObject("sysmessage");
                        if (!StringUtils.isEmpty(jsonObjectSystemMessage.getString("lastmsg_title"))) {
                            mTvSystemTitle.setText(jsonObjectSystemMessage.getString("lastmsg_title"));
                        } else {
                            mTvSystemTitle.setText("无记录");
                        }
                        // The time arrives as a string: "0" clears the label, and any other value
                        // is formatted by Utils.timeConversions.
                        if (!jsonObjectSystemMessage.getString("lastmsg_time").equals("0")) {
                            mTvSystemTime.setText(Utils.timeConversions(jsonObjectSystemMessage.getString("lastmsg_time")));
                        } else {
                            mTvSystemTime.setText("");
                        }
                        // A count of 0 hides the unread marker, and any other value, for example
                        // 3, shows it. If this field is missing, JSONException skips the rest,
                        // leaving the title and time already set but the marker as it was.
                        int messageCount = jsonObjectSystemMessage.getInt("count");
                        mLvMessage.setPullRefreshEnable(true);

                        if (messageCount == 0) {
                            mIvRemind.setVisibility(View.GONE);
                        } else {
                            mIvRemind.setVisibility(View.VISIBLE);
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
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    /**
     * 获取系统消息
     */
    private void getMessageList() {
        RequestParams params = new RequestParams();
        params.put("token", MyApplication.getInstance().UserInfo.getToken());
        // message_type 2 selects the system message list; this request uses GET while the
        // statistics call uses POST.
        params.put("message_type", 2);//系统信息列表
        HttpUtil.get(Url.MESSAGE_LIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("state") == 1) {
                        // The list is cleared only after state 1, so a failed response or any
                        // other state keeps the previous rows on screen.
                        mMessageLists.clear();
                        JSONArray jsonArray = response.getJSONArray("rep");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Message mMessage = new Message();
                            mMessage.setMessageId(jsonObject.getString("message_id"));//消息id
                            // from_userid is read with getInt, so a non-numeric value throws
                            // JSONException mid-loop; the catch then redraws with whatever rows
                            // were added before it.
                            mMessage.setMessageSendId(jsonObject.getInt("from_userid"));//消息发送方id
                            mMessage.setMessageTitle(jsonObject.getString("message_title"));//消息标题
                            mMessage.setMessageDescription(jsonObject.getString("message_desc"));//消息内容
                            mMessage.setMessageImage(jsonObject.getString("message_picture"));//消息图片
                            mMessage.setMessageUrl(jsonObject.getString("message_url"));//跳转链接地址
                            mMessage.setMessageType(jsonObject.getString("message_mode"));//消息类型
                            mMessage.setMessageTime(jsonObject.getString("create_time"));//消息时间
                            mMessageLists.add(mMessage);

                        }
                        // Zero rows show the empty-data panel instead of the list; one or more
                        // rows show the list and hide the panel.
                        if (mMessageLists.size() == 0) {
                            mLvMessageList.setVisibility(View.GONE);
                            mLlNoSystemMessageData.setVisibility(View.VISIBLE);
                        } else {
                            mLvMessageList.setVisibility(View.VISIBLE);
                            mLlNoSystemMessageData.setVisibility(View.GONE);
                        }
                        // A new adapter over the same mMessageLists is set on each success and
                        // replaces the field, so later clears in getReloadMessage notify this
                        // newest adapter.
                        mMessageAdapter = new MessageAdapter(getActivity(), mMessageLists);
                        mLvMessageList.setAdapter(mMessageAdapter);
                        mMessageAdapter.notifyDataSetChanged();
                        StringUtils.setListViewHeightBasedOnChildren(mLvMessageList);
                    } else if (response.getInt("state") == 0) {
                        String errCode = response.getJSONObject("rep").getString("errMsg");
                        DBLog.showToast(errCode, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mMessageAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

        });
    }

    @Override
    public void onRefresh() {
        // onLoad runs straight after the requests are issued, not from their callbacks.
        getReloadMessage();
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // Load-more is disabled in initUI; if this is called anyway, it only closes the indicators
        // and updates the time.
        onLoad();
    }

    private void onLoad() {
        // Closes both the refresh and the load-more indicators, then records the current minute as
        // the last refresh time.
        mLvMessage.stopRefresh();
        mLvMessage.stopLoadMore();
        mLvMessage.setRefreshTime(getTime());
    }

    private String getTime() {
        // Minute precision; Locale.US keeps the digits and separators the same whatever the device
        // language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return dateFormat.format(new Date());
    }

    /**
     * 系统消息状态改变
     */
    public static void messageRefresh(Context mContext) {
        // Static, so other screens can trigger a reload without holding a reference to this
        // fragment; only a registered ReceiveBroadCast acts on the broadcast.
        Intent mIntent = new Intent();
        mIntent.setAction(BaseReceiveBroadCast.MessageActivity);
        mContext.sendBroadcast(mIntent);
    }


    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast runs the same path as a pull-down refresh, including the
            // offline and logged-out branches.
            onRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in messageReceive and passes the same instance
        // created there.
        getActivity().unregisterReceiver(mReceiveBroadCast);
    }

}

/*
 * Loads a message's page into the inherited progress web view. When the device is offline it only
 * shows a toast, and the page stays blank.
 */
package app.dalrivan.cn.xiaozhu_online.message;

import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.mine.WebsiteActivity;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;

/**
 * 消息详情: the website page, showing the message's own URL (extra "message_url").
 */
public class MessageDetailActivity extends WebsiteActivity {

    @Override
    public void initData() {
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
        } else {
            mProgressWebView.loadUrl(getIntent().getStringExtra("message_url"));
        }
    }
}

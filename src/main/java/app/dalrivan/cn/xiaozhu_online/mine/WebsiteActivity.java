/*
 * Shows a fixed web page in a ProgressWebView, reusing the message-detail layout. The page is
 * loaded once in initData and only if the network is available; otherwise a toast is shown. The
 * back icon closes the screen with a slide.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.view.View;
import android.widget.ImageView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.view.ProgressWebView;

public class WebsiteActivity extends BaseActivity implements View.OnClickListener{

    private ImageView ivBack;
    protected ProgressWebView mProgressWebView;

    @Override
    public void setContent() {
        // Reuses the message-detail layout, which holds the web_view_xzzx view found in initUI.
        setContentView(R.layout.activity_message_list_detail);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.app_name));
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        mProgressWebView = (ProgressWebView) findViewById(R.id.web_view_xzzx);
    }

    @Override
    public void initData() {
        // Network is checked only once, when the screen opens. If it is offline, the view stays
        // empty until the screen is reopened.
        if (!HttpUtil.isNetworkAvailable(getActivity())){
            DBLog.showToast("当前无网络连接，请检查网络设置",getActivity());
        }else{
            mProgressWebView.loadUrl("http://www.farmapp.example/m.index.html");
        }
    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Only calls the base class.
        super.onDestroy();
    }
}

package app.dalrivan.cn.xiaozhu_online.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;

/**
 * The load-more footer shared by XListView and XScrollView: "加载更多", "正在加载..." while
 * loading, and no height at all while loading more is off.
 */
public class XListViewFooter extends LinearLayout {

    private TextView mHint;
    private boolean mLoading;

    public XListViewFooter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this);
        mHint = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
        mHint.setText(loading ? "正在加载..." : "加载更多");
    }

    public void show(boolean show) {
        mHint.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}

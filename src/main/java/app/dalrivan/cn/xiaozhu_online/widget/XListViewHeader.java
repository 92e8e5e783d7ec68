package app.dalrivan.cn.xiaozhu_online.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;

/**
 * The pull header shared by XListView and XScrollView. It is as tall as the user has pulled it;
 * released past its full height it turns to refreshing and stays open until stopRefresh.
 */
public class XListViewHeader extends LinearLayout {

    private View mContainer; // 随下拉变高的部分
    private TextView mHint; // 下拉刷新 / 松开刷新 / 正在刷新...
    private TextView mTime; // 上次刷新时间
    private int mHeight; // 完全拉开的高度
    private boolean mRefreshing;

    public XListViewHeader(Context context) {
        super(context);
        mContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
        addView(mContainer);
        mHint = (TextView) findViewById(R.id.xlistview_header_hint_textview);
        mTime = (TextView) findViewById(R.id.xlistview_header_time);
        mHeight = findViewById(R.id.xlistview_header_content).getLayoutParams().height;
    }

    public int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }

    /**
     * Opens the header to the given height (never below 0); while not refreshing the hint tells
     * whether letting go now would refresh.
     */
    public void setVisibleHeight(int height) {
        mContainer.getLayoutParams().height = Math.max(height, 0);
        mContainer.requestLayout();
        if (!mRefreshing) {
            mHint.setText(height > mHeight ? "松开刷新" : "下拉刷新");
        }
    }

    /**
     * The finger is lifted: returns true when this starts a refresh. A refreshing header stays
     * open at its full height, any other closes.
     */
    public boolean release() {
        boolean start = !mRefreshing && getVisibleHeight() > mHeight;
        if (start) {
            mRefreshing = true;
            mHint.setText("正在刷新...");
        }
        setVisibleHeight(mRefreshing && getVisibleHeight() > 0 ? mHeight : 0);
        return start;
    }

    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            setVisibleHeight(0);
        }
    }

    public void setRefreshTime(String time) {
        mTime.setText("上次更新：" + time);
    }
}

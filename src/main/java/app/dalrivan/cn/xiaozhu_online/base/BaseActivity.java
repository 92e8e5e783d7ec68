/*
 * Gives every screen one startup order and keeps it registered with AppManager while it is alive.
 * onCreate records the screen size in pixels, adds the activity to AppManager's live list, then
 * calls the four abstract hooks. onDestroy removes it again, so AppManager.finishAllActivity only
 * reaches screens that have not been destroyed.
 */
package app.dalrivan.cn.xiaozhu_online.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.AppManager;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;

/**
 * Every screen: AppManager knows it while it lives; onCreate runs setContent, initUI, initData and
 * initEvent in that order.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * 屏幕宽高(px)
     */
    protected int width, height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        // Registered before the hooks run, so a screen is already known to AppManager even if its
        // own setup calls finish.
        AppManager.getAppManager().addActivity(this);
        // setContent has to call setContentView, since initUI and setCenterTitle look their views
        // up in that layout.
        setContent();
        initUI();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // Without this removal the live list would keep destroyed screens and finish them again
        // later.
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 引入界面
     */
    public abstract void setContent();

    /**
     * 初始化控件
     */
    public abstract void initUI();

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化监听事件
     */
    public abstract void initEvent();

    /**
     * Lets anonymous listeners and adapters name the activity without writing Outer.this.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * 设置标题栏文字
     */
    public void setCenterTitle(String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
    }

    /**
     * True when a user is logged in.
     */
    public boolean isLoginState() {
        return MyApplication.getInstance().UserInfo != null;
    }
}

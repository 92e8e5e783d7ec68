package app.dalrivan.cn.xiaozhu_online.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.mine.LoginActivity;

/**
 * Every tab of the main screen: when its view is made, setContent (which fills mView), initUI,
 * initData and initEvent run in that order, and mView is the fragment's view.
 */
public abstract class BaseFragment extends Fragment {

    protected View mView;

    public BaseFragment(MyApplication app, Activity activity, Context context) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContent();
        initUI();
        initData();
        initEvent();
        return mView;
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
     * 设置标题栏文字
     */
    public void setCenterTitle(String title) {
        ((TextView) mView.findViewById(R.id.tv_title)).setText(title);
    }

    /**
     * True when a user is logged in.
     */
    public boolean isLoginState() {
        return MyApplication.getInstance().UserInfo != null;
    }

    public boolean isLoginAutomaticJump(Class<?> cls) {
        return isLoginAutomaticJump(cls, null);
    }

    /**
     * Logged in: opens cls (when given) and answers true. Logged out: opens the login screen and
     * answers false.
     */
    public boolean isLoginAutomaticJump(Class<?> cls, Bundle extras) {
        if (!isLoginState()) {
            ActivityUtil.next(getActivity(), LoginActivity.class);
            return false;
        }
        if (cls != null) {
            ActivityUtil.next(getActivity(), cls, extras);
        }
        return true;
    }
}

/*
 * Hosts the bottom tab bar and swaps three page fragments in the R.id.content container. initUI
 * adds the home fragment and records it in mContent. Each tab click creates its fragment on first
 * use and passes it to switchContent, which hides mContent and then adds or shows the target. The
 * tab for the visible page is the disabled one, so enabled state also marks the selection. The
 * back key asks for a second press within 2.5 seconds before closing every activity through
 * AppManager.
 */
package app.dalrivan.cn.xiaozhu_online;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.app.AppManager;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.home.HomeActivity;
import app.dalrivan.cn.xiaozhu_online.message.MessageActivity;
import app.dalrivan.cn.xiaozhu_online.mine.MineActivity;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;

/**
 * App主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvHome,//首页
            tvMessage,//消息
            tvMine;//我的

    private HomeActivity homeActivity;//首页模块
    private MessageActivity messageActivity;//消息模块
    private MineActivity mineActivity;//我的模块

    /**
     * The fragment now visible in R.id.content; switchContent hides it before showing another, so
     * it must be set once initUI has run.
     */
    private Fragment mContent;
    private MyApplication myApplication;

    /**
     * 退出时的时间
     */
    private long mExitTime;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_main);
        //始终隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void initUI() {
        tvHome = (TextView) findViewById(R.id.tv_home);
        tvMessage = (TextView) findViewById(R.id.tv_message);
        tvMine = (TextView) findViewById(R.id.tv_mine);

        // Built with getApplication() directly rather than myApplication, so this step does not
        // rely on initData having run.
        homeActivity = new HomeActivity((MyApplication) getApplication(), this, this);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content, homeActivity);
        mContent = homeActivity;
        fragmentTransaction.commit();
    }

    @Override
    public void initData() {
        myApplication = (MyApplication) getApplication();
    }

    @Override
    public void initEvent() {
        tvHome.setOnClickListener(this);
        tvMessage.setOnClickListener(this);
        tvMine.setOnClickListener(this);
        // Home starts as the current tab; disabled views take no clicks, so the visible tab cannot
        // be chosen again.
        tvHome.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_home://首页
                tvHome.setEnabled(false);
                tvMessage.setEnabled(true);
                tvMine.setEnabled(true);
                // Fragments are created only on first selection and kept in their fields, so later
                // clicks reuse the same instance and its state.
                if (homeActivity == null) {
                    homeActivity = new HomeActivity(myApplication, this, this);
                }
                switchContent(homeActivity);
                break;
            case R.id.tv_message://消息
                tvHome.setEnabled(true);
                tvMessage.setEnabled(false);
                tvMine.setEnabled(true);
                if (messageActivity == null) {
                    messageActivity = new MessageActivity(myApplication, this, this);
                }
                switchContent(messageActivity);
                break;
            case R.id.tv_mine://我的
                tvHome.setEnabled(true);
                tvMessage.setEnabled(true);
                tvMine.setEnabled(false);
                if (mineActivity == null) {
                    mineActivity = new MineActivity(myApplication, this, this);
                }
                switchContent(mineActivity);
                break;
            default:
                break;
        }
    }

    /**
     * 切换Fragment
     *
     * @param to 要显示的Fragment
     */
    public void switchContent(Fragment to) {
        // Choosing the page already shown does nothing. Otherwise the old page is hidden, not
        // removed, so it keeps its views; a target is added once and only shown after that.
        if (mContent != to) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(mContent).add(R.id.content, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(mContent).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            mContent = to;
        }
    }

    /**
     * 两次退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first press always shows the hint. Example: two
            // presses 2000 ms apart close the app; two presses 3000 ms apart show the hint again
            // and restart the 2500 ms window.
            if ((System.currentTimeMillis() - mExitTime) > 2500) {
                DBLog.showToast("再按一次退出程序", MainActivity.this);
                mExitTime = System.currentTimeMillis();
            } else {
                AppManager.getAppManager().finishAllActivity();
                return super.onKeyDown(keyCode, event);
            }
            // The press is consumed without calling super, so the first press does not close this
            // screen.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}

/*
 * Shows a splash screen that moves an image along a cubic Bézier curve from the top-left corner to
 * the centre, then opens the next screen after a fixed delay. initData starts the animation setup,
 * opens the preferences and database helpers, and posts a delayed message whose code picks the
 * target: the guide on first launch, the main screen after that. mHandler turns that message into
 * goGuide or goHome, and each of these finishes this screen. The animation runs 3500 ms and the
 * message fires at 3700 ms, so the image comes to rest just before the switch.
 */
package app.dalrivan.cn.xiaozhu_online;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.base.BaseSharedPreferences;
import app.dalrivan.cn.xiaozhu_online.db.DataHelper;

/**
 * App启动界面
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * 跳转页面的标识码
     */
    private static final int GO_HOME = 1000;
    /**
     * GO_HOME and GO_GUIDE serve only as message codes between initData and mHandler; their values
     * just need to differ.
     */
    private static final int GO_GUIDE = 1001;

    /**
     * 延时3.7秒
     */
    private static final int TIME = 3700;

    private BaseSharedPreferences mBaseSharedPreferences;
    private DataHelper mDataHelper;

    private ImageView welcome_image;
    private boolean isFirstIn;

    private ValueAnimator valueAnimator;

    /**
     * Created on the thread that builds this activity, so goHome and goGuide run and start
     * activities on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setContent() {
        setContentView(R.layout.activity_welcome);
    }

    @Override
    public void initUI() {
        welcome_image = (ImageView) findViewById(R.id.welcome_image);
    }

    @Override
    public void initData() {
        // Reads welcome_image, so initUI must already have found it.
        initValueAnimator();
        //实例化SharedPreferences和SQLite数据库
        mBaseSharedPreferences = new BaseSharedPreferences(getActivity(),
                BaseSharedPreferences.UserLogin);
        mDataHelper = new DataHelper(getActivity());
        SharedPreferences sf = getSharedPreferences("first", Context.MODE_PRIVATE);
        // The key is absent on a first launch, so the default true sends the user to the guide.
        isFirstIn = sf.getBoolean("isFirstIn", true);
        if (!isFirstIn) {
            mHandler.sendEmptyMessageDelayed(GO_HOME, TIME);
        } else {
            mHandler.sendEmptyMessageDelayed(GO_GUIDE, TIME);
            // The flag is cleared as soon as the guide is scheduled, so the guide appears on no
            // later launch, even if this screen is left before the delay ends.
            SharedPreferences.Editor editor = sf.edit();
            editor.putBoolean("isFirstIn", false);
            editor.commit();
        }
    }

    @Override
    public void initEvent() {
    }

    @Override
    protected void onDestroy() {
        // Leaving this screen before the delay ends opens no next screen.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void goHome() {
        mBaseSharedPreferences = new BaseSharedPreferences(getActivity(),
                BaseSharedPreferences.UserLogin);
        // A session is restored only when the saved login flag is true; the stored user id is
        // looked up through mDataHelper and placed in MyApplication.UserInfo for the rest of the
        // app.
        if (mBaseSharedPreferences.mSharedPreferences
                .getBoolean(BaseSharedPreferences.ISLOGIN, false)) {
            MyApplication.getInstance().UserInfo =
                    mDataHelper.GetUser(mBaseSharedPreferences.mSharedPreferences.getString(BaseSharedPreferences.USERID, null));
        }
        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
        // Finishing keeps the back key from returning to the splash screen.
        finish();
    }

    private void goGuide() {
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }

    /**
     * 初始化属性动画.
     */
    private void initValueAnimator() {
        // The image's size is 0 until layout, so the animator is built on the first global layout
        // pass; removing the listener there keeps later passes from starting another animation.
        ViewTreeObserver viewTreeObserver = welcome_image.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                welcome_image.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The end point centres the image in width by height: with width 1080 and an image
                // 200 wide, x ends at 540 - 100 = 440.
                valueAnimator = ValueAnimator.ofObject(new BezierEvaluator(),
                        new PointF(0, 0),
                        new PointF(width / 2 - welcome_image.getWidth() / 2, height / 2 - welcome_image.getHeight() / 2));
                valueAnimator.setDuration(3500);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        PointF pointF = (PointF) animation.getAnimatedValue();
                        welcome_image.setX(pointF.x);
                        welcome_image.setY(pointF.y);
                    }
                });
                valueAnimator.setTarget(welcome_image);
                valueAnimator.setRepeatCount(0);
                //这里设置等于 ValueAnimator.REVERSE  来回切换的效果
                valueAnimator.setRepeatMode(ValueAnimator.RESTART);
                valueAnimator.start();
            }
        });
    }

    /**
     * 贝塞尔曲线.
     */
    class BezierEvaluator implements TypeEvaluator<PointF> {
        @Override
        public PointF evaluate(float t, PointF p0, PointF p3) {
            PointF p1 = new PointF();
            p1.set(width, 0);
            PointF p2 = new PointF();

            p2.set(0, height);
            PointF p = new PointF();
            p.x = p0.x * (1 - t) * (1 - t) * (1 - t)
                    + 3 * p1.x * t * (1 - t) * (1 - t)
                    + 3 * p2.x * t * t * (1 - t)
                    + p3.x * t * t * t;

            p.y = p0.y * (1 - t) * (1 - t) * (1 - t)
                    + 3 * p1.y * t * (1 - t) * (1 - t)
                    + 3 * p2.y * t * t * (1 - t)
                    + p3.y * t * t * t;

            return p;

        }
    }
}

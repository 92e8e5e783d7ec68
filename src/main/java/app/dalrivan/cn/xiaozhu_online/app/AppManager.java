package app.dalrivan.cn.xiaozhu_online.app;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the screens of a buy or pay flow, so that they can all be closed together.
 */
public class AppManager {

    private static AppManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void AaddActivityList(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束堆栈中的Activity
     */
    public void AfinishListActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        AfinishListActivity();
    }
}

package app.dalrivan.cn.xiaozhu_online.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps the screens of a buy or pay flow, so that they can all be closed together, and every
 * screen that lives, so that leaving the app closes them all.
 */
public class AppManager {

    private static AppManager instance;
    private Stack<Activity> activityStack = new Stack<Activity>();
    private List<Activity> liveActivities = new ArrayList<Activity>();

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivityToStack(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束堆栈中的Activity
     */
    public void finishStackActivities() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }

    /**
     * 添加/移除存活的Activity
     */
    public void addActivity(Activity activity) {
        liveActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        liveActivities.remove(activity);
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        finishStackActivities();
        for (Activity activity : new ArrayList<Activity>(liveActivities)) {
            activity.finish();
        }
    }
}

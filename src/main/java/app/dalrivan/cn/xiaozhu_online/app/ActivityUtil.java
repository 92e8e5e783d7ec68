/*
 * Opens another activity with an optional Bundle of extras, optionally for a result, and plays the
 * right-to-left slide each time. All three next overloads build the Intent through intent(). Each
 * one calls overridePendingTransition right after starting, because that call sets the animation
 * of the start just made.
 */
package app.dalrivan.cn.xiaozhu_online.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.dalrivan.cn.xiaozhu_online.R;

/**
 * 界面跳转: starts a screen with the bundle as its extras, sliding in from the right.
 */
public class ActivityUtil {

    public static void next(Activity from, Class<?> to) {
        next(from, to, null);
    }

    public static void next(Activity from, Class<?> to, Bundle extras) {
        from.startActivity(intent(from, to, extras));
        from.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void next(Activity from, Class<?> to, Bundle extras, int requestCode) {
        from.startActivityForResult(intent(from, to, extras), requestCode);
        from.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private static Intent intent(Activity from, Class<?> to, Bundle extras) {
        Intent intent = new Intent(from, to);
        // A null bundle simply adds no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }
}

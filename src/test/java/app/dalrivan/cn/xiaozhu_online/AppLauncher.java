package app.dalrivan.cn.xiaozhu_online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app from the manifest's launcher as a device would and prints what each screen shows:
 * the welcome screen, the guide of a first launch, then the main screen with its three tabs.
 * Not a test (surefire's default includes skip it); run it with
 * mvn -q test -Dtest=AppLauncher -Dxiaozhu.api=http://127.0.0.1:8080
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        print(screen);
        run(3700);
        screen = follow(screen);
        print(screen);
        if (screen instanceof GuideActivity) {
            ViewPager pager = screen.findViewById(R.id.vp_guide);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            run(500);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View start = pager.getChildAt(i).findViewById(R.id.tv_guide_start);
                if (start.getVisibility() == View.VISIBLE) {
                    System.out.println("-> tap " + ((TextView) start).getText());
                    start.performClick();
                }
            }
            screen = follow(screen);
        }
        run(3000);
        print(screen);
        for (int tab : new int[]{R.id.tv_message, R.id.tv_mine}) {
            System.out.println("-> tap " + ((TextView) screen.findViewById(tab)).getText());
            screen.findViewById(tab).performClick();
            run(3000);
            print(screen);
        }
    }

    /**
     * Lets the main looper run for this long, in steps, so that replies from the server arrive.
     */
    private static void run(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity screen) {
        System.out.println("=== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "");
    }

    /**
     * Prints the visible texts (and the hints of empty fields) under view, indented by depth.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() == 0 && view instanceof EditText
                    ? "[" + text.getHint() + "]" : text.getText().toString();
            if (shown.length() > 0) {
                System.out.println(indent + shown.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + " ");
            }
        }
    }
}

/*
 * Robolectric tests of start-up and the main screen: the welcome screen's timed move to the guide
 * or main screen, restoring a saved user, cancelling that move on back, tab switching, and leaving
 * with two back presses. Each test builds its screen with Robolectric and drives the main looper
 * by hand, so delayed posts run only when idle or idleFor advances its clock. The two private
 * helpers send a full back key press and find a tab's fragment by its class.
 */
package app.dalrivan.cn.xiaozhu_online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.entity.UserInfo;
import app.dalrivan.cn.xiaozhu_online.home.HomeActivity;
import app.dalrivan.cn.xiaozhu_online.message.MessageActivity;
import app.dalrivan.cn.xiaozhu_online.mine.MineActivity;

public class StartTest extends AppTest {

    @Test
    public void firstLaunchShowsTheGuideThenMain() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advancing the main looper's clock by 3.7 s lets the welcome screen's delayed post run,
        // so next(welcome) sees what it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        GuideActivity guide = next(welcome);
        endGuide(guide);
        // Both checks are needed: ending the guide must start the main screen and also finish the
        // guide, so back does not return to it.
        assertTrue(next(guide) instanceof MainActivity);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchRestoresTheSavedUser() throws Exception {
        UserInfo user = logIn();
        // Clearing the in-memory user means the token checked at the end can only come from data
        // saved by logIn, not from this field.
        MyApplication.getInstance().UserInfo = null;
        // With isFirstIn false in the "first" preferences the welcome screen goes straight to the
        // main screen rather than the guide; commit writes synchronously, before the screen is
        // built.
        MyApplication.getInstance().getSharedPreferences("first", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstIn", false).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        assertTrue(next(welcome) instanceof MainActivity);
        assertEquals(user.getToken(), MyApplication.getInstance().UserInfo.getToken());
    }

    @Test
    public void backOnTheWelcomeScreenOpensNothingLater() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        welcome.get().onBackPressed();
        // Back is pressed before the clock moves, and the screen is then torn down; if the delayed
        // start were still queued, idling 3.7 s would start an activity and the final null check
        // would fail.
        welcome.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }

    @Test
    public void aTabShowsItsFragmentAndIsDisabled() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = main.findViewById(R.id.tv_home);
        View mine = main.findViewById(R.id.tv_mine);
        // The tab being shown is disabled, so the home tab starts disabled.
        assertFalse(home.isEnabled());
        main.findViewById(R.id.tv_message).performClick();
        mine.performClick();
        // The tab clicks queue fragment work on the looper; idle runs it before the visibility
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        // After message then mine is clicked, only mine is disabled and home is enabled again, and
        // exactly one of the three tab fragments is visible.
        assertFalse(mine.isEnabled());
        assertTrue(home.isEnabled());
        assertTrue(fragment(main, MineActivity.class).isVisible());
        assertFalse(fragment(main, HomeActivity.class).isVisible());
        assertFalse(fragment(main, MessageActivity.class).isVisible());
    }

    @Test
    public void backTwiceWithinTheTimeLeaves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pressBack(main);
        // The first back only shows the press-again-to-exit toast and keeps the screen open.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // No clock time passes between the presses, so the second press falls inside the allowed
        // interval and finishes the screen.
        pressBack(main);
        assertTrue(main.isFinishing());
    }

    /**
     * Sends both the down and the up event of the back key, as a real key press does, so the
     * screen handles it whichever event it acts on.
     */
    private static void pressBack(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Returns the first added fragment that is an instance of cls; throwing AssertionError makes a
     * missing tab fail the test with its class named.
     */
    private static android.support.v4.app.Fragment fragment(MainActivity main, Class<?> cls) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError(cls + " not added");
    }
}

/*
 * Checks the message tab after a login: the news list, the newest unread system message with its
 * remind marker, and the system-message list. Each test opens the tab through tab(), waits on the
 * asynchronous loads, then follows a tap to the screen it should start, or to none. Rows are read
 * by inflating them from the adapter with title. Positions in the XListView count its pull header
 * as 0, so the first message sits at 1.
 */
package app.dalrivan.cn.xiaozhu_online.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.dalrivan.cn.xiaozhu_online.AppTest;
import app.dalrivan.cn.xiaozhu_online.MainActivity;
import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.mine.LoginActivity;
import app.dalrivan.cn.xiaozhu_online.mine.SettingActivity;
import app.dalrivan.cn.xiaozhu_online.view.ProgressWebView;
import app.dalrivan.cn.xiaozhu_online.widget.XListView;

/**
 * The message tab, the system messages and a message's page, against the server stand-in.
 */
public class MessageTest extends AppTest {

    /**
     * Base of the page URL the server attaches to a message.
     */
    private static final String FILES = "http://127.0.0.1:" + SERVER.port() + "/files/";

    @Test
    public void theTabShowsTheSummaryAndTheNewsAndASystemMessageOpensItsPage() throws Exception {
        logIn();
        MainActivity main = tab();
        ListView news = main.findViewById(R.id.lv_release_message);
        // The three news rows appear only after the tab's request answers.
        waitUntil(() -> news.getAdapter().getCount() == 3);
        assertEquals("新农场开放预告", title(news, 0, R.id.tv_message_title));
        // a new user's own welcome is the newest of the three unread system messages
        TextView newest = main.findViewById(R.id.tv_newest_system_message);
        waitUntil(() -> "注册成功".equals(newest.getText().toString()));
        // The remind marker shows while unread system messages remain.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_remind).getVisibility());

        main.findViewById(R.id.ll_system_message).performClick();
        SystemMessage system = next(main);
        XListView list = system.findViewById(R.id.lv_system_message);
        waitUntil(() -> list.getAdapter() != null);
        // rows after the pull header: 注册成功, 系统维护通知, 欢迎使用 (the one with a page)
        assertEquals("欢迎使用", title(list, 3, R.id.tv_system_message_title));
        // With the header at 0, position 3 is the third message, the one that carries a page.
        list.performItemClick(null, 3, 3);
        MessageDetailActivity detail = next(system);
        ProgressWebView page = detail.findViewById(R.id.web_view_xzzx);
        // The detail screen loads the message's page URL into its web view.
        assertEquals(FILES + "notice.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aSystemMessageWithoutAPageOpensNothingAndReadOnesLeaveNoMarker() throws Exception {
        logIn();
        MainActivity main = tab();
        waitUntil(() -> main.findViewById(R.id.iv_remind).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ll_system_message).performClick();
        SystemMessage system = next(main);
        XListView list = system.findViewById(R.id.lv_system_message);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("系统维护通知", title(list, 2, R.id.tv_system_message_title));
        list.performItemClick(null, 2, 2);
        // A message without a page starts no screen at all.
        assertNull(shadowOf(system).getNextStartedActivity());

        // a pull refreshes the tab, which now finds them read
        pull(main.findViewById(R.id.lv_message));
        waitUntil(() -> main.findViewById(R.id.iv_remind).getVisibility() == View.GONE);
    }

    @Test
    public void loggingOutEmptiesTheTabWhoseSystemRowThenAsksForALogin() throws Exception {
        logIn();
        MainActivity main = tab();
        ListView news = main.findViewById(R.id.lv_release_message);
        waitUntil(() -> news.getAdapter().getCount() == 3);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.tv_exit).performClick();
        // The exit runs asynchronously. Once the user is cleared, idling lets the tab finish its
        // refresh before the count is read.
        waitUntil(() -> MyApplication.getInstance().UserInfo == null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, news.getAdapter().getCount());

        main.findViewById(R.id.ll_system_message).performClick();
        // With no user, the system row starts the login screen instead of opening the list.
        assertTrue(next(main) instanceof LoginActivity);
    }

    /** The main screen on its message tab. */
    private static MainActivity tab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_message).performClick();
        // Idling runs the tab switch and the work it posts before callers read the tab's views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
    }

    /**
     * Inflates a fresh row with a null convertView and reads one text view, so a row can be
     * checked without being laid out on screen.
     */
    private static String title(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

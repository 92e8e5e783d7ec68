/*
 * Robolectric tests of the home tab inside MainActivity, run against the local test server: the
 * logged-out links, the user's plots and crops, the banner carousel, the offline fallback to saved
 * data, the update offer with its APK download, and choosing seeds for an empty plot. Tests first
 * set server state with api and notifyPaid, then build the screen and wait with waitUntil for its
 * asynchronous load. The static helpers find the home fragment, lease and pay for a free plot,
 * read a view's text and fake taps and pulls; LandTest reuses home, text and pull.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.dalrivan.cn.xiaozhu_online.AppTest;
import app.dalrivan.cn.xiaozhu_online.MainActivity;
import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.entity.UserInfo;
import app.dalrivan.cn.xiaozhu_online.mine.LoginActivity;
import app.dalrivan.cn.xiaozhu_online.mine.WebsiteActivity;
import app.dalrivan.cn.xiaozhu_online.service.DownAPKService;

/**
 * The home tab, the app update it offers and choosing crops for an empty plot.
 */
public class HomeTest extends AppTest {

    @Test
    public void loggedOutTheHomeLeadsToLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = home(main).getView();
        // The logged-out panel appearing marks the end of the home load, so the checks after it
        // see the final layout.
        waitUntil(() -> home.findViewById(R.id.ll_leased_land).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.rl_login).getVisibility());
        home.findViewById(R.id.iv_no_login).performClick();
        // Both the logged-out image and the land lease shortcut must lead to login while no user
        // is set.
        assertTrue(next(main) instanceof LoginActivity);
        home.findViewById(R.id.ll_land_lease).performClick();
        assertTrue(next(main) instanceof LoginActivity);
    }

    @Test
    public void theHomeShowsTheUsersPlotsAndOpensTheirScreens() throws Exception {
        UserInfo user = logIn();
        String planted = leasePlot(user, "2");
        // Ordering seed 1 for the first plot and paying for it plants a crop there; the second
        // plot stays empty.
        notifyPaid(api("/api/Plant/save_seed_order", "token", user.getToken(), "piece_id", planted,
                "seed_id", "1").getJSONObject("rep").getString("order_sn"));
        String empty = leasePlot(user, "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeActivity home = home(main);
        ExpandableListView plots = home.getView().findViewById(R.id.home_ExListView);
        // Four rows: the planted plot's header (0) and its crop (1), then the empty plot's header
        // (2) and its seed-choice row (3).
        waitUntil(() -> plots.getChildCount() == 4);

        View crop = plots.getChildAt(1);
        // The crop row shows the server's name, growing days and expected weight for seed 1.
        assertEquals("番茄", text(crop, R.id.home_plant_name));
        assertEquals("60天", text(crop, R.id.home_plant_title));
        assertEquals("20kg", text(crop, R.id.home_plant_weight));
        crop.findViewById(R.id.tv_live).performClick();
        LiveActivity live = next(main);
        assertTrue(live.getIntent().getStringExtra("video_url").endsWith("/files/video.mp4"));
        assertEquals(View.VISIBLE, plots.getChildAt(3).findViewById(R.id.SelectSeed_Lr).getVisibility());
        // Clicking the empty plot's seed-choice row must hand that plot's id on as the piece_id
        // extra.
        plots.performItemClick(plots.getChildAt(3), 3, 0);
        assertEquals(empty, next(main).getIntent().getStringExtra("piece_id"));

        // the carousel: a tap opens the page shown, and it moves on by itself
        View carousel = home.getView().findViewById(R.id.ll_image_home);
        // The logged-in panel is shown instead of the logged-out one.
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.rl_login).getVisibility());
        // The first tap hits the first banner, which opens FreeLandActivity.
        tap(carousel);
        assertTrue(next(main) instanceof FreeLandActivity);
        home.getData(api("/api/index/index", "token", user.getToken())); // loaded again: still one page a turn
        // After 4 s of looper time the carousel has moved exactly one page, so the next tap hits
        // the second banner's web page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        tap(carousel);
        assertTrue(next(main) instanceof WebsiteActivity);

        home.getView().findViewById(R.id.ll_land_lease).performClick();
        assertTrue(next(main) instanceof LeasedLandActivity);
        home.getView().findViewById(R.id.ll_restaurant).performClick();
        assertTrue(next(main) instanceof CaptureActivity);
        home.getView().findViewById(R.id.ll_farm_live).performClick();
        assertTrue(next(main) instanceof FarmLiveActivity);

        leasePlot(user, "3");
        leasePlot(user, "3");
        // Two plots on land 3 were leased after the first load; only a pull-to-refresh reload can
        // show them.
        pull(home.getView().findViewById(R.id.lv_home));
        // Eight rows: four plots, each a header plus one child; rows 4 and 6 are the headers of
        // the two new empty plots on land 3.
        waitUntil(() -> plots.getChildCount() == 8);
        assertTrue(text(plots.getChildAt(4), R.id.textView_land).startsWith("山水田园「土地编号:C"));
        assertTrue(text(plots.getChildAt(6), R.id.textView_land).startsWith("山水田园「土地编号:C"));
    }

    @Test
    public void aCropShowsItsDaysLeftUntilRipe() throws Exception {
        UserInfo user = logIn();
        String plot = leasePlot(user, "5");
        // Ordering seeds "1,2" plants two crops on one plot, giving a header and two crop rows.
        notifyPaid(api("/api/Plant/save_seed_order", "token", user.getToken(), "piece_id", plot,
                "seed_id", "1,2").getJSONObject("rep").getString("order_sn"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeActivity home = home(main);
        ExpandableListView plots = home.getView().findViewById(R.id.home_ExListView);
        waitUntil(() -> plots.getChildCount() == 3);

        JSONObject reply = api("/api/index/index", "token", user.getToken());
        JSONArray crops = reply.getJSONObject("rep").getJSONArray("land_info").getJSONObject(0)
                .getJSONArray("plant_info");
        long now = System.currentTimeMillis() / 1000;
        // The first crop's expected time is moved 60 s into the past and the second 36 h into the
        // future, with times in seconds as the server sends them.
        crops.getJSONObject(0).put("expect_time", String.valueOf(now - 60));
        crops.getJSONObject(1).put("expect_time", String.valueOf(now + 36 * 3600));
        home.getData(reply);
        shadowOf(Looper.getMainLooper()).idle();
        // A crop past its expected time reads as ripe at full opacity.
        assertEquals("成熟", text(plots.getChildAt(1), R.id.home_plant_title));
        assertEquals(1f, plots.getChildAt(1).findViewById(R.id.home_plant_title).getAlpha(), 0f);
        // 36 h is 1.5 days, shown as 2天.
        assertEquals("2天", text(plots.getChildAt(2), R.id.home_plant_title));
    }

    @Test
    public void oneBannerTurnsAndTheCarouselStopsWithTheTab() throws Exception {
        logIn();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        HomeActivity home = home(screen.get());
        // The carousel posts what=1 messages on this handler; waiting for one means the first load
        // has started the carousel.
        Handler carousel = ReflectionHelpers.getField(home, "mHandler");
        waitUntil(() -> carousel.hasMessages(1));
        JSONObject reply = api("/api/index/index", "token", "");
        JSONArray banners = reply.getJSONObject("rep").getJSONObject("index_special").getJSONArray("special_item");
        // Removing index 2 before index 1 keeps the indexes valid; removing 1 first would shift
        // the third banner into index 1.
        banners.remove(2);
        banners.remove(1);
        home.getData(reply);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.getView().findViewById(R.id.vp_home);
        // With a single banner the pager still accepts pages 1 and 2 and can come back to 1, so it
        // keeps turning.
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());

        home.getData(api("/api/index/index", "token", "")); // three banners: the carousel turns
        screen.destroy();
        // Destroying the screen with the three-banner carousel running must leave no turn queued
        // on the handler.
        assertFalse("the carousel stops with the tab", carousel.hasMessages(1));
    }

    @Test
    public void offlineTheSavedHomeDataShowsToTheUserAlone() throws Exception {
        UserInfo user = logIn();
        leasePlot(user, "6");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView plots = home(main).getView().findViewById(R.id.home_ExListView);
        // The first online load shows the user's one leased plot as one group.
        waitUntil(() -> plots.getExpandableListAdapter().getGroupCount() == 1);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the next screen must fall back on the data saved by the first
        // load.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A no-network toast is shown, yet the saved group is still listed.
        assertEquals("当前无网络连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        ExpandableListView saved = home(main).getView().findViewById(R.id.home_ExListView);
        assertEquals(1, saved.getExpandableListAdapter().getGroupCount());

        MyApplication.getInstance().UserInfo = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Once the in-memory user is cleared, the saved plots are not shown; the logged-out panel
        // appears instead.
        assertEquals(View.VISIBLE, home(main).getView().findViewById(R.id.ll_leased_land).getVisibility());
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeActivity home = home(main);
        waitUntil(() -> home.getView().findViewById(R.id.ll_leased_land).getVisibility() == View.VISIBLE);
        // The server's version equals the app's own, so the only dialog shown is the loading one.
        assertTrue("the seeded version is the app's own: no dialog but the loading one",
                ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        JSONObject reply = api("/api/index/index", "token", "");
        JSONObject version = reply.getJSONObject("rep").getJSONObject("version_info");
        // Raising version_code to 2 makes the reply newer than the app, so loading it offers the
        // update with the server's description.
        version.put("version_code", 2);
        home.getData(reply);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(version.getString("version_desc"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's click posts work to the looper; idle runs it before checking for
        // the started service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(main).getNextStartedService();
        // The service gets the server's download link as its apk_url extra.
        assertEquals(version.getString("version_apk_url"), start.getStringExtra("apk_url"));

        // Runs DownAPKService directly with the same intent, with start flags 0 and start id 1.
        Robolectric.buildService(DownAPKService.class, start).create().startCommand(0, 1);
        // A one-element array lets the lambda below store the intent it found, since a lambda can
        // only use effectively final locals.
        Intent[] install = new Intent[1];
        waitUntil(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // The installer intent carries the APK MIME type, and the file it points at must match the
        // served APK byte for byte.
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/app.apk").toPath()),
                Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
    }

    @Test
    public void theSeedsChosenForAnEmptyPlotBecomeItsOrder() throws Exception {
        SelectPlantActivity select = selectPlant();
        ListView seeds = select.findViewById(R.id.lv_select_plant);
        seeds.getChildAt(0).findViewById(R.id.tv_plant_select).performClick();
        seeds.getChildAt(2).findViewById(R.id.tv_plant_select).performClick();
        // Passing row 0's view as convertView makes the adapter reuse 番茄's chosen row for 黄瓜,
        // which must switch back to the unchosen label.
        View row = seeds.getAdapter().getView(1, seeds.getChildAt(0), seeds); // 番茄's row reused for 黄瓜
        assertEquals("选择", text(row, R.id.tv_plant_select));
        // Reusing the same view for row 0 again restores its chosen label, so the state follows
        // the data, not the view.
        assertEquals("已选择", text(seeds.getAdapter().getView(0, row, seeds), R.id.tv_plant_select));
        select.findViewById(R.id.tv_confirm).performClick();
        PlantPaymentOrderActivity order = next(select);
        TextView amount = order.findViewById(R.id.tv_order_amount);
        waitUntil(() -> amount.getText().length() > 0);
        // The two chosen seeds add up to ￥58.0, and their names are joined with 、.
        assertEquals("￥58.0", amount.getText().toString());
        assertEquals("番茄、茄子", text(order.getWindow().getDecorView(), R.id.tv_seed_name));
        // The plot number shown is A followed by two digits, the form plots on land 7 have here.
        assertTrue(text(order.getWindow().getDecorView(), R.id.tv_pay_cold_id).matches("A\\d\\d"));
    }

    @Test
    public void oneToThreeSeedsMayBeChosen() throws Exception {
        SelectPlantActivity select = selectPlant();
        ListView seeds = select.findViewById(R.id.lv_select_plant);
        select.findViewById(R.id.tv_confirm).performClick();
        // Confirming with nothing chosen only shows a toast.
        assertEquals("至少选择一种植物", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 4; i++) {
            seeds.getChildAt(i).findViewById(R.id.tv_plant_select).performClick();
        }
        select.findViewById(R.id.tv_confirm).performClick();
        // Four choices exceed the limit of three, so a toast is shown and nothing is started.
        assertEquals("最多选三种植物", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
        // Clicking a chosen seed again unchooses it, leaving rows 0, 2 and 3, whose seed ids are
        // "1,3,4".
        seeds.getChildAt(1).findViewById(R.id.tv_plant_select).performClick();
        select.findViewById(R.id.tv_confirm).performClick();
        assertEquals("1,3,4", next(select).getIntent().getStringExtra("piece_id"));
    }

    /**
     * A new user with an empty plot, on its seed choice reached from home.
     */
    private static SelectPlantActivity selectPlant() throws Exception {
        // Leasing a plot on land 7 as a new user gives a single empty plot: a header row and its
        // seed-choice row.
        leasePlot(logIn(), "7");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView plots = home(main).getView().findViewById(R.id.home_ExListView);
        waitUntil(() -> plots.getChildCount() == 2);
        plots.performItemClick(plots.getChildAt(1), 1, 0);
        SelectPlantActivity select = next(main);
        ListView seeds = select.findViewById(R.id.lv_select_plant);
        // The seed list is complete once its adapter is set and six rows are laid out.
        waitUntil(() -> seeds.getAdapter() != null && seeds.getChildCount() == 6);
        return select;
    }

    /**
     * Returns the home tab's fragment from MainActivity, failing with AssertionError if none was
     * added.
     */
    static HomeActivity home(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeActivity) {
                return (HomeActivity) f;
            }
        }
        throw new AssertionError("no home tab");
    }

    /**
     * A free plot of the land, leased and paid by the user as the app's user would: its id.
     */
    static String leasePlot(UserInfo user, String landId) throws Exception {
        // A piece with pi_state 0 is free; the first one found is leased.
        JSONArray pieces = api("/api/Land/get_pieces", "land_id", landId).getJSONArray("rep");
        for (int i = 0; i < pieces.length(); i++) {
            if (pieces.getJSONObject(i).getInt("pi_state") == 0) {
                String id = pieces.getJSONObject(i).getString("pi_id");
                // Saving the land order and reporting its payment makes the plot the user's, so a
                // later call with the same land picks another free plot.
                notifyPaid(api("/api/Land/save_order", "token", user.getToken(), "piece_id", id)
                        .getJSONObject("rep").getString("order_sn"));
                return id;
            }
        }
        // Fails the test when every plot on the land is taken.
        throw new AssertionError("no free plot");
    }

    /**
     * Reads the text of the TextView with this id under parent; a missing view or another view
     * type throws.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * A finger's tap on the screen in the middle of the view.
     */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the view's centre; for example a view at (0, 200) sized 400×100 is
        // tapped at (200, 250).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Dispatching to the root view routes the touch by hit testing, as a finger does, so
        // whatever lies on top at that point gets it.
        View screen = view.getRootView();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so it reads as a tap, not a drag or
        // a long press.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idle runs the click the touch posted, before the caller looks for the started screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger's pull down from the top of the view.
     */
    static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // Coordinates are local to the view: down at y 100, then moves to 150 and 300, a 200 px
        // pull in two steps, ending at y 300.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 300, 0));
    }
}

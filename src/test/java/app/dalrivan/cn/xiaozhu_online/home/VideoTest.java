/*
 * Drives the farm-video screens under Robolectric. It reaches them as a user does, from the home
 * screen or a land detail, and waits for each asynchronous load before asserting. Every expected
 * media address is built from FILES, so lists and live screens are checked against the server's
 * /files/ path. The player tests bind PlayerService by hand and idle the main looper so the
 * connection and posted work run. They then read back the media location LibVLC last received.
 * pull simulates a pull-to-refresh with raw touch events.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import app.dalrivan.cn.xiaozhu_online.AppTest;
import app.dalrivan.cn.xiaozhu_online.MainActivity;
import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.entity.FarmLive;
import app.dalrivan.cn.xiaozhu_online.entity.LeasedLand;
import app.dalrivan.cn.xiaozhu_online.service.PlayerService;
import app.dalrivan.cn.xiaozhu_online.widget.XListView;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;
import io.vov.vitamio.widget.VideoView;
import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;

/**
 * Farm videos, the live camera and the LibVLC player, against the server stand-in.
 */
public class VideoTest extends AppTest {

    /**
     * Base of every media URL on the loopback address. Assertions append a file name such as
     * video.mp4 or thumb.png.
     */
    private static final String FILES = "http://127.0.0.1:" + SERVER.port() + "/files/";

    @Test
    public void theHomeTileShowsTheFarmVideosAndAPullReloadsThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_farm_live).performClick();
        FarmLiveActivity videos = next(main);
        GridView grid = videos.findViewById(R.id.gv_farm_live);
        // The adapter is installed only once the list request returns, so asserting before this
        // wait would see null.
        waitUntil(() -> grid.getAdapter() != null);
        ListAdapter adapter = grid.getAdapter();
        assertEquals(3, adapter.getCount());
        // A null convertView makes the adapter inflate and bind a fresh row for position 0.
        View row = adapter.getView(0, null, grid);
        JCVideoPlayerStandard player = row.findViewById(R.id.custom_video_player);
        assertEquals(FILES + "video.mp4", player.getUrl());
        // The cover URL is checked through the thumbnail view's tag, which is where the adapter
        // leaves it.
        assertEquals(FILES + "thumb.png", player.thumbImageView.getTag());
        assertEquals("亲子采摘日", ((TextView) row.findViewById(R.id.tv_video_title)).getText().toString());
        FarmLive uncovered = (FarmLive) adapter.getItem(1); // a video without a cover, in the reused row
        // The item is edited in place, so the next getView binds these values. Passing row as
        // convertView makes the adapter rebind the view it already filled for position 0, this
        // time with an empty cover.
        uncovered.setFarmLiveImage("");
        uncovered.setFarmLiveUrl(FILES + "other.mp4");
        assertEquals(FILES + "other.mp4", ((JCVideoPlayerStandard) adapter.getView(1, row, grid)
                .findViewById(R.id.custom_video_player)).getUrl());

        // The drag goes to lv_live, the view that wraps the grid, and the pull starts a reload.
        pull(videos.findViewById(R.id.lv_live));
        // Identity, not count, proves the reload: the new response installs a new adapter object
        // holding the same three videos.
        waitUntil(() -> grid.getAdapter() != adapter);
        assertEquals(3, grid.getAdapter().getCount());
    }

    @Test
    public void offlineShowsTheReloadViewWhichLoadsOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the screen treats itself as offline, so setup shows the toast and
        // swaps the list for the reload view.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FarmLiveActivity videos = Robolectric.buildActivity(FarmLiveActivity.class).setup().get();
        assertEquals("当前无网络连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, videos.findViewById(R.id.ll_no_network).getVisibility());
        assertEquals(View.GONE, videos.findViewById(R.id.lv_live).getVisibility());

        // Connectivity is restored before the reload tap, so the tap's own check passes and the
        // list request goes out.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        videos.findViewById(R.id.tv_text_reload).performClick();
        GridView grid = videos.findViewById(R.id.gv_farm_live);
        waitUntil(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.GONE, videos.findViewById(R.id.ll_no_network).getVisibility());
    }

    @Test
    public void aFarmDetailOpensItsLiveCamera() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_leased_land).performClick();
        LeasedLandActivity lands = next(main);
        XListView list = lands.findViewById(R.id.lv_leased_land);
        // More than two entries are awaited so that position 1 holds a loaded land. Its state is
        // checked to be 1 before it is opened.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        assertEquals(1, ((LeasedLand) list.getAdapter().getItem(1)).getLandState());
        list.performItemClick(null, 1, 0);
        LandDetailActivity detail = next(lands);
        // A filled cost field shows the detail request has returned before the live row is tapped.
        waitUntil(() -> !((TextView) detail.findViewById(R.id.tv_land_cost)).getText().toString().isEmpty());
        detail.findViewById(R.id.ll_land_detail_live).performClick();
        LiveActivity live = next(detail);
        VideoView video = live.findViewById(R.id.video_view);
        assertEquals(FILES + "video.mp4", video.getVideoPath());
        // The VideoView must be started and given a controller, and the screen stays open because
        // its URL was not empty.
        assertTrue(video.isStarted() && video.getMediaController() != null);
        assertFalse(live.isFinishing());
    }

    @Test
    public void aHomePlotOpensItsLiveCamera() throws Exception {
        // The server state is built through the API: a paid card order, then a paid seed order
        // (seed 1) for the first plot. This gives the home list one planted plot with a camera.
        String token = logIn().getToken();
        api("/api/card/get_order", "token", token);
        notifyPaid(api("/api/card/save_order", "token", token).getJSONObject("rep").getString("order_sn"));
        String piece = api("/api/index/index", "token", token).getJSONObject("rep").getJSONArray("land_info")
                .getJSONObject(0).getString("pi_id");
        notifyPaid(api("/api/plant/save_seed_order", "token", token, "piece_id", piece, "seed_id", "1")
                .getJSONObject("rep").getString("order_sn"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView plots = main.findViewById(R.id.home_ExListView);
        waitUntil(() -> plots.getExpandableListAdapter().getGroupCount() == 1);
        // Exactly one group is present; its first child, inflated fresh, carries the live button.
        View child = plots.getExpandableListAdapter().getChildView(0, 0, true, null, plots);
        child.findViewById(R.id.tv_live).performClick();
        LiveActivity live = next(main);
        assertEquals(FILES + "video.mp4", ((VideoView) live.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void anEmptyStreamUrlSaysSoAndCloses() {
        // Built without extras, the screen has no stream URL, so it toasts and finishes during
        // setup.
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        assertEquals("视频直播地址为空", ShadowToast.getTextOfLatestToast());
        assertTrue(live.isFinishing());
    }

    @Test
    public void theHostStartsThePlayerWhichHandsTheUrlToLibVlc() {
        Context app = RuntimeEnvironment.getApplication();
        // the system creates the service and connects the binding to its binder
        PlayerService service = Robolectric.setupService(PlayerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(null));
        Intent intent = new Intent(app, VideoActivity.class).putExtra("video_url", FILES + "video.mp4");
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        assertEquals(PlayerService.class.getName(),
                shadowOf(screen.get()).getNextStartedService().getComponent().getClassName());
        // Idling delivers the service connection, after which the player passes the intent's
        // video_url to LibVLC.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FILES + "video.mp4", LibVLC.getInstance().getLastMRL());
        // left and back: it plays again; then left again, and left before its service connected
        screen.pause();
        // The last location is cleared first, so the assertion below proves that resuming plays
        // the URL again.
        LibVLC.getInstance().playMRL(null);
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FILES + "video.mp4", LibVLC.getInstance().getLastMRL());
        screen.pause();
        // Binding is now refused and the second screen is paused before any connection can arrive.
        // The test passes if that pause throws nothing.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(app, PlayerService.class));
        Robolectric.buildActivity(VideoActivity.class, intent).setup().pause();
    }

    @Test
    public void aDestroyedPlayerPassesOnNoMoreEvents() {
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        // A one-element array lets the anonymous listener count into a local that stays
        // effectively final.
        int[] events = {0};
        service.get().setPlayerServiceListener(new PlayerService.PlayerServiceListener() {
            public void onPlayerEventChanged(int playerEvent) {
                events[0]++;
            }

            public void setSurfaceSize(int w, int h, int visibleW, int visibleH, int sarNum, int sarDen) {
            }
        });
        service.destroy();
        // An event code is sent to LibVLC's handler after destroy. Idling runs anything it posts,
        // and the count must stay zero.
        EventHandler.getInstance().callback(261, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, events[0]);
    }

    /**
     * Sends one gesture that drags 200 pixels down, from y 100 through 150 to 300, with every
     * event stamped at the same time t.
     */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300, 0));
    }
}

/*
 * Robolectric tests of the farm list, a farm's detail screen and the three ways to buy a plot on a
 * farm, each run against the local test server with a new logged-in user. detail and buyLand
 * follow a user's path from the home tab through the farm list to the detail and buying screens,
 * keeping that user in a field for later server calls. SharingTencent shadows the QQ SDK so a
 * share's parameters are kept, while freePlotNo and assertOrder read the server's plot list to
 * check that an order reserved the chosen plot.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import static app.dalrivan.cn.xiaozhu_online.home.HomeTest.home;
import static app.dalrivan.cn.xiaozhu_online.home.HomeTest.pull;
import static app.dalrivan.cn.xiaozhu_online.home.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.Arrays;

import app.dalrivan.cn.xiaozhu_online.AppTest;
import app.dalrivan.cn.xiaozhu_online.MainActivity;
import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.IntroductionAdapter;
import app.dalrivan.cn.xiaozhu_online.entity.LandDetailIntroduction;
import app.dalrivan.cn.xiaozhu_online.entity.UserInfo;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.widget.XListView;

/**
 * The farms for lease, a farm's detail and buying a plot on it.
 */
public class LandTest extends AppTest {

    private UserInfo user; // the user of detail()

    @Test
    public void theFarmListPagesToItsEndAndOpensAFarm() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home(main).getView().findViewById(R.id.ll_land_lease).performClick();
        LeasedLandActivity farms = next(main);
        XListView list = farms.findViewById(R.id.lv_leased_land);
        // The first page is in once the adapter reports 12 rows.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        // the row of 溪谷农庄 (being built) reused for 绿源生态农场 (open)
        View row = list.getAdapter().getView(1, list.getAdapter().getView(4, null, list), list);
        TextView state = row.findViewById(R.id.tv_land_development);
        // The state text, its alpha and the name colour are joined into one string, so any value
        // left over from the reused row shows in a single failure message.
        assertEquals("已开放 1.0 #333333", state.getText() + " " + state.getAlpha() + " " + String.format("#%06X",
                ((TextView) row.findViewById(R.id.tv_land_name)).getCurrentTextColor() & 0xFFFFFF));

        // Port 0 lets the system pick a free port; the server answers 502 to every request.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // the next page fails
        gateway.createContext("/", ex -> {
            ex.sendResponseHeaders(502, 11);
            ex.getResponseBody().write("Bad Gateway".getBytes());
            ex.close();
        });
        gateway.start();
        AsyncHttpClient client = ReflectionHelpers.getStaticField(HttpUtil.class, "client");
        AsyncHttpClient failing = new AsyncHttpClient();
        failing.setProxy("127.0.0.1", gateway.getAddress().getPort());
        // A client that sends through that server as its proxy replaces HttpUtil's shared client,
        // so the next request fails.
        ReflectionHelpers.setStaticField(HttpUtil.class, "client", failing);
        // Clicking the last row asks for the next page; the request is made during the click, so
        // the real client can be restored at once.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        ReflectionHelpers.setStaticField(HttpUtil.class, "client", client);
        waitForToast("服务器异常");
        gateway.stop(0);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // With the working client the remaining rows load, 14 in all, and the list reports that
        // all data is loaded.
        waitForToast("已加载完所有数据");
        assertEquals(14, list.getAdapter().getCount());

        pull(list);
        // The pull reloads from the first page, back to 12 rows.
        waitUntil(() -> list.getAdapter().getCount() == 12);
        // In this data, clicking list position n opens the farm whose land_id is n, which detail
        // also relies on.
        list.performItemClick(null, 1, 0);
        Intent detail = shadowOf(farms).getNextStartedActivity();
        assertEquals(LandDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("land_id"));
        assertEquals("绿源生态农场", detail.getStringExtra("land_name"));
        assertEquals(1, detail.getIntExtra("land_state", 0));
    }

    @Test
    public void aFarmsDetailShowsItAndOpensItsScreens() throws Exception {
        LandDetailActivity detail = detail("1");
        View page = detail.getWindow().getDecorView();
        assertEquals("绿源生态农场\t(自营)", text(page, R.id.tv_land_name));
        // The farm's two images become the pager's two child pages.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.vp_land_detail)).getChildCount());
        assertEquals("898.00", text(page, R.id.tv_land_cost));
        assertEquals("联系农场: 020-88880000", text(page, R.id.tv_land_detail_mobile));
        assertEquals("广州市从化区", text(page, R.id.tv_land_detail_location));
        assertEquals("代种代管", text(page, R.id.tv_service1));
        assertEquals("停车场", text(page, R.id.tv_service5));
        page.findViewById(R.id.tv_land_detail_more_service).performClick();
        ServiceActivity services = next(detail);
        assertEquals(6, ((GridView) services.findViewById(R.id.gv_more_service)).getAdapter().getCount());
        assertTrue(text(page, R.id.tv_introduction).startsWith("农场位于城郊"));
        page.findViewById(R.id.tv_land_detail_more_introduction).performClick();
        ListView introduction = next(detail).findViewById(R.id.lv_introduction);
        assertEquals(2, introduction.getAdapter().getCount());
        assertTrue(text(introduction.getChildAt(0), R.id.tv_restaurant_profile_text).startsWith("农场位于城郊"));

        page.findViewById(R.id.tv_land_detail_location).performClick();
        ShowMapActivity map = next(detail);
        assertEquals("广州市从化区", text(map.getWindow().getDecorView(), R.id.tv_location));
        assertTrue(text(map.getWindow().getDecorView(), R.id.tv_coordinates).contains("113.586"));

        // The call permission is granted first, so dialling starts ACTION_CALL directly with the
        // farm's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.findViewById(R.id.tv_land_detail_mobile).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("020-88880000", text(call.getWindow().getDecorView(), R.id.tv_phone_number));
        call.getWindow().findViewById(R.id.tv_dial_telephone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:020-88880000", dial.getDataString());

        detail.findViewById(R.id.iv_collect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_qq).performClick();
        waitForToast("分享成功");
        // Clearing the toast makes the next wait see the second share's own success toast, not the
        // first.
        ShadowToast.reset();
        detail.findViewById(R.id.iv_collect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_qzone).performClick();
        waitForToast("分享成功");

        detail.findViewById(R.id.ll_land_detail_live).performClick();
        assertTrue(next(detail).getIntent().getStringExtra("video_url").endsWith("/files/video.mp4"));
        // The buy screen gets the farm's id and the price shown on the detail.
        detail.findViewById(R.id.ll_land_detail_buy_land).performClick();
        BuyLandActivity buy = next(detail);
        assertEquals("1", buy.getIntent().getStringExtra("land_id"));
        assertEquals("898.00", buy.getIntent().getStringExtra("land_price"));
    }

    @Test
    public void aFarmNotYetOpenSaysSoAlsoWhenReachedAsASimilarFarm() throws Exception {
        LandDetailActivity detail = detail("1");
        GridView similar = detail.findViewById(R.id.gv_similar_farm);
        assertEquals(4, similar.getAdapter().getCount());
        // Similar farm 0 is an open farm, farm 2, whose buy button leads to buying.
        similar.performItemClick(null, 0, 0);
        LandDetailActivity open = loaded(next(detail));
        open.findViewById(R.id.ll_land_detail_buy_land).performClick();
        assertEquals("2", ((BuyLandActivity) next(open)).getIntent().getStringExtra("land_id"));

        // Similar farm 2 is not open: both live and buy only show a toast, and nothing starts.
        similar.performItemClick(null, 2, 0);
        LandDetailActivity closed = loaded(next(detail));
        closed.findViewById(R.id.ll_land_detail_live).performClick();
        assertEquals("改农场暂未开放", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        closed.findViewById(R.id.ll_land_detail_buy_land).performClick();
        assertEquals("改农场暂未开放", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    /** QQ that keeps what a share hands it. */
    @Implements(Tencent.class)
    public static class SharingTencent {
        /**
         * Static so the test can read what the activity handed over; each share replaces the last.
         */
        static Bundle shared;

        @Implementation
        protected void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
            // Keeps the parameters instead of calling the SDK, so no QQ app is needed and no
            // callback runs.
            shared = params;
        }
    }

    @Test
    @Config(shadows = SharingTencent.class)
    public void theLandlordCardEndsOnItsOrderWithTheDefaultAddress() throws Exception {
        BuyLandActivity buy = buyLand();
        // A default address is added after the buy screen opens but before the card screen loads,
        // so the order must pick it up from the server.
        api("/api/address/add_address", "token", user.getToken(), "user_name", "小王",
                "user_mobile", "13800000000", "user_address", "农场路1号", "user_province", "广东省",
                "user_city", "广州市", "user_area", "从化区", "is_default", "1");
        buy.findViewById(R.id.ll_buy_landlord_card).performClick();
        FreeLandActivity card = next(buy);
        card.findViewById(R.id.tv_right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_share_qq).performClick();
        // The QQ share summary carries the user's own code.
        assertTrue(SharingTencent.shared.getString(QQShare.SHARE_TO_QQ_SUMMARY).contains(user.getUserCode()));
        card.findViewById(R.id.tv_buy_card).performClick();
        waitUntil(() -> shadowOf(card).peekNextStartedActivity() != null);
        ConfirmOrderActivity confirm = next(card);
        View page = confirm.getWindow().getDecorView();
        assertEquals("小王", text(page, R.id.tv_user_name));
        // The address line ends with province, city, area and street joined.
        assertTrue(text(page, R.id.tv_user_address).endsWith("广东省广州市从化区农场路1号"));
        assertEquals("绿源生态农场", text(page, R.id.tv_cold_name));
        // A non-empty mOrder means the server's order for the card was created.
        waitUntil(() -> !ReflectionHelpers.<String>getField(confirm, "mOrder").isEmpty());
    }

    @Test
    public void aRecommendedPlotEndsOnItsOrder() throws Exception {
        BuyLandActivity buy = buyLand();
        buy.findViewById(R.id.ll_recommend_land).performClick();
        SelectLandActivity select = next(buy);
        GridView plots = select.findViewById(R.id.gv_select_land);
        waitUntil(() -> plots.getAdapter() != null && plots.getChildCount() == 16);
        // Finds the grid cell of the first plot the server lists as free, so the checkbox clicked
        // is one that may be bought.
        int free = firstFree(plots);
        plots.getChildAt(free).findViewById(R.id.cb_select).performClick();
        select.findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> shadowOf(select).peekNextStartedActivity() != null);
        assertOrder(next(select), text(plots.getChildAt(free), R.id.tv_clod_id));
    }

    @Test
    public void aPlotTypedByItsNumberEndsOnItsOrder() throws Exception {
        BuyLandActivity buy = buyLand();
        buy.findViewById(R.id.ll_region_land).performClick();
        RegionLandActivity region = next(buy);
        // Takes a free plot number from the server, so typing it must pass the checks.
        String no = freePlotNo("1");
        ((TextView) region.findViewById(R.id.et_clod_no)).setText(no);
        region.findViewById(R.id.tv_right_text).performClick();
        waitUntil(() -> shadowOf(region).peekNextStartedActivity() != null);
        assertOrder(next(region), no);
    }

    @Test
    public void aPlotNotChosenUnknownOrTakenIsRefused() throws Exception {
        BuyLandActivity buy = buyLand();
        buy.findViewById(R.id.ll_recommend_land).performClick();
        SelectLandActivity select = next(buy);
        GridView plots = select.findViewById(R.id.gv_select_land);
        waitUntil(() -> plots.getAdapter() != null && plots.getChildCount() == 16);
        plots.getChildAt(2).findViewById(R.id.cb_select).performClick(); // A03, leased
        select.findViewById(R.id.tv_confirm).performClick();
        // Checking a leased plot does not select it, so confirming shows the choose-a-plot toast.
        assertEquals("请选择土地", ShadowToast.getTextOfLatestToast());

        buy.findViewById(R.id.ll_region_land).performClick();
        RegionLandActivity region = next(buy);
        TextView number = region.findViewById(R.id.et_clod_no);
        region.findViewById(R.id.tv_right_text).performClick();
        // An empty number is refused locally; A99 is refused by the server as unknown and A03 as
        // already leased.
        assertEquals("请输入要购买的土地编号", ShadowToast.getTextOfLatestToast());
        number.setText("A99");
        region.findViewById(R.id.tv_right_text).performClick();
        waitForToast("土地编号不存在");
        number.setText("A03");
        region.findViewById(R.id.tv_right_text).performClick();
        waitForToast("该土地已被租用");
        assertNull(shadowOf(region).getNextStartedActivity());
    }

    @Test
    public void aFarmsImagesTurnAlsoWhenOneAndStopWithThePage() throws Exception {
        logIn();
        // Farm 6 has a single image, yet its pager accepts pages 1 and 2 and can come back to 1,
        // so it keeps turning.
        LandDetailActivity one = loaded(Robolectric.buildActivity(LandDetailActivity.class,
                new Intent().putExtra("land_id", "6")).setup().get());
        ViewPager pager = one.findViewById(R.id.vp_land_detail);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());

        ActivityController<LandDetailActivity> two = Robolectric.buildActivity(LandDetailActivity.class,
                new Intent().putExtra("land_id", "1")).setup();
        Handler turns = ReflectionHelpers.getField(loaded(two.get()), "mHandler");
        // Farm 1's detail posts what=1 turns on mHandler; destroying the page must remove the
        // pending turn.
        assertTrue(turns.hasMessages(1));
        two.destroy();
        assertFalse("the images stop turning with the page", turns.hasMessages(1));
    }

    @Test
    public void theFarmStyleScreensLoadingGivesWayToBack() {
        Robolectric.buildActivity(FarmStyleActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        // Back on the loading dialog must dismiss it, so the user is not stuck while the screen
        // loads.
        loading.onBackPressed();
        assertFalse(loading.isShowing());
    }

    @Test
    public void anIntroductionRowReusedShowsTheNextEntrysTitleTextAndImage() {
        LandDetailIntroduction empty = new LandDetailIntroduction(), full = new LandDetailIntroduction();
        full.setIntroductionTitle("农场");
        full.setIntroductionDescription("城郊");
        full.setIntroductionImage("http://127.0.0.1:" + SERVER.port() + "/files/land.png");
        IntroductionAdapter adapter = new IntroductionAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(empty, full));
        assertEquals(2, adapter.getCount());
        // The empty entry's row is reused as convertView for the full entry; title, description
        // and image must all become visible again.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        for (int id : new int[] {R.id.tv_introduction_title, R.id.tv_introduction_description, R.id.iv_introduction_image}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
    }

    /**
     * A new user on the detail of this farm, loaded.
     */
    private LandDetailActivity detail(String landId) throws Exception {
        // Keeps the new user in the field so the buying tests can send its token and code to the
        // server.
        user = logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home(main).getView().findViewById(R.id.ll_land_lease).performClick();
        LeasedLandActivity farms = next(main);
        XListView list = farms.findViewById(R.id.lv_leased_land);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        // Position n opens the farm with land_id n, as the list test checks for farm 1.
        list.performItemClick(null, Integer.parseInt(landId), 0);
        return loaded(next(farms));
    }

    /**
     * The detail counts as loaded once the similar farm grid has its adapter.
     */
    private static LandDetailActivity loaded(LandDetailActivity detail) {
        GridView similar = detail.findViewById(R.id.gv_similar_farm);
        waitUntil(() -> similar.getAdapter() != null);
        return detail;
    }

    /**
     * A new user on the buying choices of farm 1, reached from its detail.
     */
    private BuyLandActivity buyLand() throws Exception {
        LandDetailActivity detail = detail("1");
        detail.findViewById(R.id.ll_land_detail_buy_land).performClick();
        return next(detail);
    }

    private static int firstFree(GridView plots) throws Exception {
        String no = freePlotNo("1");
        // Matches by the plot number shown, so a free plot outside the 16 cells shown fails the
        // test.
        for (int i = 0; i < plots.getChildCount(); i++) {
            if (text(plots.getChildAt(i), R.id.tv_clod_id).equals(no)) {
                return i;
            }
        }
        throw new AssertionError("no free plot shown");
    }

    /**
     * Returns the number of the first plot with pi_state 0 on that land; fails if every plot is
     * taken.
     */
    private static String freePlotNo(String landId) throws Exception {
        JSONArray pieces = api("/api/Land/get_pieces", "land_id", landId).getJSONArray("rep");
        for (int i = 0; i < pieces.length(); i++) {
            if (pieces.getJSONObject(i).getInt("pi_state") == 0) {
                return pieces.getJSONObject(i).getString("pi_no");
            }
        }
        throw new AssertionError("no free plot");
    }

    /**
     * The order screen shows the server's order for this plot of farm 1.
     */
    private static void assertOrder(PaymentOrderActivity order, String no) throws Exception {
        View page = order.getWindow().getDecorView();
        assertEquals(no, text(page, R.id.tv_pay_lan_no));
        assertEquals("绿源生态农场", text(page, R.id.tv_pay_name));
        assertEquals("￥898.0", text(page, R.id.tv_pay_rmb));
        // The order screen got a non-empty order from the server.
        assertFalse(order.getIntent().getStringExtra("cold_order").isEmpty());
        // Once ordered, the plot is no longer the first free one the server lists.
        assertFalse("the plot is reserved", freePlotNo("1").equals(no));
    }
}

/*
 * Drives the app's payment screens under Robolectric against the test server, through AppTest's
 * api, notifyPaid and SERVER helpers. Each test logs in and gets an order, either made on the
 * server or left for a screen to make. It then opens the pay screen with the extras the app's own
 * screens pass and taps the payment choices and the pay button. Unpaid runs share the failure path
 * in assertUnpaid. Paid runs install PaidPayTask, read the order number and fee it captured,
 * report that order paid, and check the Home tab through homeShows. Most waits go through
 * waitUntil, often on loaded, which only tells that the single loading dialog is closed.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dalrivan.cn.xiaozhu_online.AppTest;
import app.dalrivan.cn.xiaozhu_online.MainActivity;
import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.entity.UserInfo;
import app.dalrivan.cn.xiaozhu_online.mine.SelectAddressManagementActivity;

/**
 * Paying the card, plot and crops orders: unpaid by either method, paid (Alipay made to pay by the
 * test's own shadow, and the provider's notice sent to the server), and the card order's address.
 */
public class PayOrderTest extends AppTest {

    /** Alipay made to pay, for the paid tests only; keeps the order info it was handed. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Volatile because pay may run on a thread other than the test's, which reads the value
         * through field once a screen has opened or a message has shown.
         */
        static volatile String orderInfo;

        /**
         * Stands in for PayTask.pay when a test installs this shadow: no payment takes place, the
         * order info is stored, and a fixed result string comes back, the one the paid tests count
         * on the screens reading as paid.
         */
        @Implementation
        protected String pay(String orderInfo, boolean showLoading) {
            PaidPayTask.orderInfo = orderInfo;
            return "resultStatus={9000};memo={};result={}";
        }

        /** A field of the order info Alipay was handed last, e.g. out_trade_no. */
        static String field(String key) {
            // Finds key="value" and returns the first value; the key goes into the pattern
            // unquoted, so keys are taken to hold no regex characters. With total_fee="698.0" in
            // the order info, field("total_fee") gives 698.0; a key that is not present gives
            // null.
            Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(orderInfo);
            return m.find() ? m.group(1) : null;
        }
    }

    @Test
    public void aPlotOrderUnpaidByEitherMethodStaysOnItsScreen() throws Exception {
        // Land 2 supplies the free plot, and the plot order exists on the server before the pay
        // screen opens.
        PaymentOrderActivity pay = plotPayScreen(logIn(), freePiece("2"));
        assertUnpaid(pay, R.id.tv_confirm_pay);
    }

    @Test
    public void theCardAndCropsOrdersUnpaidStayOnTheirScreens() throws Exception {
        UserInfo user = logIn();
        // cardPayScreen returns only once the confirm screen has its order, so assertUnpaid taps
        // pay on a made order.
        assertUnpaid(cardPayScreen(), R.id.tv_pay_buy_card);

        // The crops screen needs a plot the user already owns and has paid for.
        String piece = ownPlot(user);
        PlantPaymentOrderActivity plant = cropsPayScreen(piece);
        assertUnpaid(plant, R.id.tv_confirm_pay);
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void aPaidPlotIsOnHomeAfterTheSuccessScreen() throws Exception {
        UserInfo user = logIn();
        MainActivity main = home();
        PaymentOrderActivity pay = plotPayScreen(user, freePiece("2"));
        // The plot number on the pay screen is what Home must later list in a group title.
        String pieceNo = ((TextView) pay.findViewById(R.id.tv_pay_lan_no)).getText().toString();
        pay.findViewById(R.id.cb_ali_pay).performClick();
        pay.findViewById(R.id.tv_confirm_pay).performClick();
        // peekNextStartedActivity leaves the started intent in place while waiting, so next can
        // still take it.
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        PaySuccessActivity success = next(pay);
        // The fee handed to Alipay is the plot order's amount, passed in the cold_amount extra.
        assertEquals("698.0", PaidPayTask.field("total_fee"));
        // The server is told that this exact order, the one Alipay was handed, is paid before Home
        // is checked.
        notifyPaid(PaidPayTask.field("out_trade_no"));

        success.findViewById(R.id.tv_back).performClick();
        // Home titles a plot group 「土地编号:<number>」, so the wait matches the whole bracketed title
        // rather than the bare number.
        waitUntil(() -> homeShows(main).contains("「土地编号:" + pieceNo + "」"));
        // Going back from the success screen closes both it and the pay screen.
        assertTrue(pay.isFinishing() && success.isFinishing());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidCropsShowTheScreensMessageAndGrowOnHome() throws Exception {
        UserInfo user = logIn();
        String piece = ownPlot(user);
        MainActivity main = home();
        PlantPaymentOrderActivity plant = cropsPayScreen(piece);
        plant.findViewById(R.id.cb_ali_pay).performClick();
        plant.findViewById(R.id.tv_confirm_pay).performClick();
        // Unlike the plot and card orders, paid crops end with a message on their own screen
        // rather than a success screen.
        waitForToast("种植成功");
        // Waits for the pay screen's request to end before the order is reported paid.
        waitUntil(PayOrderTest::loaded);
        notifyPaid(PaidPayTask.field("out_trade_no"));
        // Home loaded before the crops were paid, so it is pulled to refresh before both crop
        // names can appear.
        pull(main);
        waitUntil(() -> homeShows(main).contains("番茄") && homeShows(main).contains("黄瓜"));
        assertTrue(plant.isFinishing());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void theCardOrderUsesTheAddressChosenOnTheConfirmScreen() throws Exception {
        UserInfo user = logIn();
        // The first address is the default, so the confirm screen starts on it; the second is not
        // default, and its id is kept to check the paid order.
        api("/api/Address/add_address", "token", user.getToken(), "user_name", "小王", "user_mobile", "13800000001",
                "user_province", "广东省", "user_city", "广州市", "user_area", "天河区", "user_address", "一号", "is_default", "1");
        String chosen = api("/api/Address/add_address", "token", user.getToken(), "user_name", "小李",
                "user_mobile", "13800000002", "user_province", "广东省", "user_city", "深圳市", "user_area", "南山区",
                "user_address", "二号", "is_default", "0").getJSONObject("rep").getString("address_id");
        MainActivity main = home();
        ConfirmOrderActivity confirm = cardPayScreen();
        assertEquals("小王", ((TextView) confirm.findViewById(R.id.tv_user_name)).getText().toString());
        String pieceNo = ((TextView) confirm.findViewById(R.id.tv_pay_lan_no)).getText().toString();
        // The order made for the default address, kept to tell apart the new order made after the
        // change.
        String firstOrder = orderOf(confirm);

        confirm.findViewById(R.id.rl_is_have_address).performClick();
        // The intent the address row started is taken and built as a real picker activity.
        Intent pick = shadowOf(confirm).getNextStartedActivity();
        SelectAddressManagementActivity select = Robolectric.buildActivity(SelectAddressManagementActivity.class,
                pick).setup().get();
        ListView list = select.findViewById(R.id.lv_address_management);
        // The picker loads the addresses from the server; the wait makes sure both are listed
        // before one is tapped.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // List position 1 is the second address; the name check after the result confirms it is
        // the chosen one.
        list.performItemClick(null, 1, 1);
        // Robolectric does not route one built activity's result to another, so the picker's
        // result code and intent are delivered to the confirm screen by hand, against the intent
        // it started.
        shadowOf(confirm).receiveResult(pick, shadowOf(select).getResultCode(),
                shadowOf(select).getResultIntent());
        assertEquals("小李", ((TextView) confirm.findViewById(R.id.tv_user_name)).getText().toString());
        // Changing the address makes the screen get a new order, so the wait is for an order
        // number other than the first.
        waitUntil(() -> !orderOf(confirm).isEmpty() && !orderOf(confirm).equals(firstOrder));

        confirm.findViewById(R.id.cb_ali_pay).performClick();
        confirm.findViewById(R.id.tv_pay_buy_card).performClick();
        waitUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        PaySuccessActivity success = next(confirm);
        String orderSn = PaidPayTask.field("out_trade_no");
        // The order paid is the new one, and the server holds the chosen address id for it.
        assertEquals(chosen, SERVER.orderAddress(orderSn));
        notifyPaid(orderSn);
        success.findViewById(R.id.tv_back).performClick();
        waitUntil(() -> homeShows(main).contains("「土地编号:" + pieceNo + "」"));
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void aCardOrderIsMadeBeforeItIsPaidAndItsRefusalIsShown() throws Exception {
        logIn();
        // This intent stays without extras for the second screen; the first screen gets a copy, so
        // the invite code is added only to the copy.
        Intent intent = new Intent(MyApplication.getInstance(), ConfirmOrderActivity.class);
        Robolectric.buildActivity(ConfirmOrderActivity.class, new Intent(intent).putExtra("invite_code", "NOCODE")).setup();
        waitForToast("邀请码无效");

        ConnectivityManager connectivity = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network while the screen is set up, it makes no order at creation; the
        // network is back before pay is tapped.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        confirm.findViewById(R.id.cb_ali_pay).performClick();
        confirm.findViewById(R.id.tv_pay_buy_card).performClick();
        // The first tap only makes the order: the number gets set and no screen opens.
        waitUntil(() -> !orderOf(confirm).isEmpty());
        assertNull(shadowOf(confirm).getNextStartedActivity());
        // The second tap pays the order just made, and that number is what Alipay receives.
        confirm.findViewById(R.id.tv_pay_buy_card).performClick();
        waitUntil(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertEquals(orderOf(confirm), PaidPayTask.field("out_trade_no"));
    }

    /**
     * No method chosen shows the screen's message; Alipay unpaid shows 支付失败; WeChat (no client
     * here) hands the screen's handler its failure; no screen opens.
     */
    static void assertUnpaid(Activity pay, int payButton) {
        // With no method chosen, tapping pay shows only the message.
        pay.findViewById(payButton).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // Without PaidPayTask installed, the Alipay attempt ends in the 支付失败 message.
        pay.findViewById(R.id.cb_ali_pay).performClick();
        pay.findViewById(payButton).performClick();
        waitForToast("支付失败");
        // Cleared so the log entry waited for below comes from this WeChat attempt and not from an
        // earlier call on another screen.
        ShadowLog.clear();
        pay.findViewById(R.id.cb_we_chat_pay).performClick();
        pay.findViewById(payButton).performClick();
        // The screen's handler logs the pay result under tag TAG; the wait ends when the failure
        // entry appears.
        waitUntil(() -> {
            for (LogItem item : ShadowLog.getLogsForTag("TAG")) {
                if (item.msg.equals("支付结果: 支付失败 -1")) {
                    return true;
                }
            }
            return false;
        });
        assertEquals("请先安装微信应用", ShadowToast.getTextOfLatestToast());
        // None of the three attempts left a started screen, and the pay screen stays open.
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertFalse(pay.isFinishing());
    }

    /** The first free plot of a farm, as its plot list gives it. */
    private static String freePiece(String landId) throws Exception {
        JSONArray pieces = api("/api/Land/get_pieces", "land_id", landId).getJSONArray("rep");
        // The loop has no bound: if no plot has pi_state 0, getJSONObject runs past the end and
        // throws a JSONException rather than returning.
        for (int i = 0; ; i++) {
            if (pieces.getJSONObject(i).getInt("pi_state") == 0) {
                return pieces.getJSONObject(i).getString("pi_id");
            }
        }
    }

    /** A plot the user has leased and paid for. */
    private static String ownPlot(UserInfo user) throws Exception {
        String piece = freePiece("2");
        // The plot order is made and reported paid directly on the server, with no screen
        // involved.
        notifyPaid(api("/api/Land/save_order", "token", user.getToken(), "piece_id", piece)
                .getJSONObject("rep").getString("order_sn"));
        return piece;
    }

    /** The plot's pay screen, opened with what SelectLandActivity hands it for the server's order. */
    private static PaymentOrderActivity plotPayScreen(UserInfo user, String piece) throws Exception {
        JSONObject rep = api("/api/Land/save_order", "token", user.getToken(), "piece_id", piece).getJSONObject("rep");
        // The extras map the reply the way the plot screen reads them: piece_no to cold_id,
        // land_name to cold_name, order_amount to cold_amount and order_sn to cold_order.
        Intent intent = new Intent(MyApplication.getInstance(), PaymentOrderActivity.class)
                .putExtra("cold_id", rep.getString("piece_no")).putExtra("cold_name", rep.getString("land_name"))
                .putExtra("cold_amount", rep.getDouble("order_amount")).putExtra("cold_order", rep.getString("order_sn"));
        return Robolectric.buildActivity(PaymentOrderActivity.class, intent).setup().get();
    }

    /** The card's confirm screen, reached by buying a card on FreeLandActivity; its order made. */
    private static ConfirmOrderActivity cardPayScreen() {
        FreeLandActivity free = Robolectric.buildActivity(FreeLandActivity.class).setup().get();
        // Buying a card on the free-land screen starts the confirm screen, which then asks the
        // server for the order.
        free.findViewById(R.id.tv_buy_card).performClick();
        waitUntil(() -> shadowOf(free).peekNextStartedActivity() != null);
        ConfirmOrderActivity confirm = next(free);
        waitUntil(() -> !orderOf(confirm).isEmpty());
        return confirm;
    }

    /**
     * The order number ConfirmOrderActivity pays, "" until the server's reply is in. (The screen
     * shows nothing of the reply, and the app's one loading dialog is closed by whichever request
     * ends, so it tells nothing.)
     */
    private static String orderOf(ConfirmOrderActivity confirm) {
        try {
            // mOrder is private and no view shows it, so it is read by reflection.
            Field order = ConfirmOrderActivity.class.getDeclaredField("mOrder");
            order.setAccessible(true);
            return (String) order.get(confirm);
        } catch (ReflectiveOperationException e) {
            // Wrapped unchecked so callers, lambdas included, need no checked-exception handling.
            throw new IllegalStateException(e);
        }
    }

    /** The crops' pay screen for 番茄 and 黄瓜 on the user's plot, as SelectPlantActivity opens it. */
    private static PlantPaymentOrderActivity cropsPayScreen(String piece) {
        // The plot goes in cold_id and the seed ids in piece_id as a comma list; the wait below
        // checks that the screen names them 番茄 and 黄瓜.
        Intent intent = new Intent(MyApplication.getInstance(), PlantPaymentOrderActivity.class)
                .putExtra("cold_id", piece).putExtra("piece_id", "1,2");
        PlantPaymentOrderActivity plant = Robolectric.buildActivity(PlantPaymentOrderActivity.class, intent)
                .setup().get();
        TextView seeds = plant.findViewById(R.id.tv_seed_name);
        // Both the names and the closed dialog are needed, because another request can close the
        // dialog on its own.
        waitUntil(() -> seeds.getText().toString().equals("番茄、黄瓜") && loaded());
        return plant;
    }

    /** True when the app's one loading dialog is closed: the request that showed it (or another) has ended. */
    static boolean loaded() {
        // Reads the most recent dialog Robolectric has seen, so any dialog shown later is the one
        // checked.
        return !ShadowDialog.getLatestDialog().isShowing();
    }

    /** The main screen, its Home tab loaded. */
    static MainActivity home() {
        // Setting up MainActivity starts the Home tab's load; the wait ends when the loading
        // dialog closes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(PayOrderTest::loaded);
        return main;
    }

    /** A pull on the Home tab, which refreshes it. */
    static void pull(MainActivity main) {
        View home = main.findViewById(R.id.lv_home);
        // All four events share down time t and form one drag: down at y 100, moves to 150 and
        // then 300, up at 300, a 200-pixel pull over 30 ms.
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 150, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /** The plots (group titles) and crops (names) that the Home tab lists. */
    static String homeShows(MainActivity main) {
        // Views are built from the adapter with no convertView rather than read off the screen, so
        // the children of collapsed groups are included.
        ExpandableListView list = main.findViewById(R.id.home_ExListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder shown = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            shown.append(((TextView) adapter.getGroupView(g, true, null, list).findViewById(R.id.textView_land))
                    .getText()).append('\n');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                shown.append(((TextView) adapter.getChildView(g, c, false, null, list)
                        .findViewById(R.id.home_plant_name)).getText()).append('\n');
            }
        }
        // Gives one line per plot title, each followed by one line per crop name of that plot.
        return shown.toString();
    }
}

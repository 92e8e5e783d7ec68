/*
 * Checks the Mine tab's screens under Robolectric by tapping views and reading texts, toasts,
 * dialogs and started intents. fromMine opens MainActivity, switches to the Mine tab, taps a row
 * and returns the screen it started. Server state is prepared through the api helper from AppTest.
 * dial opens a page's call dialog, taps dial and returns whatever intent the page started, which
 * the permission test compares before and after granting CALL_PHONE. The feedback test reads its
 * result from System.out, which it captures for the duration of the submit.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import app.dalrivan.cn.xiaozhu_online.AppTest;
import app.dalrivan.cn.xiaozhu_online.MainActivity;
import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.entity.UserInfo;

/**
 * The Mine tab's own screens: my account and its withdrawal, the invite code, the subsidy and
 * investment pages with their call dialog, and feedback.
 */
public class MyAccountTest extends AppTest {

    @Test
    public void myAccountShowsTheBalanceAndBillsAndLeadsToWithdrawal() throws Exception {
        UserInfo user = logIn();
        // Creating and paying a card order gives the account bills: a 365 payment and a 100
        // cashback, as the rows below expect.
        api("/api/Card/get_order", "token", user.getToken(), "invite_code", "");
        notifyPaid(api("/api/Card/save_order", "token", user.getToken(), "address_id", "", "invite_code", "")
                .getJSONObject("rep").getString("order_sn"));

        MyAccountActivity account = fromMine(R.id.rl_user_account);
        TextView money = account.findViewById(R.id.tv_account_money);
        // The balance is shown with two decimals, while bill amounts carry a sign and one decimal.
        waitUntil(() -> money.getText().toString().equals("100.00"));
        ListView bills = account.findViewById(R.id.lv_capital);
        // The cashback row is listed first and the payment second.
        waitUntil(() -> bills.getChildCount() == 2);
        assertEquals("地主卡返现", text(bills.getChildAt(0), R.id.tv_cash_name));
        assertEquals("+100.0", text(bills.getChildAt(0), R.id.tv_cash_money));
        assertEquals("-365.0", text(bills.getChildAt(1), R.id.tv_cash_money));

        account.findViewById(R.id.tv_cash).performClick();
        BalanceCashActivity cash = next(account);
        cash.findViewById(R.id.tv_confirm_cash).performClick();
        // Confirming withdrawal leads to the over-balance page with its fixed text.
        OverBalanceCashActivity over = next(cash);
        assertEquals(over.getString(R.string.screen_over_balance_cash_text), text(over, R.id.tv_text));
    }

    @Test
    public void withoutBalanceOrBillsWithdrawalStaysShut() throws Exception {
        logIn();
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // With no bills, the empty layout shows and the list is hidden.
        waitUntil(() -> account.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, account.findViewById(R.id.ll_list_view).getVisibility());
        account.findViewById(R.id.tv_cash).performClick();
        // Withdrawal starts no screen when there is no balance or bill.
        assertNull(shadowOf(account).getNextStartedActivity());
    }

    @Test
    public void inviteCodeIsSharedToQQAndQZoneButWeChatIsMissing() throws Exception {
        UserInfo user = logIn();
        PreferentialCodeActivity code = fromMine(R.id.rl_promo_code);
        // Opening the screen already reports that WeChat is not installed.
        assertEquals("请先安装微信应用", ShadowToast.getTextOfLatestToast());
        assertEquals(code.getString(R.string.text_send_yaoqingma) + " " + user.getUserCode(),
                text(code, R.id.tv_preferential_code));
        for (int target : new int[]{R.id.tv_share_qq, R.id.tv_share_qzone}) {
            // Clearing toasts means each pass's waitForToast cannot match the previous pass's
            // toast.
            ShadowToast.reset();
            code.findViewById(R.id.rl_share).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(target).performClick();
            // Picking a target closes the share sheet.
            assertFalse(sheet.isShowing());
            waitForToast("分享成功");
        }
    }

    @Test
    public void callDialogsDialOnlyWithThePermission() throws Exception {
        logIn();
        SubsidyActivity subsidy = fromMine(R.id.rl_make_money);
        AttractInvestmentActivity investment = Robolectric.buildActivity(AttractInvestmentActivity.class).setup().get();
        for (Activity page : new Activity[]{subsidy, investment}) {
            // Without the permission, dialing starts the system permission request instead of a
            // call.
            Intent asked = dial(page, page == subsidy ? R.id.iv_phone : R.id.rl_hotel);
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
            assertEquals(Manifest.permission.CALL_PHONE,
                    shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        }
        // Granting CALL_PHONE for the whole application lets the same dialogs start ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent call = dial(subsidy, R.id.iv_phone);
        assertEquals(Intent.ACTION_CALL + " tel:010-12345678", call.getAction() + " " + call.getData());

        call = dial(investment, R.id.rl_hotel);
        // Each page dials its own number.
        assertEquals(Intent.ACTION_CALL + " tel:13800000000", call.getAction() + " " + call.getData());
    }

    @Test
    public void feedbackSendsTheTextContactAndBothRatings() throws Exception {
        UserInfo user = logIn();
        CommentFeedbackActivity feedback = fromMine(R.id.rl_comment_feedback);
        ((EditText) feedback.findViewById(R.id.et_comment_feedback)).setText("希望多些蔬菜品种");
        ((EditText) feedback.findViewById(R.id.et_user_contact)).setText("13800000009");
        feedback.findViewById(R.id.rb_content_like).performClick();
        feedback.findViewById(R.id.rb_design_no_like).performClick();
        // System.out is swapped for a UTF-8 buffer so the logged line, which holds Chinese text,
        // can be read back. The finally block restores the stream even if waiting fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            feedback.findViewById(R.id.tv_right_text).performClick();
            waitForToast("提交成功");
        } finally {
            System.setOut(out);
        }
        assertTrue(feedback.isFinishing());
        // Tapping rb_content_like shows as function=1 and rb_design_no_like as design=-1. The
        // captured log is the failure message.
        assertTrue(log.toString("UTF-8"), log.toString("UTF-8").contains("[FEEDBACK] user=" + user.getUserId()
                + " contact=13800000009 function=1 design=-1 content=希望多些蔬菜品种"));
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        // No login is needed, since the input is rejected before anything is sent.
        CommentFeedbackActivity feedback = Robolectric.buildActivity(CommentFeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.et_comment_feedback)).setText("   ");
        feedback.findViewById(R.id.tv_right_text).performClick();
        assertEquals("请输入您的建议", ShadowToast.getTextOfLatestToast());
        // Idling the looper runs any queued finish before checking that the screen stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(feedback.isFinishing());
    }

    /**
     * Opens the app's main screen, goes to the Mine tab and taps the row, as a user does.
     */
    private static <T extends Activity> T fromMine(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_mine).performClick();
        // The tab switch is posted, so the looper is drained before the row is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        return next(main);
    }

    /**
     * Opens the call dialog with this view, taps 拨打, and returns the screen started (null if none).
     */
    private static Intent dial(Activity page, int opener) {
        page.findViewById(opener).performClick();
        // The call dialog is the latest dialog shown, and tapping dial must close it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_dial_telephone).performClick();
        assertFalse(dialog.isShowing());
        // Returns null if the page started nothing.
        return shadowOf(page).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

/*
 * Drives the scan-to-pay and restaurant screens against the test server, reusing PayOrderTest's
 * PaidPayTask shadow to make Alipay pay and its field to read the fee and order number handed
 * over. The scan test uses scan to feed the scanner's camera a frame that holds a generated QR
 * code. It then pays on the quick payment screen that opens and checks the receipt fields. The
 * restaurant test walks the list, profile and bill screens, the first two built offline and then
 * reloaded. The last tests take both bill screens through assertBillBranches, which ends in
 * PayOrderTest.assertUnpaid.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import app.dalrivan.cn.xiaozhu_online.AppTest;
import app.dalrivan.cn.xiaozhu_online.MainActivity;
import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.home.PayOrderTest.PaidPayTask;

/**
 * Scan to pay (the camera sees a venue's QR code) and the restaurants, paid through Alipay made to
 * pay by the test's shadow; then the branches of their bill screens.
 */
public class ScanAndRestaurantTest extends AppTest {

    @Test
    @Config(shadows = PaidPayTask.class)
    public void aScannedVenueIsPaidAndShowsTheReceipt() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The restaurant entry on the main screen opens the scanner, which scan takes as a
        // CaptureActivity.
        main.findViewById(R.id.ll_restaurant).performClick();
        // Camera permission is granted before the scanner is reached through next.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA);
        QuickPaymentActivity quick = scan(next(main), "SCENE0001");
        TextView payee = quick.findViewById(R.id.tv_consumption_payee);
        // The payee is filled in from the server's reply for the scanned code, so its text is
        // waited for.
        waitUntil(() -> payee.getText().toString().equals("收款方: 绿源生态农场采摘园"));
        assertEquals("消费项目: 绿源生态农场", text(quick, R.id.tv_consumption_project));
        quick.findViewById(R.id.tv_consumption_remind).performClick();
        // next takes the remind screen's intent, so the later wait sees only the receipt's start.
        assertTrue(next(quick) instanceof ConsumptionRemindActivity);

        ((EditText) quick.findViewById(R.id.et_pay_total_money)).setText("100");
        quick.findViewById(R.id.cb_ali_pay).performClick();
        quick.findViewById(R.id.tv_confirm_pay).performClick();
        waitUntil(() -> shadowOf(quick).peekNextStartedActivity() != null);
        PaymentSuccessActivity receipt = next(quick);
        String orderSn = PaidPayTask.field("out_trade_no");
        notifyPaid(orderSn);
        // 100 entered gives 90 handed to Alipay, 10 off, which the receipt shows as the discount.
        assertEquals("90.0", PaidPayTask.field("total_fee"));
        // Seven receipt fields joined by spaces: amount paid, amount entered, discount, payee,
        // project, method, and the trade number, which must be the order number Alipay received.
        assertEquals("￥90.0 ￥100.0 ￥10.0 绿源生态农场采摘园 绿源生态农场 支付宝支付 " + orderSn,
                String.join(" ", text(receipt, R.id.tv_total_amount), text(receipt, R.id.tv_discount),
                        text(receipt, R.id.tv_discount_again), text(receipt, R.id.tv_skf),
                        text(receipt, R.id.tv_consumer_project), text(receipt, R.id.tv_payment_method),
                        text(receipt, R.id.tv_trading_number)));
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void aRestaurantFromTheListIsPaidTheOrdersAmount() throws Exception {
        logIn();
        ConnectivityManager connectivity = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null); // opened offline, reloaded once online
        RestaurantActivity restaurants = Robolectric.buildActivity(RestaurantActivity.class).setup().get();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Reloading with the network back loads the restaurants that the offline setup did not.
        restaurants.findViewById(R.id.tv_text_reload).performClick();
        ListView list = restaurants.findViewById(R.id.lv_restaurant);
        // Header and footer views are left out, so exactly three restaurant rows must be listed.
        waitUntil(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        assertEquals(View.GONE, restaurants.findViewById(R.id.ll_network_error).getVisibility());
        // the row of 溪谷鱼庄 (being built) reused for 绿源农家菜馆 (open)
        View row = list.getAdapter().getView(1, list.getAdapter().getView(3, null, list), list);
        TextView state = row.findViewById(R.id.tv_land_development);
        // The reused row must reset state text, alpha and name colour; the mask drops the colour's
        // alpha byte, so 0xFF333333 formats as #333333.
        assertEquals("营业中 1.0 #333333", state.getText() + " " + state.getAlpha() + " " + String.format("#%06X",
                ((TextView) row.findViewById(R.id.tv_land_name)).getCurrentTextColor() & 0xFFFFFF));
        list.performItemClick(null, 1, 1);
        // The profile is built offline too, so it is also reloaded once the network is back.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RestaurantProfileActivity profile = next(restaurants);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        profile.findViewById(R.id.tv_text_reload).performClick();
        ImageView photo = profile.findViewById(R.id.iv_img);
        waitUntil(() -> text(profile, R.id.tv_restaurant_profile_name).equals("绿源农家菜馆")
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() == 64); // the hotel's 96x64 photo
        // With these tiers, the 150 entered below falls in the first one: 150 - 10 = 140, the fee
        // asserted after paying.
        assertEquals("在线支付满￥100减￥10,满￥200减￥30", text(profile, R.id.tv_discount));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rl_restaurant_detail).getVisibility());
        ListView description = profile.findViewById(R.id.lv_restaurant_profile);
        assertEquals("农场自种蔬菜，现摘现做。", ((TextView) description.getAdapter().getView(0, null, description)
                .findViewById(R.id.tv_restaurant_profile_text)).getText().toString());

        // With CALL_PHONE granted, dialling from the dialog starts an ACTION_CALL intent directly.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CALL_PHONE);
        profile.findViewById(R.id.iv_shape).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("020-88881111", ((TextView) call.getWindow().findViewById(R.id.tv_phone_number)).getText().toString());
        call.getWindow().findViewById(R.id.tv_dial_telephone).performClick();
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:020-88881111", dial.getAction() + " " + dial.getData());

        profile.findViewById(R.id.tv_check).performClick();
        RestaurantPayActivity pay = next(profile);
        ((EditText) pay.findViewById(R.id.et_pay_total_money)).setText("150");
        pay.findViewById(R.id.cb_ali_pay).performClick();
        pay.findViewById(R.id.tv_confirm_pay).performClick();
        // After paying, the bill screen closes itself instead of opening a receipt.
        waitUntil(() -> pay.isFinishing());
        assertEquals("140.0", PaidPayTask.field("total_fee"));
        notifyPaid(PaidPayTask.field("out_trade_no"));
        // Paying also closes the restaurant profile behind the bill screen.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void anUnknownCodeShowsTheServersMessage() {
        // No login here; the server's refusal of the code shows as a message.
        Robolectric.buildActivity(QuickPaymentActivity.class, new Intent(MyApplication.getInstance(),
                QuickPaymentActivity.class).putExtra("quick_url", "NOT-A-VENUE")).setup();
        waitForToast("无效的二维码");
    }

    @Test
    public void aBillNeedsAMethodAndAnAmountAndUnpaidStaysOnItsScreen() throws Exception {
        logIn();
        QuickPaymentActivity quick = Robolectric.buildActivity(QuickPaymentActivity.class, new Intent(
                MyApplication.getInstance(), QuickPaymentActivity.class).putExtra("quick_url", "SCENE0002")).setup().get();
        waitUntil(() -> text(quick, R.id.tv_consumption_payee).equals("收款方: 阳光果蔬园小卖部"));
        assertBillBranches(quick);
        ((EditText) quick.findViewById(R.id.et_pay_total_money)).setText("."); // not yet a number
        // While the input does not parse as a number, the button keeps its plain label.
        assertEquals("确认支付", text(quick, R.id.tv_confirm_pay));

        // The restaurant bill is opened directly with the id and name extras it reads.
        RestaurantPayActivity pay = Robolectric.buildActivity(RestaurantPayActivity.class, new Intent(
                MyApplication.getInstance(), RestaurantPayActivity.class).putExtra("restaurant_id", "2")
                .putExtra("restaurant_name", "阳光土鸡馆")).setup().get();
        assertBillBranches(pay);
    }

    /** An empty amount shows the screen's message; then with an amount, no method and unpaid. */
    private static void assertBillBranches(Activity bill) {
        bill.findViewById(R.id.cb_ali_pay).performClick();
        // Alipay is chosen but no amount is entered, so only the amount message shows.
        bill.findViewById(R.id.tv_confirm_pay).performClick();
        waitForToast("请输入消费金额");
        // This second click clears Alipay again, since assertUnpaid starts with no method chosen.
        bill.findViewById(R.id.cb_ali_pay).performClick();
        ((EditText) bill.findViewById(R.id.et_pay_total_money)).setText("60");
        PayOrderTest.assertUnpaid(bill, R.id.tv_confirm_pay);
    }

    /**
     * The scanner's camera sees a frame holding this QR code; the quick payment it opens.
     */
    private static QuickPaymentActivity scan(CaptureActivity capture, String code) throws Exception {
        // mCamera is private, so the scanner's camera is read by reflection to learn its preview
        // size and reach its callback.
        Field field = CaptureActivity.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is a square whose side is the preview height, drawn from the top-left corner,
        // so it fits when the preview is at least as wide as it is tall.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.height, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: the Y plane, then the chroma
        // Every byte set to 0xFF gives a white frame; a 640x480 preview would take 640 * 480 * 3 /
        // 2 = 460800 bytes.
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // A dark module sets the luma of pixel x in row y, rows being size.width bytes
                    // apart; the chroma is left as it is.
                    frame[y * size.width + x] = 0;
                }
            }
        }
        // The camera shadow hands the frame to the preview callback the scanner registered; a
        // successful decode closes the scanner and starts the quick payment.
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        return next(capture);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

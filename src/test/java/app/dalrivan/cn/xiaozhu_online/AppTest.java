package app.dalrivan.cn.xiaozhu_online;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseSharedPreferences;
import app.dalrivan.cn.xiaozhu_online.db.DataHelper;
import app.dalrivan.cn.xiaozhu_online.entity.UserInfo;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.Utils;
import stubs.server.FarmServer;

/**
 * Base of the job tests: the server stand-in runs in-process on a free port and the app is pointed
 * at it (before any app class reads Url), and a few steps that tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final FarmServer SERVER = startServer();
    private static int phones;

    private static FarmServer startServer() {
        try {
            FarmServer server = FarmServer.start(0, new File("stubs/server"));
            System.setProperty("xiaozhu.api", "http://127.0.0.1:" + server.port());
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's one loading dialog is static: one a former test left open belongs to a window
     * that is gone.
     */
    @Before
    public void forgetTheLoadingDialog() {
        ReflectionHelpers.setStaticField(ShowDialog.class, "dialog", null);
    }

    /**
     * Runs the main looper, where replies from the server arrive, until done holds (10 s at most).
     */
    protected static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Builds and shows the screen that from started last.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Turns to the guide's last page and taps its start button.
     */
    protected static void endGuide(GuideActivity guide) {
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(R.id.tv_guide_start);
            if (start.getVisibility() == View.VISIBLE) {
                start.performClick();
            }
        }
    }

    /**
     * Waits for a toast with this text.
     */
    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Calls the server directly, for a test's setup or a payment notice, and returns its reply.
     */
    protected static JSONObject api(String path, String... keyValues) {
        StringBuilder body = new StringBuilder();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            return new JSONObject(post(path, body.toString(), "application/x-www-form-urlencoded"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String post(String path, String body, String type) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + SERVER.port() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", type);
        OutputStream out = connection.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /**
     * The payment provider's notice that the order is paid, as WeChat's server would send it.
     */
    protected static void notifyPaid(String orderSn) throws Exception {
        post("/api/Order/notify_wxpay", "<xml><out_trade_no><![CDATA[" + orderSn
                + "]]></out_trade_no><result_code><![CDATA[SUCCESS]]></result_code></xml>", "text/xml");
    }

    /**
     * A phone number no test has used yet.
     */
    protected static String newPhone() {
        return String.valueOf(13900000000L + (++phones));
    }

    /**
     * Registers a user with this password on the server, reading the code from the server's log.
     */
    protected static JSONObject register(String phone, String password) throws Exception {
        api("/api/login/get_regcode", "user_phoneNum", phone);
        return api("/api/login/register", "user_phoneNum", phone, "user_password", Utils.md5(password),
                "user_nickname", "小王", "vcode", SERVER.smsCode("reg", phone)).getJSONObject("rep");
    }

    /**
     * A new user, logged in as LoginActivity keeps a login: in MyApplication, the UserLogin
     * preferences and DataHelper.
     */
    protected static UserInfo logIn() throws Exception {
        JSONObject rep = register(newPhone(), "123456");
        UserInfo user = new UserInfo();
        user.setToken(rep.getString("token"));
        user.setUserId(rep.getString("user_id"));
        user.setUserName(rep.getString("user_nickname"));
        user.setUserMobile(rep.getString("user_mobile"));
        user.setUserIcon(rep.getString("user_headpic"));
        user.setUserSex(rep.getInt("user_sex"));
        user.setUserCode(rep.getString("user_code"));
        MyApplication.getInstance().UserInfo = user;
        DataHelper dataHelper = new DataHelper(MyApplication.getInstance());
        dataHelper.SaveUserInfo(user);
        dataHelper.Close();
        BaseSharedPreferences preferences = new BaseSharedPreferences(MyApplication.getInstance(),
                BaseSharedPreferences.UserLogin);
        preferences.openEditor();
        preferences.editor.putBoolean(BaseSharedPreferences.ISLOGIN, true);
        preferences.editor.putString(BaseSharedPreferences.USERID, user.getUserId());
        preferences.closeEditor();
        return user;
    }
}

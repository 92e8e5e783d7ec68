/*
 * Walks the account screens as a user does from the main screen, under Robolectric. It checks each
 * result wherever a login is kept: MyApplication.UserInfo, the UserLogin preferences, the
 * DataHelper database and, through api, the server. Screens are chained with next when a tap
 * starts the next screen at once, and with after when it starts only once the server answers. tap
 * idles the main looper after each click so posted work has run before an assertion. tap, type,
 * text, after and logInOnServer are package-visible, and AccountErrorsTest imports them.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.dalrivan.cn.xiaozhu_online.AppTest;
import app.dalrivan.cn.xiaozhu_online.MainActivity;
import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.db.DataHelper;
import app.dalrivan.cn.xiaozhu_online.entity.UserInfo;
import app.dalrivan.cn.xiaozhu_online.utils.Utils;
import app.dalrivan.cn.xiaozhu_online.view.ProgressWebView;

/**
 * The account jobs from the app's start: register, log in (phone, QQ, Weibo, WeChat), forgotten
 * and changed passwords, binding a phone, the profile, logging out and About.
 */
public class AccountTest extends AppTest {

    @Test
    public void registerFromTheMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.tv_mine);
        tap(main, R.id.tv_login_or_register);
        LoginActivity login = next(main);
        tap(login, R.id.tv_register);
        RegisterPhoneNumberActivity phoneScreen = next(login);
        String phone = newPhone();
        type(phoneScreen, R.id.et_register_phone_number, phone);
        tap(phoneScreen, R.id.tv_send_code);
        // The code screen opens only after the server answers the send, hence after rather than
        // next.
        GetCodeActivity codeScreen = after(phoneScreen);

        Button again = codeScreen.findViewById(R.id.btn_send_code_again);
        // Resending shows a progress dialog; once it closes, the countdown has begun.
        again.performClick();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The button stays disabled while counting down from 60 seconds.
        assertFalse(again.isEnabled());
        assertEquals("60秒", again.getText().toString());

        // The code is read back from the server under its reg kind, the kind the app just
        // requested for this phone.
        type(codeScreen, R.id.et_register_code, SERVER.smsCode("reg", phone));
        tap(codeScreen, R.id.tv_next);
        RegisterUserInfoActivity userInfo = next(codeScreen);
        type(userInfo, R.id.et_register_user_name, "新农人");
        type(userInfo, R.id.et_register_password, "abc123");
        type(userInfo, R.id.et_register_password_again, "abc123");
        tap(userInfo, R.id.tv_register_over);
        // Registration starts a new main screen once the server accepts, and that screen shows the
        // new user.
        MainActivity newMain = after(userInfo);

        UserInfo user = assertLoggedIn("新农人");
        assertEquals(phone, user.getUserMobile());
        tap(newMain, R.id.tv_mine);
        assertEquals(View.GONE, newMain.findViewById(R.id.tv_login_or_register).getVisibility());
        tap(newMain, R.id.tv_edit_information);
        EditInformationActivity edit = next(newMain);
        assertEquals("新农人", text(edit, R.id.tv_user_nick_name));
    }

    @Test
    public void logInWithPhoneRefreshesTheTabs() throws Exception {
        String phone = newPhone();
        register(phone, "123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The message tab is opened first so the test can check that logging in refreshes it as
        // well as the mine tab.
        tap(main, R.id.tv_message);
        tap(main, R.id.tv_mine);
        // The mine tab loads behind a dialog, and the checks wait until it closes.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_no_login).getVisibility());
        tap(main, R.id.tv_login_or_register);
        LoginActivity login = next(main);
        type(login, R.id.et_login_phone_number, phone);
        type(login, R.id.et_login_password, "123456");
        tap(login, R.id.tv_login);
        // The login screen finishes itself on success, which shows the answer has arrived.
        waitUntil(login::isFinishing);

        assertLoggedIn("小王");
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_edit_information).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_login_or_register).getVisibility());
        // The newest system message appears on the already open message tab.
        waitUntil(() -> "注册成功".equals(text(main, R.id.tv_newest_system_message)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_no_login).getVisibility());
    }

    @Test
    public void logInWithQqOrWeiboButNotWeChat() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.iv_qq);
        waitUntil(login::isFinishing);
        // QQ names are generated, so only the prefix is checked and assertLoggedIn is given null.
        assertTrue(assertLoggedIn(null).getUserName().startsWith("QQ用户"));

        // Clearing the session tells the next login apart from this one.
        MyApplication.getInstance().UserInfo = null;
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.iv_sina);
        waitUntil(login::isFinishing);
        assertTrue(assertLoggedIn(null).getUserName().startsWith("微博用户"));

        MyApplication.getInstance().UserInfo = null;
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.iv_we_chat);
        // When WeChat is not installed, the screen refuses at once and nobody is logged in.
        assertEquals("请先安装微信应用", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(MyApplication.getInstance().UserInfo);
    }

    @Test
    public void aForgottenPasswordIsReset() throws Exception {
        String phone = newPhone();
        register(phone, "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.tv_forget_password);
        ForgetPasswordActivity forget = next(login);
        type(forget, R.id.et_phone_number, phone);
        tap(forget, R.id.btn_send_code);
        // The send is asynchronous, so the wait ends once the server has issued a forget code for
        // this phone.
        waitUntil(() -> SERVER.smsCode("forget", phone) != null);
        type(forget, R.id.et_enter_code, SERVER.smsCode("forget", phone));
        type(forget, R.id.et_new_password, "654321");
        type(forget, R.id.et_confirm_new_password, "654321");
        tap(forget, R.id.tv_confirm_update);
        waitForToast("重置密码成功");
        assertTrue(forget.isFinishing());

        // The login screen beneath is still open and is reused: the old password is now refused
        // and the new one accepted.
        type(login, R.id.et_login_phone_number, phone);
        type(login, R.id.et_login_password, "123456");
        tap(login, R.id.tv_login);
        waitForToast("密码错误");
        type(login, R.id.et_login_password, "654321");
        tap(login, R.id.tv_login);
        waitUntil(login::isFinishing);
        assertLoggedIn("小王");
    }

    @Test
    public void changingThePasswordLogsOut() throws Exception {
        UserInfo user = logIn();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, R.id.rl_modify_password);
        ModifyPasswordActivity modify = next(settings);
        // The screen shows the logged-in user's phone, the number the code goes to.
        assertEquals(user.getUserMobile(), text(modify, R.id.tv_phone_number));
        tap(modify, R.id.btn_send_code);
        waitUntil(() -> SERVER.smsCode("passwd", user.getUserMobile()) != null);
        type(modify, R.id.et_enter_code, SERVER.smsCode("passwd", user.getUserMobile()));
        type(modify, R.id.et_new_password, "abcdef");
        type(modify, R.id.et_confirm_new_password, "abcdef");
        tap(modify, R.id.tv_confirm_update);
        // Saving the password starts a fresh main screen with the user logged out.
        MainActivity main = after(modify);

        assertLoggedOut();
        tap(main, R.id.tv_mine);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login_or_register).getVisibility());
        // State 1 from the server shows the new password logs in.
        assertEquals(1, logInOnServer(user.getUserMobile(), "abcdef").getInt("state"));

        // Back twice on the new main screen leaves the app: the screens under it close too.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing() && settings.isFinishing() && modify.isFinishing());
    }

    @Test
    public void aUserWithNoPhoneBindsOneFirst() throws Exception {
        // A Weibo login with a fresh openid creates a user on the server. Its token, id and mobile
        // are put in the session and database as a login would keep them.
        JSONObject rep = api("/api/login/weibo_login", "openid", newPhone(), "access_token", "t")
                .getJSONObject("rep");
        UserInfo user = new UserInfo();
        user.setToken(rep.getString("token"));
        user.setUserId(rep.getString("user_id"));
        user.setUserMobile(rep.getString("user_mobile"));
        MyApplication.getInstance().UserInfo = user;
        new DataHelper(MyApplication.getInstance()).SaveUserInfo(user);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, R.id.rl_modify_password);
        // For this user the password row opens the bind-phone screen instead.
        BoundPhoneActivity bound = next(settings);
        String phone = newPhone();
        type(bound, R.id.et_mobile, phone);
        tap(bound, R.id.btn_send_code);
        waitUntil(() -> SERVER.smsCode("bind", phone) != null);
        type(bound, R.id.et_enter_code, SERVER.smsCode("bind", phone));
        tap(bound, R.id.tv_confirm_update);
        waitForToast("绑定手机号码成功");
        assertTrue(bound.isFinishing());

        // The bound phone reaches the session, the stored user and the profile screen.
        assertEquals(phone, MyApplication.getInstance().UserInfo.getUserMobile());
        assertEquals(phone, new DataHelper(MyApplication.getInstance()).GetUser(user.getUserId()).getUserMobile());
        EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class).setup().get();
        assertEquals(phone, text(edit, R.id.tv_user_account));
        // With a phone bound, the same row now opens the change-password screen.
        tap(settings, R.id.rl_modify_password);
        assertTrue(next(settings) instanceof ModifyPasswordActivity);
    }

    @Test
    public void theAvatarComesFromTheCameraOrTheGallery() throws Exception {
        UserInfo user = logIn();
        // External storage is mounted, since the camera path places its photo in a file, checked
        // under /xznc/ at the end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class).setup().get();
        ShadowActivity screen = shadowOf(edit);

        tap(edit, R.id.tv_change_head);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_from_album).performClick();
        // Choosing the album starts a pick for a result. Answering it with a content URI leads
        // straight on to the crop.
        Intent gallery = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        screen.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        // The crop asks for a square. The defaults 0 and 1 differ, so this passes only when
        // outputX and outputY are both present and equal.
        assertEquals(crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 1));
        // The crop answers with a 40 by 40 bitmap under data. The screen shows it and uploads it.
        screen.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        // The upload is asynchronous. Afterwards the icon names /files/avatar/ plus the user id,
        // and the database holds the same value.
        waitUntil(() -> user.getUserIcon().contains("/files/avatar/" + user.getUserId()));
        String icon = user.getUserIcon();
        ImageView head = edit.findViewById(R.id.iv_user_head);
        assertEquals(40, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
        assertEquals(icon, new DataHelper(MyApplication.getInstance()).GetUser(user.getUserId()).getUserIcon());

        // The camera app writes the photo where it was told and answers; the crop then reads it.
        // (Starting the camera needs the host's MediaStore, so its answer is handed over directly.)
        edit.onActivityResult(1, Activity.RESULT_OK, null);
        crop = screen.getNextStartedActivityForResult().intent;
        // After the camera's answer, the crop reads a file URI in the /xznc/ folder rather than a
        // content URI.
        assertEquals("file", crop.getData().getScheme());
        assertTrue(crop.getData().getPath().contains("/xznc/"));
    }

    @Test
    public void theProfileShowsTheNewNicknameSexAndRegion() throws Exception {
        UserInfo user = logIn();
        EditInformationActivity edit = Robolectric.buildActivity(EditInformationActivity.class).setup().get();

        tap(edit, R.id.rl_my_name);
        EditUserNickNameActivity name = next(edit);
        type(name, R.id.et_user_nick_name, "老李");
        tap(name, R.id.tv_right_text);
        waitUntil(name::isFinishing);
        // The nickname screen finished with a result; returnTo hands it to the profile, which
        // shows the new name.
        returnTo(edit, name);
        assertEquals("老李", text(edit, R.id.tv_user_nick_name));

        tap(edit, R.id.rl_sex);
        ChooseGenderActivity gender = next(edit);
        tap(gender, R.id.rl_female);
        tap(gender, R.id.tv_right_text);
        waitUntil(gender::isFinishing);
        returnTo(edit, gender);
        assertEquals("女", text(edit, R.id.tv_user_sex));

        tap(edit, R.id.rl_area);
        RegionActivity region = next(edit);
        // A province is picked first, then a city from the same list view.
        pick(region, "广东省");
        pick(region, "深圳市");
        waitUntil(region::isFinishing);
        returnTo(edit, region);
        // The profile joins province and city with a space.
        assertEquals("广东省 深圳市", text(edit, R.id.tv_user_area));

        UserInfo saved = new DataHelper(MyApplication.getInstance()).GetUser(user.getUserId());
        assertEquals("老李", saved.getUserName());
        // Female is stored as sex 0, both locally and on the server. Locally only the city is
        // compared, while the server keeps province and city apart.
        assertEquals(0, saved.getUserSex());
        assertEquals("深圳市", saved.getUserCity());
        JSONObject server = logInOnServer(user.getUserMobile(), "123456").getJSONObject("rep");
        assertEquals("老李", server.getString("user_nickname"));
        assertEquals(0, server.getInt("user_sex"));
        assertEquals("广东省", server.getString("user_province"));
        assertEquals("深圳市", server.getString("user_city"));
    }

    @Test
    public void logOutFromSettingsResetsTheTabs() throws Exception {
        UserInfo user = logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.tv_message);
        tap(main, R.id.tv_mine);
        waitUntil(() -> "注册成功".equals(text(main, R.id.tv_newest_system_message)));
        tap(main, R.id.rl_setting);
        // Settings was started for a result, so it is built from that very intent and its result
        // can be handed back.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, started).setup().get();
        tap(settings, R.id.tv_exit);
        waitUntil(settings::isFinishing);
        // The login prompt returns before any result is delivered, so logging out already updates
        // the main screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login_or_register).getVisibility());
        // Handing the result back and then idling lets the main screen finish resetting its tabs.
        shadowOf(main).receiveResult(started, shadowOf(settings).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertLoggedOut();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_login_or_register).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_edit_information).getVisibility());
        assertEquals(0, ((ListView) main.findViewById(R.id.lv_release_message)).getAdapter().getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_leased_land).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_no_login).getVisibility());
        // State 0 shows the server no longer accepts the old token.
        assertEquals(0, api("/api/member/get_bill", "token", user.getToken()).getInt("state"));
    }

    @Test
    public void aboutShowsItsPages() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        tap(about, R.id.rl_function_introduction);
        // Each info row opens a screen whose text comes from string resources.
        assertEquals(about.getString(R.string.screen_function_introduction_text),
                text(next(about), R.id.tv_text));
        tap(about, R.id.rl_service_agreement);
        assertEquals(about.getString(R.string.screen_service_agreement_text), text(next(about), R.id.tv_text));

        tap(about, R.id.rl_guide_page);
        AboutGuideActivity guide = next(about);
        // A guide opened from About closes when ended and starts no other screen.
        endGuide(guide);
        assertTrue(guide.isFinishing());
        assertNull(shadowOf(guide).getNextStartedActivity());

        tap(about, R.id.rl_official_website);
        WebsiteActivity website = next(about);
        ProgressWebView web = website.findViewById(R.id.web_view_xzzx);
        // Only the prefix is checked, so any http or https address passes.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http"));
    }

    /**
     * Checks the user is kept as a login keeps it: in MyApplication, the UserLogin preferences and
     * DataHelper (with this nickname unless null).
     */
    private static UserInfo assertLoggedIn(String nickname) {
        UserInfo user = MyApplication.getInstance().UserInfo;
        if (nickname != null) {
            assertEquals(nickname, user.getUserName());
        }
        SharedPreferences preferences = preferences();
        // The isLogin flag and UserId in UserLogin must match the session, and the database row
        // for that id must hold the same name.
        assertTrue(preferences.getBoolean("isLogin", false));
        assertEquals(user.getUserId(), preferences.getString("UserId", ""));
        assertEquals(user.getUserName(),
                new DataHelper(MyApplication.getInstance()).GetUser(user.getUserId()).getUserName());
        return user;
    }

    private static void assertLoggedOut() {
        assertNull(MyApplication.getInstance().UserInfo);
        // The defaults are the opposite of what is expected: a missing isLogin reads true and a
        // missing UserId reads null. Both keys must therefore be written.
        assertFalse(preferences().getBoolean("isLogin", true));
        assertEquals("", preferences().getString("UserId", null));
    }

    private static SharedPreferences preferences() {
        return MyApplication.getInstance().getSharedPreferences("UserLogin", Context.MODE_PRIVATE);
    }

    static JSONObject logInOnServer(String phone, String password) {
        // The password is sent as its MD5 hash. Callers read state, which is 1 for a successful
        // login, and rep for the user record.
        return api("/api/login/login", "user_phoneNum", phone, "user_password", Utils.md5(password));
    }

    /**
     * Waits for from to start a screen, then builds and shows it.
     */
    static <T extends Activity> T after(Activity from) {
        // Peeking leaves the started intent queued, so next can still take it.
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /**
     * Hands the screen that started child for a result the result it finished with.
     */
    private static void returnTo(Activity parent, Activity child) {
        // Takes the parent's pending request for a result and answers it with the code and intent
        // the child set before finishing.
        ShadowActivity screen = shadowOf(parent);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static void pick(RegionActivity region, String name) {
        ListView list = region.findViewById(R.id.lv_region);
        // Finds the name among the adapter's items by equality and clicks the first match. A name
        // that is not listed fails the test with an AssertionError naming it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main thread, so callers can assert at once.
        // Work waiting on the server still needs waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the whole text in one call, with no key events.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

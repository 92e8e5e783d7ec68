/*
 * Covers the refusals on the account screens, using the tap, type and logInOnServer helpers from
 * AccountTest. Field checks answer synchronously, so their toast is read right after tap. Server
 * refusals arrive asynchronously and are awaited with waitForToast. Each refusal is then checked
 * to leave the session, the stored user or the server's record as it was.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import static app.dalrivan.cn.xiaozhu_online.mine.AccountTest.logInOnServer;
import static app.dalrivan.cn.xiaozhu_online.mine.AccountTest.tap;
import static app.dalrivan.cn.xiaozhu_online.mine.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.dalrivan.cn.xiaozhu_online.AppTest;
import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.entity.UserInfo;

/**
 * The error paths the account jobs rest on: empty fields stop at the screen's own message, and
 * the server's refusals (a wrong password, a taken phone, a wrong code) show its message and
 * change nothing.
 */
public class AccountErrorsTest extends AppTest {

    /**
     * The server's message for a code that does not match. It is shared by the register,
     * forgotten-password, change-password and bind-phone screens.
     */
    private static final String WRONG_CODE = "验证码错误或已过期";

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        String phone = newPhone();
        register(phone, "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone is checked before the password: with both fields empty, the phone message
        // comes first.
        tap(login, R.id.tv_login);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_login_phone_number, phone);
        tap(login, R.id.tv_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_login_password, "654321");
        tap(login, R.id.tv_login);
        waitForToast("密码错误");
        // Only the phone changes, to one the server has not seen, while the wrong password stays
        // typed.
        type(login, R.id.et_login_phone_number, newPhone());
        tap(login, R.id.tv_login);
        waitForToast("该手机号未注册");
        assertFalse(login.isFinishing());
        assertNull(MyApplication.getInstance().UserInfo);
    }

    @Test
    public void registerRefusesATakenPhoneAndBadFields() throws Exception {
        String taken = newPhone();
        register(taken, "123456");
        RegisterPhoneNumberActivity phoneScreen = Robolectric.buildActivity(RegisterPhoneNumberActivity.class)
                .setup().get();
        tap(phoneScreen, R.id.tv_send_code);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        type(phoneScreen, R.id.et_register_phone_number, taken);
        tap(phoneScreen, R.id.tv_send_code);
        waitForToast("该手机号已注册");
        // After the refusal no code screen is started, so the user stays on this screen.
        assertNull(shadowOf(phoneScreen).getNextStartedActivity());

        RegisterUserInfoActivity userInfo = registerForm(newPhone(), "123456");
        // The two taps below are answered by the form's own checks, so their toasts are read at
        // once.
        type(userInfo, R.id.et_register_user_name, "新农人");
        type(userInfo, R.id.et_register_password, "abc123");
        type(userInfo, R.id.et_register_password_again, "abc124");
        tap(userInfo, R.id.tv_register_over);
        assertEquals("两次密码不相同", ShadowToast.getTextOfLatestToast());
        // Length is checked before the match. abc123 against abc124 (both six characters) gave the
        // mismatch message, but abc against abc124 gives the length message although the two still
        // differ.
        type(userInfo, R.id.et_register_password, "abc");
        tap(userInfo, R.id.tv_register_over);
        assertEquals("密码由6-12位字母或数字组成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndChangesNothing() throws Exception {
        String phone = newPhone();
        // Requests a registration code so that the server holds one for this phone.
        api("/api/login/get_regcode", "user_phoneNum", phone);
        // Picks a code that cannot match: 111111 when the issued code is 000000, otherwise 000000.
        RegisterUserInfoActivity userInfo = registerForm(phone, "000000".equals(SERVER.smsCode("reg", phone))
                ? "111111" : "000000");
        type(userInfo, R.id.et_register_user_name, "新农人");
        type(userInfo, R.id.et_register_password, "abc123");
        type(userInfo, R.id.et_register_password_again, "abc123");
        tap(userInfo, R.id.tv_register_over);
        waitForToast(WRONG_CODE);
        assertNull(MyApplication.getInstance().UserInfo);

        // Now logged in, the forgotten-password screen is tried with 000000, though no reset code
        // was requested for this phone.
        UserInfo user = logIn();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.et_phone_number, user.getUserMobile());
        type(forget, R.id.et_enter_code, "000000");
        type(forget, R.id.et_new_password, "654321");
        type(forget, R.id.et_confirm_new_password, "654321");
        tap(forget, R.id.tv_confirm_update);
        waitForToast(WRONG_CODE);

        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        type(modify, R.id.et_enter_code, "000000");
        type(modify, R.id.et_new_password, "654321");
        type(modify, R.id.et_confirm_new_password, "654321");
        // The previous screen left the same message as the latest toast, so it is cleared first.
        // Otherwise waitForToast could match the old toast.
        ShadowToast.reset();
        tap(modify, R.id.tv_confirm_update);
        waitForToast(WRONG_CODE);
        // The session object is unchanged and the server still accepts the old password, so
        // nothing was modified.
        assertSame(user, MyApplication.getInstance().UserInfo);
        assertEquals(1, logInOnServer(user.getUserMobile(), "123456").getInt("state"));

        BoundPhoneActivity bound = Robolectric.buildActivity(BoundPhoneActivity.class).setup().get();
        type(bound, R.id.et_mobile, newPhone());
        type(bound, R.id.et_enter_code, "000000");
        ShadowToast.reset();
        tap(bound, R.id.tv_confirm_update);
        waitForToast(WRONG_CODE);
        assertFalse(bound.isFinishing());
        // The app's mobile still equals the one the server reports, so the failed binding changed
        // neither side.
        assertEquals(logInOnServer(user.getUserMobile(), "123456").getJSONObject("rep").getString("user_mobile"),
                MyApplication.getInstance().UserInfo.getUserMobile());
    }

    /**
     * The register form as GetCodeActivity opens it, for this phone and typed code.
     */
    private static RegisterUserInfoActivity registerForm(String phone, String code) {
        Bundle bundle = new Bundle();
        bundle.putString("phone_number", phone);
        bundle.putString("code", code);
        // The extras use the keys phone_number and code, which the form reads.
        Intent intent = new Intent(MyApplication.getInstance(), RegisterUserInfoActivity.class).putExtras(bundle);
        return Robolectric.buildActivity(RegisterUserInfoActivity.class, intent).setup().get();
    }
}

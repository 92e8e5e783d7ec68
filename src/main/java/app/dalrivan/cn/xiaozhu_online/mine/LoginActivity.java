/*
 * Signs a user in, either with a phone number and password or through Weibo, WeChat or QQ
 * authorization. The base class hooks set the layout, find the views and build the local database
 * helper and the login preferences store, and then every click goes through onClick. The password,
 * Weibo and QQ paths each post to their own server URL. Each hands a successful JSON reply to
 * jsonResponse, which stores the user in the application object, the local database and the
 * preferences, refreshes the home, mine and message screens, and closes this screen. The WeChat
 * path only sends an auth request from here; WXFinish lets other code close the screen through the
 * static reference kept in setContent.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.base.BaseSharedPreferences;
import app.dalrivan.cn.xiaozhu_online.db.DataHelper;
import app.dalrivan.cn.xiaozhu_online.entity.UserInfo;
import app.dalrivan.cn.xiaozhu_online.home.HomeActivity;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.message.MessageActivity;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.utils.Utils;
import app.dalrivan.cn.xiaozhu_online.view.EditTextWithDelete;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set in setContent and read by WXFinish so the screen can be closed from a static context; it
     * stays null until some instance has run setContent.
     */
    private static LoginActivity loginActivity;
    /**
     * 导航栏
     */
    private RelativeLayout rlNavigationBar;
    private ImageView ivBack;
    private TextView tvCenterTitle;
    private TextView tvRegister;
    // 填写用户名和密码
    private EditTextWithDelete mEtPhoneNumber, mEtPassword;
    private TextView mTvLogin, mTvForgetPassword;
    // qq和微信
    private ImageView iv_Qq, iv_We_chat, iv_Sina;
    /**
     * sina登录的
     */
    // 微博 Web 授权类，提供登录等功能
    private SsoHandler mSsoHandler;
    /**
     * Built fresh on every Weibo tap in sina(); onActivityResult forwards results to mSsoHandler
     * only once it is non-null, that is after the Weibo button has been tapped at least once.
     */
    private AuthInfo mAuthInfo;
    /**
     * Filled in AuthListener.onComplete from the bundle the Weibo SDK returns; its token and uid
     * are what the server receives.
     */
    private Oauth2AccessToken mAccessToken;

    /**
     * qq登录的
     */
    private QQAuth mQQAuth;
    private Tencent mTencent;
    /**
     * Created in tencent() and also passed to Tencent.onActivityResultData in onActivityResult, so
     * it is null until the QQ button has been tapped.
     */
    private BaseUiListener mBaseUiListener;

    /**
     * Used by jsonResponse to insert or update the local user row; both helpers are built in
     * initData and must exist before any login reply arrives.
     */
    private DataHelper mDataHelper;
    private BaseSharedPreferences mBaseSharedPreferences;

    /**
     * 引入界面
     */
    @Override
    public void setContent() {
        setContentView(R.layout.activity_login);
        // Each LoginActivity that sets its content replaces the static reference, so WXFinish
        // always acts on the most recent instance.
        loginActivity = this;
    }

    /**
     * 初始化控件
     */
    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_login));
        rlNavigationBar = (RelativeLayout) findViewById(R.id.navigation_bar);
        // The navigation bar is made transparent and given the login back icon and a white title,
        // unlike its default look from the shared layout.
        rlNavigationBar.setBackgroundColor(Color.TRANSPARENT);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setImageResource(R.mipmap.icon_login_back);
        ivBack.setVisibility(View.VISIBLE);
        tvCenterTitle = (TextView) findViewById(R.id.tv_title);
        tvCenterTitle.setTextColor(Color.WHITE);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        mEtPhoneNumber = (EditTextWithDelete) findViewById(R.id.et_login_phone_number);
        mEtPassword = (EditTextWithDelete) findViewById(R.id.et_login_password);
        mTvLogin = (TextView) findViewById(R.id.tv_login);
        mTvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        iv_Qq = (ImageView) findViewById(R.id.iv_qq);//qq
        iv_We_chat = (ImageView) findViewById(R.id.iv_we_chat);//微信
        iv_Sina = (ImageView) findViewById(R.id.iv_sina);//新浪

    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        mDataHelper = new DataHelper(getActivity());
        // Opened under the UserLogin name; jsonResponse writes the ISLOGIN flag and the user id
        // into this store.
        mBaseSharedPreferences = new BaseSharedPreferences(getActivity(), BaseSharedPreferences.UserLogin);
    }

    /**
     * 初始化监听事件
     */
    @Override
    public void initEvent() {
        // All seven clickable views share this activity as their listener, and onClick tells them
        // apart by view id.
        ivBack.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        mTvForgetPassword.setOnClickListener(this);
        iv_Qq.setOnClickListener(this);
        iv_We_chat.setOnClickListener(this);
        iv_Sina.setOnClickListener(this);
    }

    /**
     * 页面跳转
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // Ids without a case fall through the switch and do nothing.
        switch (view.getId()) {
            // 登录
            case R.id.tv_login:
                login();
                break;
            // 忘记密码
            case R.id.tv_forget_password:
                ActivityUtil.next(getActivity(), ForgetPasswordActivity.class);
                break;
            // 注册
            case R.id.tv_register:
                ActivityUtil.next(getActivity(), RegisterPhoneNumberActivity.class);
                break;
            // Qq登录
            case R.id.iv_qq:
                tencent();
                break;
            // 微信登录
            case R.id.iv_we_chat:
                weChat();
                break;
            // sina登录
            case R.id.iv_sina:
                sina();
                break;
            // 返回
            case R.id.iv_back:
                finish();
                // The back button closes the screen with the same slide pair that is used after a
                // successful login and in WXFinish.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    /**
     * sina登录
     */
    private void sina() {
        // 初始化微博的分享sdk
        IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(),
                "YOUR_WEIBO_APP_KEY");
        // The share API is registered with the app key before authorization; the AuthInfo below
        // combines that key, the redirect URL and the requested scope string for the SsoHandler.
        mWeiboShareAPI.registerApp();

        mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write");
        mSsoHandler = new SsoHandler(getActivity(), mAuthInfo);
        // Without the Weibo client only a toast is shown; otherwise client SSO starts, and its
        // result comes back through onActivityResult into AuthListener.
        if (!mSsoHandler.isWeiboAppInstalled()) {
            DBLog.showToast("请先安装微博应用", getActivity());
        } else {
            mSsoHandler.authorizeClientSso(new AuthListener());
        }
    }

    /**
     * 微信登录
     */
    private void weChat() {
        // No listener is attached here, so the WeChat reply to sendReq is not handled in this
        // class.
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), null);
        // 将该app注册到微信
        String wx_appid = "YOUR_WECHAT_APP_ID";
        api.registerApp(wx_appid);

        // Checks run in order, installed first and then API support, and the auth request with
        // scope snsapi_userinfo is sent only when both pass.
        if (!api.isWXAppInstalled()) {
            DBLog.showToast("请先安装微信应用", getActivity());
        } else if (!api.isWXAppSupportAPI()) {
            DBLog.showToast("请先更新微信应用", getActivity());
        } else {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);
        }

    }

    /**
     * Qq登录
     */
    private void tencent() {

        // Both QQ objects are rebuilt on every tap with the same app id.
        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getActivity());
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());

        mBaseUiListener = new BaseUiListener();
        // With no valid QQAuth session the tap starts a login with scope "all", reported to
        // mBaseUiListener; with a valid session the tap logs out instead, so the next tap starts a
        // new login.
        if (!mQQAuth.isSessionValid()) {
            mTencent.login(getActivity(), "all", mBaseUiListener);
        } else {
            mTencent.logout(getActivity());
        }
    }

    /**
     * 本地登录
     */
    private void login() {
        // Both fields are trimmed first, so a value of only spaces becomes an empty string. Phone,
        // password and network are then checked in that order, and the first failure shows a toast
        // and returns before any dialog or request.
        String phoneNumber = mEtPhoneNumber.getText().toString().trim();
        String password = mEtPassword.getText().toString().trim();
        if (StringUtils.isEmpty(phoneNumber)) {
            DBLog.showToast("请输入手机号码", getActivity());
            return;
        }
        if (StringUtils.isEmpty(password)) {
            DBLog.showToast("请输入密码", getActivity());
            return;
        }
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            return;
        }
        // The progress dialog is shown before the request, and onFinish dismisses it after either
        // success or failure.
        ShowDialog.showDialog(getActivity(), "登录中...", false, null);
        RequestParams params = new RequestParams();
        params.put("user_phoneNum", phoneNumber);
        // Only the MD5 hash from Utils.md5 goes into the params, not the typed password; client is
        // always "android".
        params.put("user_password", Utils.md5(password));
        params.put("client", "android");
        // A JSON object reply goes to jsonResponse, while the string-bodied failure callback shows
        // a timeout toast.
        HttpUtil.post(Url.USER_LOGIN, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                jsonResponse(response);
            }

            @Override
            public void onFinish() {
                ShowDialog.dissmiss();
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                DBLog.showToast("登录超时", getActivity());
            }

        });
    }

    /**
     * 清空对话框
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed here as well, so it does not outlive the activity when a request
        // is still running.
        ShowDialog.dissmiss();
    }

    /**
     * SSO 授权回调
     * 重要：发起 SSO 登陆的activity 必须重写 onActivityResults
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to both SDKs: to the Weibo handler only once it exists, and to
        // Tencent with the current QQ listener.
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        Tencent.onActivityResultData(requestCode, resultCode, data, mBaseUiListener);
    }

    /**
     * Json返回结果
     */
    private void jsonResponse(JSONObject response) {
        try {
            // 正確返回
            if (response.getInt("state") == 1) {
                JSONObject jsonObject = response.getJSONObject("rep");
                UserInfo userInfo = new UserInfo();
                userInfo.setToken(jsonObject.getString("token"));
                userInfo.setUserId(jsonObject.getString("user_id"));
                userInfo.setUserName(jsonObject.getString("user_nickname"));
                userInfo.setUserMobile(jsonObject.getString("user_mobile"));
                userInfo.setUserIcon(jsonObject.getString("user_headpic"));
                userInfo.setUserSex(jsonObject.getInt("user_sex"));
                userInfo.setUserProvince(jsonObject.getString("user_province"));
                userInfo.setUserCity(jsonObject.getString("user_city"));
                userInfo.setUserCode(jsonObject.getString("user_code"));
                // The user becomes the application-wide current user before the database write.
                MyApplication.getInstance().UserInfo = userInfo;
                //保存用户信息
                if (!mDataHelper.HaveUserInfo(userInfo.getUserId())) {
                    mDataHelper.SaveUserInfo(userInfo);
                } else {
                    mDataHelper.UpdateUserInfo(userInfo);
                }
                // Writes to the login store go between openEditor and closeEditor; the flag and
                // user id are written together.
                mBaseSharedPreferences.openEditor();
                mBaseSharedPreferences.editor.putBoolean(
                        BaseSharedPreferences.ISLOGIN, true);
                mBaseSharedPreferences.editor.putString(
                        BaseSharedPreferences.USERID, userInfo.getUserId());
                mBaseSharedPreferences.closeEditor();
                // The other screens are refreshed before this one finishes, so they see the new
                // login.
                HomeActivity.homeRefresh(getActivity());
                MineActivity.mainRefresh(getActivity());
                MessageActivity.messageRefresh(getActivity());
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                // 登录失败，获取后台返回错误内容
            } else if (response.getInt("state") == 0) {
                String errCode = response.getJSONObject("rep").getString(
                        "errMsg");
                DBLog.showToast(errCode, getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束LoginActivity
     */
    public static void WXFinish() {
        // Requires that a LoginActivity has already run setContent, because it works only through
        // the static reference.
        loginActivity.finish();
        loginActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * 微博认证授权回调类。 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后， 该回调才会被执行。 2.
     * 非 SSO 授权时，当授权结束后，该回调就会被执行。
     */
    class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            // A valid session posts the token, and the uid as openid, to WE_WB_LOGIN, and the
            // reply goes through the same jsonResponse handling as password login.
            if (mAccessToken.isSessionValid()) {
                // mAccessToken变量中包含了openID和access_token
                ShowDialog.showDialog(getActivity(), "登录中...", false, null);
                RequestParams params = new RequestParams();
                params.put("access_token", mAccessToken.getToken());
                params.put("openid", mAccessToken.getUid());
                HttpUtil.post(Url.WE_WB_LOGIN, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                        jsonResponse(response);
                    }

                    @Override
                    public void onFinish() {
                        ShowDialog.dissmiss();
                    }

                    @Override
                    public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                        DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
                    }

                });
            } else {
                // On an invalid session the message includes any returned code; for example, code
                // "abc" gives "授权失败\nObtained the code: abc".
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\n" + "Obtained the code: " + code;
                }
                DBLog.showToast(message, getActivity());
            }
        }

        @Override
        public void onCancel() {
            DBLog.showToast(
                    "取消微博登录",
                    getActivity());
        }

        @Override
        public void onWeiboException(WeiboException e) {
            DBLog.showToast(
                    "Auth exception : " + e.getMessage(),
                    getActivity());
        }
    }


    /**
     * QQ登录结果回调
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object result) {
            try {
                // The QQ result's string form is parsed as JSON, and its access_token and openid
                // are forwarded to WE_QQ_LOGIN; a missing key throws and is caught below, and then
                // no request is posted.
                JSONObject jsonObject = new JSONObject(result.toString());
                ShowDialog.showDialog(getActivity(), "登录中...", false, null);
                RequestParams params = new RequestParams();
                params.put("access_token", jsonObject.getString("access_token"));
                params.put("openid", jsonObject.getString("openid"));
                HttpUtil.post(Url.WE_QQ_LOGIN, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                        jsonResponse(response);
                    }

                    @Override
                    public void onFinish() {
                        ShowDialog.dissmiss();
                    }

                    @Override
                    public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                        DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
                    }

                });

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(UiError error) {
            // QQ errors are only logged, with code, message and detail; the user sees no toast.
            Log.e("onError:", "code:" + error.errorCode + ", msg:"
                    + error.errorMessage + ", detail:" + error.errorDetail);
        }

        @Override
        public void onCancel() {
            DBLog.showToast("请求取消", getActivity());
        }

    }
}

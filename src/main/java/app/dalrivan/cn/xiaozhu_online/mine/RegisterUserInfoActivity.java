/*
 * Collects a nickname and the password twice, checks them locally, then posts them to the
 * registration endpoint together with the phone number and verification code received from the
 * previous screen. On a successful reply the returned user becomes the app-wide current user. It
 * is also saved to the local database if absent and marked as logged in in shared preferences, and
 * the app then moves to MainActivity. A progress dialog covers the request and is dismissed when
 * the request finishes or when the screen is destroyed.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.MainActivity;
import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.base.BaseSharedPreferences;
import app.dalrivan.cn.xiaozhu_online.db.DataHelper;
import app.dalrivan.cn.xiaozhu_online.entity.UserInfo;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.utils.Utils;
import app.dalrivan.cn.xiaozhu_online.view.EditTextWithDelete;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlNavigationBar;
    private TextView tvCenterTitle;
    private ImageView ivBack;
    private EditTextWithDelete mEtUserName, mEtPassword, mEtPasswordAgain;
    private TextView mTvRegister;
    private DataHelper mDataHelper;
    private BaseSharedPreferences mBaseSharedPreferences;

    /**
     * Filled from the launching intent's extras under "phone_number" and "code"; both stay null
     * when the intent carries no extras, and register() sends them as they are.
     */
    private String phoneNumber, code;


    @Override
    public void setContent() {
        setContentView(R.layout.activity_register_user_info);
    }

    @Override
    public void initUI() {

        setCenterTitle(getString(R.string.text_register));

        rlNavigationBar = (RelativeLayout) findViewById(R.id.navigation_bar);
        rlNavigationBar.setBackgroundColor(Color.TRANSPARENT);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setImageResource(R.mipmap.icon_login_back);
        ivBack.setVisibility(View.VISIBLE);

        tvCenterTitle = (TextView) findViewById(R.id.tv_title);
        tvCenterTitle.setTextColor(Color.WHITE);

        mEtUserName = (EditTextWithDelete) findViewById(R.id.et_register_user_name);
        mEtPassword = (EditTextWithDelete) findViewById(R.id.et_register_password);
        mEtPasswordAgain = (EditTextWithDelete) findViewById(R.id.et_register_password_again);

        mTvRegister = (TextView) findViewById(R.id.tv_register_over);
    }

    @Override
    public void initData() {
        mDataHelper = new DataHelper(getActivity());
        mBaseSharedPreferences = new BaseSharedPreferences(getActivity(), BaseSharedPreferences.UserLogin);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            //接收数据
            phoneNumber = bundle.getString("phone_number");
            code = bundle.getString("code");
        }
    }

    @Override
    public void initEvent() {
        // Uses views looked up in initUI, so initUI must have run before this.
        ivBack.setOnClickListener(this);
        mTvRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the finish-registration text are wired to this listener, so these
        // are the only two ids handled.
        switch (v.getId()) {
            case R.id.tv_register_over:
                register();
                break;
            case R.id.iv_back:
                finish();
                // The transition override comes right after finish() so the closing screen slides
                // out to the right.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    /**
     * Runs the local checks first and returns before any dialog or request when they fail;
     * otherwise shows a progress dialog and posts the form.
     */
    private void register() {
        Judgement judgement = new Judgement().invoke();
        if (judgement.isInvalid()) return;
        String password = judgement.getPassword();
        String userName = judgement.getUserName();
        ShowDialog.showDialog(getActivity(), "注册中...", false, null);

        RequestParams params = new RequestParams();
        params.put("user_phoneNum", phoneNumber);
        // Only the MD5 digest of the trimmed password is sent, not the typed text.
        params.put("user_password", Utils.md5(password));
        params.put("user_nickname", userName);
        params.put("vcode", code);

        String requestURL = Url.USER_REGISTER;
        HttpUtil.post(requestURL, params, new JsonHttpResponseHandler() {
            // A reply with state 1 carries the new user under "rep"; any other state is treated as
            // an error whose message is in rep.errMsg.
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 1) {
                        JSONObject jsonObject = response.getJSONObject("rep");
                        // Each getter throws JSONException on a missing key, which ends this block
                        // early. For example, if user_city is absent, the user is neither made
                        // current, saved, nor marked as logged in.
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
                        // The user is published app-wide before the local save; other screens,
                        // such as the address list, read the token from here.
                        MyApplication.getInstance().UserInfo = userInfo;
                        // The check is keyed on the user id, so an id already stored keeps its
                        // existing row instead of gaining a duplicate.
                        if (!mDataHelper.HaveUserInfo(userInfo.getUserId())) {
                            mDataHelper.SaveUserInfo(userInfo);
                        }
                        // Both the login flag and the user id are written between openEditor and
                        // closeEditor, so they are stored together.
                        mBaseSharedPreferences.openEditor();
                        mBaseSharedPreferences.editor.putBoolean(BaseSharedPreferences.ISLOGIN, true);
                        mBaseSharedPreferences.editor.putString(BaseSharedPreferences.USERID, userInfo.getUserId());
                        mBaseSharedPreferences.closeEditor();
                        ActivityUtil.next(getActivity(), MainActivity.class);

                    } else {
                        DBLog.showToast(response.getJSONObject("rep").getString("errMsg"), getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, so the dialog shown in register() is always
                // closed here.
                ShowDialog.dissmiss();
            }

            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also dismisses here so that a dialog still showing when the screen closes mid-request
        // does not outlive it.
        ShowDialog.dissmiss();
    }

    /**
     * Holds the outcome of one validation pass. invoke() reads the three fields, fills userName
     * and password, and sets invalid; callers check isInvalid() before using the getters.
     */
    private class Judgement {
        private boolean invalid;
        private String userName;
        private String password;

        boolean isInvalid() {
            return invalid;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }

        /**
         * Tests run in a fixed order, and only the first failing one shows its toast. Example:
         * name "bob" with "abc12" entered twice passes the emptiness tests but stops at the length
         * test, since 5 is below 6. "abc123" against "abc124" passes both length tests and stops
         * at the mismatch.
         */
        public Judgement invoke() {
            userName = mEtUserName.getText().toString().trim();
            password = mEtPassword.getText().toString().trim();
            String passwordAgain = mEtPasswordAgain.getText().toString().trim();

            if (StringUtils.isEmpty(userName)) {
                DBLog.showToast("请输入用户名", getActivity());
                invalid = true;
            } else if (StringUtils.isEmpty(password)) {
                DBLog.showToast("请输入密码", getActivity());
                invalid = true;
            } else if (StringUtils.isEmpty(passwordAgain)) {
                DBLog.showToast("请输入确认密码", getActivity());
                invalid = true;
            } else if (password.length() < 6 || password.length() > 12) {
                DBLog.showToast("密码由6-12位字母或数字组成", getActivity());
                invalid = true;
            } else if (passwordAgain.length() < 6 || passwordAgain.length() > 12) {
                DBLog.showToast("密码由6-12位字母或数字组成", getActivity());
                invalid = true;
            } else if (!password.equals(passwordAgain)) {
                DBLog.showToast("两次密码不相同", getActivity());
                invalid = true;
            } else if (!HttpUtil.isNetworkAvailable(getActivity())) {
                DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
                invalid = true;
            } else {
                invalid = false;
            }
            return this;
        }
    }
}

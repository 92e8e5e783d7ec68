/*
 * Lets a logged-in user reset their password. The screen shows the stored mobile number, asks the
 * server for a verification code, and then posts that code with an MD5 hash of the new password.
 * Both requests carry the session token and follow the same steps: local checks, a blocking
 * loading dialog, an async post, and a handler that reads "state" (1 means success, 0 means an
 * error with rep.errMsg). judgment and judgmentMobile return false when input is acceptable and
 * true otherwise; noNetwork returns true when no network is available. A successful reset clears
 * the in-memory user, marks the saved login as false and opens the main screen.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.MainActivity;
import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.base.BaseSharedPreferences;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.utils.Utils;
import app.dalrivan.cn.xiaozhu_online.view.CountDownButtonHelper;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    //手机号码
    private TextView mTvMobile;
    //验证码
    private EditText mEtCode;
    //新密码
    private EditText mEtPassword;
    //确认新密码
    private EditText mEtPasswordAgain;
    //发送验证码
    private Button mBtnSendCode;
    //确认修改密码
    private TextView mTvConfirmModify;
    //用户手机号码
    private String mSaveMobile;
    //用户手机号
    private String mobile;
    //用户验证码
    private String code;
    //用户设置密码
    private String password;
    //用户重复密码
    private String passwordAgain;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_modify_password);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_modify_password));
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        mTvMobile = (TextView) findViewById(R.id.tv_phone_number);
        mEtCode = (EditText) findViewById(R.id.et_enter_code);
        mEtPassword = (EditText) findViewById(R.id.et_new_password);
        mEtPasswordAgain = (EditText) findViewById(R.id.et_confirm_new_password);
        mBtnSendCode = (Button) findViewById(R.id.btn_send_code);
        mTvConfirmModify = (TextView) findViewById(R.id.tv_confirm_update);
    }

    @Override
    public void initData() {
        //获取个人信息保存的电话
        mSaveMobile = MyApplication.getInstance().UserInfo.getUserMobile();
        // The number comes from the stored profile, not from user input. Later it is only checked
        // for emptiness and is never sent in a request.
        mTvMobile.setText(mSaveMobile);

    }

    @Override
    public void initEvent() {
        // The back icon, the send-code button and the confirm text share this listener, and
        // onClick dispatches by view id.
        ivBack.setOnClickListener(this);
        mBtnSendCode.setOnClickListener(this);
        mTvConfirmModify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_send_code:
                sendCode();
                break;
            case R.id.tv_confirm_update:
                confirmModify();
                break;
            case R.id.iv_back:
                finish();
                // Reverse slide transition, the pair of the in_from_right animation used when
                // screens are opened.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    /**
     * 发送验证码方法
     */
    private void sendCode() {

        // judgmentMobile returns false only when the number is non-empty and the network is up.
        // The countdown then starts before the request result is known.
        if (!judgmentMobile()) {
            // Counts down on the button from 60 in steps of 1, restoring the send-code label when
            // it ends; the finish callback does nothing.
            CountDownButtonHelper mCountDownButtonHelper = new CountDownButtonHelper(mBtnSendCode, getString(R.string.text_send_code), 60, 1);
            mCountDownButtonHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                @Override
                public void finish() {

                }
            });
            mCountDownButtonHelper.start();
            //加载数据
            ShowDialog.showDialog(getActivity(), "加载中...", false, null);
            //添加请求数据
            RequestParams send_code = new RequestParams();
            String code_url = Url.MODIFY_PASSWORD_SEND;
            //添加token验证
            send_code.put("token", MyApplication.getInstance().UserInfo.getToken());
            //开始访问
            HttpUtil.post(code_url, send_code, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // State 1 needs no action because the countdown is already running. State
                        // 0 shows rep.errMsg as a toast, and a malformed body is only printed.
                        if (response.getInt("state") == 1) {
                        } else if (response.getInt("state") == 0) {
                            JSONObject rep = response.getJSONObject("rep");
                            String err = rep.getString("errMsg");
                            DBLog.showToast(err, getActivity());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    //取消弹框
                    ShowDialog.dissmiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    //当前无网络连接，请检查网络设置
                    DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
                }
            });
        }
    }

    /**
     * 手机号的判断
     */
    private boolean judgmentMobile() {
        // Starts as true, meaning rejected; only a non-empty number with a live network flips it
        // to false. An empty number shows its own toast, and a missing network shows the toast
        // from noNetwork.
        boolean mobileBoo = true;
        //获取电话信息
        mobile = mTvMobile.getText().toString().trim();

        if (StringUtils.isEmpty(mobile)) {
            DBLog.showToast("请输入手机号码", getActivity());
        } else if (!noNetwork()) {
            mobileBoo = false;
        }
        return mobileBoo;
    }

    /**
     * 开始修改密码
     */
    private void confirmModify() {
        // judgment copies the inputs into code and password, so both fields are current when the
        // request below is built.
        if (!judgment()) {
            //加载数据
            ShowDialog.showDialog(getActivity(), "加载中...", false, null);
            //添加请求数据
            RequestParams edit_code = new RequestParams();
            String edit_url = Url.MODIFY_PASSWORD;
            //添加token验证
            edit_code.put("token", MyApplication.getInstance().UserInfo.getToken());
            //添加验证码
            edit_code.put("code", code);
            //添加加密密码
            edit_code.put("passwd", Utils.md5(password));
            //开始访问
            HttpUtil.post(edit_url, edit_code, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response.getInt("state") == 1) {
                            //成功重置密码
                            DBLog.showToast("重置密码成功", getActivity());
                            // On success the user is logged out: the activity closes, the
                            // in-memory user is cleared, the login flag and user id in preferences
                            // are reset, and the main screen opens.
                            finish();
                            getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                            //清除对象
                            MyApplication.getInstance().UserInfo = null;

                            //清除SP
                            BaseSharedPreferences mBaseSharedPreferences = new BaseSharedPreferences(getActivity(), BaseSharedPreferences.UserLogin);
                            mBaseSharedPreferences.openEditor();
                            // Clears the login flag and empties the stored user id, so the saved
                            // login no longer reads as active.
                            mBaseSharedPreferences.editor.putBoolean(BaseSharedPreferences.ISLOGIN, false);
                            mBaseSharedPreferences.editor.putString(BaseSharedPreferences.USERID, "");
                            mBaseSharedPreferences.closeEditor();
                            ActivityUtil.next(getActivity(), MainActivity.class);
                        } else if (response.getInt("state") == 0) {
                            JSONObject rep = response.getJSONObject("rep");
                            String err = rep.getString("errMsg");
                            DBLog.showToast(err, getActivity());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    //取消弹框
                    ShowDialog.dissmiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    //当前无网络连接，请检查网络设置
                    DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
                }
            });
        }
    }

    /**
     * 页面信息的判断
     */
    private boolean judgment() {
        // Checks run in order and stop at the first failure, each showing one toast: network,
        // mobile, code, password, confirmation, both lengths between 6 and 12, then equality. For
        // example, "abc12" (5 characters) fails the length check, while "abc123" against "abc124"
        // passes both length checks and fails equality.
        boolean hasBoo = true;
        //获取输入信息
        code = mEtCode.getText().toString().trim();
        password = mEtPassword.getText().toString().trim();
        passwordAgain = mEtPasswordAgain.getText().toString().trim();
        if (!noNetwork()) {
            // judgmentMobile checks the network a second time. With the network up and an empty
            // number, it shows its toast and returns true, so none of the field checks run.
            if (!judgmentMobile()) {
                if (StringUtils.isEmpty(code)) {
                    DBLog.showToast("请输入验证码", getActivity());
                } else if (StringUtils.isEmpty(password)) {
                    DBLog.showToast("请输入密码", getActivity());
                } else if (StringUtils.isEmpty(passwordAgain)) {
                    DBLog.showToast("请输入确认密码", getActivity());
                } else if (password.length() < 6 || password.length() > 12) {
                    DBLog.showToast("密码由6-12位字母或数字组成", getActivity());
                } else if (passwordAgain.length() < 6 || passwordAgain.length() > 12) {
                    DBLog.showToast("密码由6-12位字母或数字组成", getActivity());
                } else if (!password.equals(passwordAgain)) {
                    DBLog.showToast("两次密码不相同", getActivity());
                } else {
                    hasBoo = false;
                }
            }
        }
        return hasBoo;
    }

    /**
     * 网络状态
     */
    private boolean noNetwork() {

        // Returns true, after showing a toast, when HttpUtil reports no network; returns false
        // when a network is available.
        boolean network = true;
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
        } else {
            network = false;
        }
        return network;
    }
}

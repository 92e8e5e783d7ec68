/*
 * Lets a user reset a forgotten password with two server calls: one asks the server to send a
 * verification code to a mobile number, and the other posts that number, the code and an MD5 hash
 * of the new password. Each call is preceded by input checks. judgmentMobile, judgment and
 * noNetwork return true when something is wrong, after toasting the reason, so callers go ahead
 * only on false. Those checks also cache the trimmed inputs in fields that the request builders
 * read, so a check must run before its request. Each request shows a non-cancelable loading
 * dialog, and onFinish dismisses it.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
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
 * @Description: 忘记密码页面
 */

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private EditText mEtMobile;
    private EditText mEtCode;
    private EditText mEtPassword;
    private EditText mEtPasswordAgain;
    private Button mBtnSendCode;
    private TextView mTvConfirmModify;

    /**
     * Filled by judgmentMobile and judgment on each tap, not as the user types; the request bodies
     * read these cached values.
     */
    private String mobile;
    private String code;
    private String password;
    private String passwordAgain;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_forget_password);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_forget_password));
        // The title bar's back icon is made visible here and wired in initEvent to close the
        // screen.
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        mEtMobile = (EditText) findViewById(R.id.et_phone_number);
        mEtCode = (EditText) findViewById(R.id.et_enter_code);
        mEtPassword = (EditText) findViewById(R.id.et_new_password);
        mEtPasswordAgain = (EditText) findViewById(R.id.et_confirm_new_password);
        mBtnSendCode = (Button) findViewById(R.id.btn_send_code);
        mTvConfirmModify = (TextView) findViewById(R.id.tv_confirm_update);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
        mBtnSendCode.setOnClickListener(this);
        mTvConfirmModify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send_code:
                sendCode();
                break;
            case R.id.tv_confirm_update:
                confirmModify();
                break;
            case R.id.iv_back:
                // The slide animation is set right after finish so it applies to this screen's
                // exit; a successful reset uses the same pair.
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            default:
                break;
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode() {

        // Goes ahead only when the number is non-empty and the network is up. The countdown starts
        // before the request is posted, so the button stays locked even if the request then fails
        // or the server rejects the number.
        if (!judgmentMobile()){
            CountDownButtonHelper mTimerCountDownButtonHelper = new CountDownButtonHelper(mBtnSendCode, getString(R.string.text_send_code), 60, 1);
            mTimerCountDownButtonHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

                @Override
                public void finish() {
                }
            });
            mTimerCountDownButtonHelper.start();

            // The dialog blocks the screen until onFinish, which the handler runs after either
            // success or failure.
            ShowDialog.showDialog(getActivity(),"加载中...",false,null);
            RequestParams params = new RequestParams();
            params.put("mobile_num",mobile);
            HttpUtil.post(Url.FORGET_PASSWORD, params, new JsonHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A state of 1 changes nothing on screen, 0 shows the server's errMsg from
                        // the rep object, and any other value is ignored. A missing key throws
                        // JSONException, which is only printed.
                        if(response.getInt("state") == 1){

                        }else if(response.getInt("state") == 0){
                            String errCode = response.getJSONObject("rep").getString("errMsg");
                            DBLog.showToast(errCode,getActivity());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    ShowDialog.dissmiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Any failure delivered to this callback shows the no-network message,
                    // whatever the status code or body.
                    DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
                }
            });
        }
    }

    /**
     * 判断手机号码
     */
    private boolean judgmentMobile(){
        // Starts as true (invalid) and flips to false only when the number is non-empty and
        // noNetwork finds a connection. An empty number skips the network check, so only one toast
        // appears.
        boolean judgment = true;

        // Also stores the trimmed number in the mobile field, which both requests send.
        mobile = mEtMobile.getText().toString().trim();
        if (StringUtils.isEmpty(mobile)){
            DBLog.showToast("请输入手机号码", getActivity());
        }else if(!noNetwork()){
            judgment = false;
        }

        return judgment;
    }

    /**
     * 确认修改
     */
    private void confirmModify() {
        // judgment runs judgmentMobile, so mobile is refreshed before the params below are built.
        if (!judgment()){
            ShowDialog.showDialog(getActivity(),"加载中...",false,null);
            RequestParams params = new RequestParams();
            params.put("mobile_num",mobile);
            params.put("code",code);
            // The password is sent as the Utils.md5 digest of the trimmed text rather than as
            // typed.
            params.put("passwd",Utils.md5(password));
            HttpUtil.post(Url.FORGET_PASSWORD_RESET, params, new JsonHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // On state 1 the screen closes with the back animation. On state 0 the
                        // server's errMsg is shown and the form stays open for another try.
                        if(response.getInt("state") == 1){
                            DBLog.showToast("重置密码成功", getActivity());
                            finish();
                            getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        }else if(response.getInt("state") == 0){
                            String errCode = response.getJSONObject("rep").getString("errMsg");
                            DBLog.showToast(errCode,getActivity());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    ShowDialog.dissmiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
                }
            });
        }
    }

    /**
     * 判断输入是否有误
     */
    private boolean judgment(){
        boolean judgment = true;

        // All three fields are read first. The checks then run in order and stop at the first
        // failure, so the user sees one toast.
        code = mEtCode.getText().toString().trim();
        password = mEtPassword.getText().toString().trim();
        passwordAgain = mEtPasswordAgain.getText().toString().trim();
        if(!judgmentMobile()){
            if (StringUtils.isEmpty(code)){
                DBLog.showToast("请输入验证码", getActivity());
            }else if (StringUtils.isEmpty(password)){
                DBLog.showToast("请输入密码", getActivity());
            }else if (StringUtils.isEmpty(passwordAgain)){
                DBLog.showToast("请输入确认密码", getActivity());
            }else if(!(password.length() >= 6 && password.length() <= 12)){
                DBLog.showToast("密码由6-12位字母或数字组成", getActivity());
            }else if(!(passwordAgain.length() >= 6 && passwordAgain.length() <= 12)){
                DBLog.showToast("密码由6-12位字母或数字组成", getActivity());
            }else if(!password.equals(passwordAgain)){
                DBLog.showToast("两次密码不相同", getActivity());
            }else {
                judgment = false;
            }
        }

        return judgment;
    }

    /**
     * 判断网络
     */
    private boolean noNetwork(){
        // Follows the same inverted convention as the other checks: true means no connection, and
        // the toast has already been shown.
        boolean judgment = false;

        if(!HttpUtil.isNetworkAvailable(getActivity())){
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            judgment = true;
        }

        return judgment;
    }
}

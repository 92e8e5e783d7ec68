/*
 * Binds a mobile number to the logged-in account in two server steps: request a verification code
 * for the typed number, then submit the number together with that code. Both steps start from
 * onClick and first call judgmentMobile, which reads the number field into the mobile field and
 * checks connectivity. The JSON "state" in each response decides what happens next. When binding
 * succeeds, the app-wide user info gets the new number, is saved through the DataHelper created in
 * initData, and the screen closes.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.db.DataHelper;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.view.CountDownButtonHelper;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <p>绑定手机号界面</p>
 * </p>
 */
public class BoundPhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;// 返回上一个界面

    private EditText mEtMobile;// 输入手机号码
    private Button mBtnSendCode;// 发送验证码
    private EditText mEtCode;// 验证码
    private TextView mTvConfirm;// 确定按钮

    /**
     * The bind success callback reads this field, not the text box, so it stores whichever number
     * was validated by the latest click.
     */
    private String mobile;// 手机号码
    private String code;// 验证码
    private DataHelper mDataHelper;
    @Override
    public void setContent() {
        setContentView(R.layout.activity_bound_phone);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_bound_phone));
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        mEtMobile = (EditText) findViewById(R.id.et_mobile);
        mBtnSendCode = (Button) findViewById(R.id.btn_send_code);
        mEtCode = (EditText) findViewById(R.id.et_enter_code);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm_update);
    }

    @Override
    public void initData() {
        mDataHelper = new DataHelper(getActivity());
    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
        mBtnSendCode.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:// 返回上一个界面
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.btn_send_code:// 发送验证码
                sendCode();
                break;
            case R.id.tv_confirm_update:// 确定按钮
                confirmBound();
                break;
        }
    }

    /**
     * <p>发送验证码</p>
     * */
    private void sendCode() {
        // Continues only when judgmentMobile returns false, meaning a number was typed and the
        // network is available.
        if (!judgmentMobile()) {
            // 计时器功能
            CountDownButtonHelper helper = new CountDownButtonHelper(mBtnSendCode, getString(R.string.text_send_code), 60, 1);
            helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                @Override
                public void finish() {

                }
            });
            // The countdown on the send button starts before the request is posted, and it starts
            // whatever the response turns out to be.
            helper.start();
            // 正常发送验证码
            ShowDialog.showDialog(getActivity(), "加载中...", false, null);
            // The request carries the session token from the shared user info plus the trimmed
            // number.
            RequestParams params = new RequestParams();
            params.put("token", MyApplication.getInstance().UserInfo.getToken());
            params.put("mobile_num", mobile);
            HttpUtil.post(Url.BOUND_MOBILE_CODE, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // State 1 leaves the screen unchanged and state 0 shows the server's
                        // rep.errMsg text; any other state value gives no feedback.
                        if (response.getInt("state") == 1) {
                            // 发送成功

                        } else if (response.getInt("state") == 0) {
                            // 发送失败

                            JSONObject object = response.getJSONObject("rep");
                            String errCode = object.getString("errMsg");
                            DBLog.showToast(errCode, getActivity());
                        }
                    } catch (JSONException e) {
                        // A missing "state" key, or a missing "rep" or "errMsg" key, ends up here
                        // and only prints the stack trace.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    // In this HTTP library onFinish follows both success and failure, so the
                    // loading dialog is closed on either path.
                    ShowDialog.dissmiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Any failure, including an error status from the server, shows the same
                    // no-network message.
                    DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
                }
            });
        }
    }

    /**
     * <p>确定手机绑定</p>
     * */
    private void confirmBound() {
        if (!judgmentMobile()) {
            // The code is read only after the number and network checks pass; trimming turns a
            // code of only spaces into an empty string.
            code = mEtCode.getText().toString().trim();
            if (StringUtils.isEmpty(code)) {
                DBLog.showToast("请输入验证码", getActivity());
                return;
            }
            // 验证码、手机号码不为空
            // 网络请求
            ShowDialog.showDialog(getActivity(), "加载中...", false, null);
            // The bind request sends the same token and number as the code request, plus the
            // entered code, so both requests must use one number.
            RequestParams params = new RequestParams();
            params.put("token", MyApplication.getInstance().UserInfo.getToken());
            params.put("mobile_num", mobile);
            params.put("code", code);
            HttpUtil.post(Url.BOUND_MOBILE, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response.getInt("state") == 1) {
                            // 修改成功，更新用户信息
                            MyApplication.getInstance().UserInfo.setUserMobile(mobile);
                            mDataHelper.UpdateUserInfo(MyApplication.getInstance().UserInfo);
                            DBLog.showToast("绑定手机号码成功", getActivity());
                            // Closes with the same slide animation as the back button, so after a
                            // successful bind the user returns to the previous screen.
                            finish();
                            getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        } else if (response.getInt("state") == 0) {
                            // 修改失败
                            JSONObject object = response.getJSONObject("rep");
                            String errCode = object.getString("errMsg");
                            DBLog.showToast(errCode, getActivity());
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
     * <p>判断是否输入手机号，网络是否连接</p>
     * */
    private boolean judgmentMobile() {
        // Returns true when the caller must stop: an empty number, or no network via noNetwork.
        // mobile is overwritten even when it returns true.
        mobile = mEtMobile.getText().toString().trim();
        if (StringUtils.isEmpty(mobile)) {
            DBLog.showToast("请输入手机号码", getActivity());
            return true;
        } else {
            return noNetwork();
        }
    }

    /**
     * <p>判断网络是否连接</p>
     * */
    private boolean noNetwork() {
        // Same sense as judgmentMobile: true means no network and the caller should stop.
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            return true;
        } else {
            return false;
        }
    }
}

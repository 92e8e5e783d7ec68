/*
 * Collects a phone number for registration and asks the server to send a verification code to it.
 * Tapping the send button runs registerPhone, which checks that the trimmed input is not empty and
 * that the network is available. It then posts the number to Url.SEND_CODE, and on state 1 it
 * opens GetCodeActivity with the number in its extras under "phone_number". Empty input, no
 * network, request failures and state 0 only produce toasts, so the user stays on this screen to
 * correct and retry.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.view.EditTextWithDelete;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *--------------------------------------------------
 * <p/>
 * 注册的手机号码
 *--------------------------------------------------
 */
public class RegisterPhoneNumberActivity extends BaseActivity implements View.OnClickListener {
    //顶部导航
    private RelativeLayout rlNavigationBar;
    private ImageView ivBack;
    private TextView tvCenterTitle;
    //发送验证码
    private TextView tvSendCode;
    //注册的手机号码
    private EditTextWithDelete mEtPhoneNumber;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_register_phone_number);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_register));
        //顶部导航
        rlNavigationBar  = (RelativeLayout) findViewById(R.id.navigation_bar);
        // The transparent bar, white title and alternate back icon restyle the shared navigation
        // bar for this screen.
        rlNavigationBar.setBackgroundColor(Color.TRANSPARENT);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setImageResource(R.mipmap.icon_login_back);
        ivBack.setVisibility(View.VISIBLE);
        tvCenterTitle = (TextView) findViewById(R.id.tv_title);
        tvCenterTitle.setTextColor(Color.WHITE);
        //发送验证码
        tvSendCode = (TextView) findViewById(R.id.tv_send_code);
        //注册手机
        mEtPhoneNumber = (EditTextWithDelete) findViewById(R.id.et_register_phone_number);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_code:
                registerPhone();
                break;
            case R.id.iv_back:
                this.finish();
                getActivity().overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
                break;
        }
    }

    /**
     * 注册新手机
     */
    private void registerPhone() {
        // Trimmed, so input made only of spaces counts as empty and the number sent never carries
        // surrounding spaces.
        final String phoneNumber = mEtPhoneNumber.getText().toString().trim();
        if (StringUtils.isEmpty(phoneNumber)) {
            DBLog.showToast("请输入手机号码", getActivity());
        } else if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
        } else {
            ShowDialog.showDialog(getActivity(), "加载中...", false, null);
            // Declared final so the response handler can pass it to GetCodeActivity. The extras
            // key is "phone_number", while the request field is "user_phoneNum".
            final Bundle bundle = new Bundle();
            bundle.putString("phone_number", phoneNumber);
            RequestParams params = new RequestParams();
            params.put("user_phoneNum", phoneNumber);

            HttpUtil.post(Url.SEND_CODE, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        //成功
                        if (response.getInt("state") == 1) {
                            // Only state 1 moves on, and the next screen receives the number that
                            // the code was sent to.
                            ActivityUtil.next(getActivity(), GetCodeActivity.class, bundle);
                        } else if (response.getInt("state") == 0) {
                            // State 0 carries the server message under rep.errMsg, which is shown
                            // as a toast. Any other state value is ignored.
                            String errCode = response.getJSONObject("rep").getString("errMsg");
                            DBLog.showToast(errCode, getActivity());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                    // Closes the loading dialog after either a success or a failure.
                    ShowDialog.dissmiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also closes the loading dialog when the screen is destroyed, which covers leaving while
        // the request is still pending.
        ShowDialog.dissmiss();
    }
}

/*
 * Handles the second registration step: the user enters the verification code sent to a phone
 * number passed in by the previous screen, and can ask for a fresh code. next() checks only that a
 * code was typed and the network is up, then forwards the number and code to
 * RegisterUserInfoActivity without contacting the server here. getCode() locks the resend button
 * with a countdown and posts the number to the send-code endpoint. The title bar is restyled to be
 * transparent, with a white title and a different back icon.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import app.dalrivan.cn.xiaozhu_online.view.CountDownButtonHelper;
import app.dalrivan.cn.xiaozhu_online.view.EditTextWithDelete;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 注册验证码页面
 */

public class GetCodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvNext, tvCenterTitle;
    private EditTextWithDelete mEtCode;
    private Button mBtnSendCode;
    private RelativeLayout rlNavigationBar;

    /**
     * Read from the "phone_number" extra in initData; stays null if the intent has no extras.
     */
    private String phoneNumber;
    private String code;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_code);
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
        tvNext = (TextView) findViewById(R.id.tv_next);
        mEtCode = (EditTextWithDelete) findViewById(R.id.et_register_code);
        mBtnSendCode = (Button) findViewById(R.id.btn_send_code_again);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            phoneNumber = bundle.getString("phone_number");
        }
    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        mBtnSendCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_next:
                next();
                break;
            case R.id.btn_send_code_again:
                getCode();
                break;
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            default:
                break;
        }
    }

    /**
     * 下一步
     */
    private void next() {

        code = mEtCode.getText().toString().trim();
        if (StringUtils.isEmpty(code)){
            DBLog.showToast("请输入验证码", getActivity());
        }else if(!HttpUtil.isNetworkAvailable(getActivity())){
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
        }else {
            // next() opens this loading dialog but never closes it; only onDestroy here dismisses
            // it.
            ShowDialog.showDialog(getActivity(),"加载中...",false,null);
            Bundle bundle = new Bundle();
            bundle.putString("phone_number",phoneNumber);
            bundle.putString("code",code);
            // The code is not checked against the server on this screen. The next screen receives
            // it under "code", along with "phone_number".
            ActivityUtil.next(getActivity(), RegisterUserInfoActivity.class,bundle);
        }
    }

    /**
     * 重新获取验证码
     */
    private void getCode() {

        // Unlike next(), this runs no network or empty-number check before the countdown and
        // request start.
        CountDownButtonHelper mTimerCountDownButtonHelper = new CountDownButtonHelper(mBtnSendCode, getString(R.string.text_send_again), 60, 1);
        mTimerCountDownButtonHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

            @Override
            public void finish() {
            }
        });
        mTimerCountDownButtonHelper.start();

        ShowDialog.showDialog(getActivity(),"加载中...",false,null);
        RequestParams params = new RequestParams();
        // The key here is user_phoneNum, whereas the password-reset screen sends mobile_num.
        params.put("user_phoneNum",phoneNumber);
        HttpUtil.post(Url.SEND_CODE, params, new JsonHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A state of 1 leaves the screen as it is, 0 toasts errMsg from rep, and other
                    // values are ignored. JSON errors are only printed.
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
                DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog still open as the activity goes away, including the one
        // next() leaves showing.
        ShowDialog.dissmiss();
    }
}

/*
 * Settings screen for the signed-in user, with rows for changing the password, binding a phone,
 * managing addresses, going back and logging out. Clicks on every row go to one onClick that
 * either opens the next screen or calls exit. exit sends the user's token to the logout endpoint
 * with a loading dialog up. When the server reports success it drops the in-memory user, resets
 * the saved login flags, asks the home, mine and message screens to refresh, and closes this
 * screen.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.base.BaseSharedPreferences;
import app.dalrivan.cn.xiaozhu_online.home.HomeActivity;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.message.MessageActivity;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private RelativeLayout mRlModifyPassword, mRlBoundPhone, mRlAddressManagement;
    private TextView mTvCancellation;

    /**
     * Opened on the login preferences file in initData; only exit writes to it, to mark the user
     * as logged out.
     */
    private BaseSharedPreferences mBaseSharedPreferences;

    /**
     * Read in initData, then read again on each password-row click, so a phone bound after this
     * screen opened is picked up.
     */
    private String mSaveMobile;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.mine_setting));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mRlModifyPassword = (RelativeLayout) findViewById(R.id.rl_modify_password);
        mRlBoundPhone = (RelativeLayout) findViewById(R.id.rl_bound_phone);
        mRlAddressManagement = (RelativeLayout) findViewById(R.id.rl_address_management);
        mTvCancellation = (TextView) findViewById(R.id.tv_exit);
    }

    @Override
    public void initData() {
        mBaseSharedPreferences = new BaseSharedPreferences(getActivity(), BaseSharedPreferences.UserLogin);
        // Needs MyApplication's UserInfo to be set when the screen opens, or this call fails.
        mSaveMobile = MyApplication.getInstance().UserInfo.getUserMobile();
    }

    @Override
    public void initEvent() {
        // These fields are assigned in initUI, so initUI must have run before this method.
        mIvBack.setOnClickListener(this);
        mRlModifyPassword.setOnClickListener(this);
        mRlBoundPhone.setOnClickListener(this);
        mRlAddressManagement.setOnClickListener(this);
        mTvCancellation.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_modify_password:
                // A non-empty mobile opens password change; an empty one sends the user to the
                // bind-phone screen instead.
                mSaveMobile = MyApplication.getInstance().UserInfo.getUserMobile();
                if (!StringUtils.isEmpty(mSaveMobile)){
                    ActivityUtil.next(getActivity(),ModifyPasswordActivity.class);
                }else{
                    ActivityUtil.next(getActivity(),BoundPhoneActivity.class);
                }
                break;
            case R.id.rl_bound_phone:
                ActivityUtil.next(getActivity(),BoundPhoneActivity.class);
                break;
            case R.id.rl_address_management:
                ActivityUtil.next(getActivity(),AddressManagementActivity.class);
                break;
            case R.id.tv_exit:
                exit();
                break;
            case R.id.iv_back:
                finish();
                // Called after finish so this screen closes with the left-to-right slide.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    private void exit(){
        // onFinish closes this dialog after both success and failure, so every outcome dismisses
        // it.
        ShowDialog.showDialog(getActivity(),"加载中...", false, null);

        RequestParams params = new RequestParams();
        // The logout request is keyed by the current token; UserInfo must still be set here.
        params.put("token", MyApplication.getInstance().UserInfo.getToken());
        HttpUtil.get(Url.EXIT, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
                try {
                    // State 1 means the logout worked and state 0 carries an error message under
                    // rep.errMsg. Any other state does nothing beyond closing the dialog.
                    int code = response.getInt("state");
                    if (code == 1) {
                        setResult(RESULT_OK);
                        // Clearing the user object means later code that reads UserInfo sees null
                        // until the next login.
                        MyApplication.getInstance().UserInfo = null;
                        // The writes between openEditor and closeEditor set the login and home
                        // flags to false and blank the stored user id and home data.
                        mBaseSharedPreferences.openEditor();
                        mBaseSharedPreferences.editor.putBoolean(BaseSharedPreferences.ISLOGIN, false);
                        mBaseSharedPreferences.editor.putString(BaseSharedPreferences.USERID, "");
                        mBaseSharedPreferences.editor.putBoolean(BaseSharedPreferences.ISHOME, false);
                        mBaseSharedPreferences.editor.putString(BaseSharedPreferences.HOMEDATA, "");
                        mBaseSharedPreferences.closeEditor();
                        // Each of the three screens is told to refresh only after the user and
                        // preferences are cleared.
                        HomeActivity.homeRefresh(getActivity());
                        MineActivity.mainRefresh(getActivity());
                        MessageActivity.messageRefresh(getActivity());
                        finish();
                        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    } else if (code == 0) {
                        JSONObject rep = response.getJSONObject("rep");
                        String errCode = rep.getString("errMsg");
                        DBLog.showToast(errCode,getActivity());
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, so the user stays signed in and no message is
                    // shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                ShowDialog.dissmiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Every failure shows the same no-network toast, whatever the status code.
                DBLog.showToast("当前无网络连接，请检查网络设置",getActivity());
            }
        });
    }
}

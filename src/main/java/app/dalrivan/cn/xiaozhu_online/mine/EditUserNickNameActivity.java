/*
 * Edits the user's nickname. The field is prefilled from the shared UserInfo, and Save posts the
 * new name with the token to the edit-info endpoint behind a blocking progress dialog. When the
 * response has state 1, the name is written to UserInfo and the local DB, result code 200 is set
 * and the screen closes. EditInformationActivity then re-reads the name in onActivityResult.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.view.View;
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
import app.dalrivan.cn.xiaozhu_online.view.EditTextWithDelete;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUserNickNameActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvRightText;
    private EditTextWithDelete et_user_nick_name;
    private DataHelper mDataHelper;
    @Override
    public void setContent() {
        setContentView(R.layout.activity_edit_user_nick_name);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_my_name));
        // Created here in initUI, although it is used only in the upload callback.
        mDataHelper = new DataHelper(getActivity());
        et_user_nick_name = (EditTextWithDelete) findViewById(R.id.et_user_nick_name);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);

        tvRightText = (TextView) findViewById(R.id.tv_right_text);
        tvRightText.setText(getString(R.string.text_save));
        tvRightText.setVisibility(View.VISIBLE);
        tvRightText.setTextColor(getActivity().getResources().getColor(R.color.title_bar_right_text_done));
    }

    @Override
    public void initData() {
        et_user_nick_name.setText(MyApplication.getInstance().UserInfo.getUserName());
    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
        tvRightText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            }
            case R.id.tv_right_text: {
                // Empty input only shows a toast; no request is sent and the screen stays open.
                if (StringUtils.isEmpty(et_user_nick_name.getText().toString())) {
                    DBLog.showToast("请输入名字", getActivity());
                } else {
                    // The false argument makes the progress dialog non-cancelable; onFinish closes
                    // it.
                    ShowDialog.showDialog(getActivity(), "保存中...", false, null);
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("user_nickname", et_user_nick_name.getText().toString());
                    requestParams.put("token", MyApplication.getInstance().UserInfo.getToken());

                    HttpUtil.post(Url.EDIT_USERINFO, requestParams, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // state is read as an int here. A value of 1 saves locally and
                                // closes the screen, 0 shows the failure toast, and any other
                                // value does nothing beyond closing the dialog.
                                if (response.getInt("state") == 1) {
                                    // UserInfo changes only here, after the server has accepted
                                    // the name, so leaving the screen without saving keeps the old
                                    // name everywhere.
                                    MyApplication.getInstance().UserInfo.setUserName(et_user_nick_name.getText().toString());
                                    mDataHelper.UpdateUserInfo(MyApplication.getInstance().UserInfo);
                                    DBLog.showToast("上传成功", getActivity());
                                    // The calling screen refreshes on its request code regardless
                                    // of this value.
                                    setResult(200);
                                    finish();
                                    getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                } else if (response.getInt("state") == 0) {
                                    DBLog.showToast("修改失败", getActivity());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Runs after both success and failure, so the progress dialog is
                            // dismissed in either case.
                            ShowDialog.dissmiss();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            // Any HTTP failure shows the no-network toast, and the screen stays
                            // open for another try.
                            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
                        }
                    });
                }
                break;
            }
        }
    }
}

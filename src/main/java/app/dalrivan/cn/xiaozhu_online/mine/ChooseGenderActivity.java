/*
 * Lets the user choose a sex code and save it to the server. initData copies the stored code into
 * sexNumber and shows the matching check mark: 1 shows the male mark, 0 the female mark, and 2
 * shows neither. Tapping a row only changes sexNumber and the marks, and nothing is sent until
 * save is tapped. Save posts sexNumber with the token. If the server accepts it, the code updates
 * the shared user info, stores it through DataHelper, broadcasts the
 * BaseReceiveBroadCast.MineActivity action, sets result 200 and closes the screen.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.base.BaseReceiveBroadCast;
import app.dalrivan.cn.xiaozhu_online.db.DataHelper;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * <p>选择性别界面</p>
 * </p>
 */
public class ChooseGenderActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;// 返回上个界面
    private TextView tvRightText;// 保存按钮
    private RelativeLayout rlMale;// 男
    private RelativeLayout rlFemale;// 女
    private ImageView ivSelectMale;// 选择 男
    private ImageView ivSelectFemale;// 选择 女

    /**
     * Starts at 2, and the initData switch has no default case. A stored value of, say, 5
     * therefore leaves sexNumber at 2, and save would send 2 unless a row is tapped.
     */
    private int sexNumber = 2;// 性别
    private DataHelper mDataHelper;
    @Override
    public void setContent() {
        setContentView(R.layout.activity_choose_gender);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_sex));
        // Created here in initUI rather than initData, so it already exists before any save
        // response can arrive.
        mDataHelper = new DataHelper(getActivity());
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        tvRightText = (TextView) findViewById(R.id.tv_right_text);
        tvRightText.setText(getString(R.string.text_save));
        tvRightText.setTextColor(getActivity().getResources().getColor(R.color.title_bar_right_text_done));
        tvRightText.setVisibility(View.VISIBLE);
        rlMale = (RelativeLayout) findViewById(R.id.rl_male);
        rlFemale = (RelativeLayout) findViewById(R.id.rl_female);
        ivSelectMale = (ImageView) findViewById(R.id.iv_select_male);
        ivSelectFemale = (ImageView) findViewById(R.id.iv_select_female);
    }

    @Override
    public void initData() {
        // The stored code picks which check image shows: 0 shows only the female mark, 1 shows
        // only the male mark, and 2 hides both.
        switch (MyApplication.getInstance().UserInfo.getUserSex()) {
            case 0:
                sexNumber = 0;
                ivSelectMale.setVisibility(View.GONE);
                ivSelectFemale.setVisibility(View.VISIBLE);
                break;
            case 1:
                sexNumber = 1;
                ivSelectMale.setVisibility(View.VISIBLE);
                ivSelectFemale.setVisibility(View.GONE);
                break;
            case 2:
                sexNumber = 2;
                ivSelectMale.setVisibility(View.GONE);
                ivSelectFemale.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
        tvRightText.setOnClickListener(this);
        rlMale.setOnClickListener(this);
        rlFemale.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_male:// 选择男
                // The male row sets code 1 and the female row sets code 0; the two marks are
                // always set in pairs, so at most one shows after a tap.
                sexNumber = 1;
                ivSelectMale.setVisibility(View.VISIBLE);
                ivSelectFemale.setVisibility(View.GONE);
                break;
            case R.id.rl_female:// 选择女
                sexNumber = 0;
                ivSelectMale.setVisibility(View.GONE);
                ivSelectFemale.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_back:// 返回上一个界面
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_right_text:// 保存
                // 网络请求，更新服务器性别
                ShowDialog.showDialog(getActivity(), "保存中...", false, null);
                RequestParams params = new RequestParams();
                // Sends the current sexNumber even when no row was tapped, so saving right away
                // posts the stored value back unchanged.
                params.put("user_sex", sexNumber);
                params.put("token", MyApplication.getInstance().UserInfo.getToken());
                HttpUtil.post(Url.EDIT_USERINFO, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            if (response.getInt("state") == 1) {
                                // 修改成功，更新用户信息
                                MyApplication.getInstance().UserInfo.setUserSex(sexNumber);
                                mDataHelper.UpdateUserInfo(MyApplication.getInstance().UserInfo);
                                DBLog.showToast("保存成功", getActivity());
                                // 发送广播通知
                                Intent intent = new Intent();
                                // Any receiver registered for this action is told that the user
                                // info changed.
                                intent.setAction(BaseReceiveBroadCast.MineActivity);
                                sendBroadcast(intent);
                                // Result 200 is set only on this path; leaving with the back
                                // button sets no result, so the caller gets Android's default
                                // cancelled result.
                                setResult(200);
                                finish();
                            } else if (response.getInt("state") == 0) {
                                // 修改失败
                                DBLog.showToast("修改失败", getActivity());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success or failure, so the "保存中..." dialog is always
                        // dismissed.
                        ShowDialog.dissmiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // Every failure, including a server error status, shows the no-network
                        // message, and the screen stays open.
                        DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
                    }
                });
                break;
        }
    }
}

/*
 * Collects a consignee's name, mobile, area and street detail, then posts them as a new address
 * and broadcasts on success. The area comes from SelectAddressActivity through onActivityResult,
 * which stores province, city and area and writes them into the area text view. Each field change
 * runs TextChanged, which copies all four fields into member strings and enables the save text
 * only once every field is filled and the detail is long enough. updateConsigneeAddress reads
 * those member strings, so the request carries what the last TextChanged call captured.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.base.BaseReceiveBroadCast;
import app.dalrivan.cn.xiaozhu_online.entity.Address;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增地址
 */
public class AddNewAddressActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack; // 返回
    private TextView mTvRightTitle; // 保存
    private RelativeLayout mRlSelectAddress; // 选择地址
    private EditText mEtUserName; // 收货人姓名
    private EditText mEtUserMobile; // 收货人电话
    private TextView mTvUserAddress; // 收货人地址
    private EditText mEtUserAddressDetail; // 收货人地址详情

    private String mUserName; // 姓名
    private String mUserMobile; // 手机号
    private String mUserAddress; // 地址
    private String mUserAddressDetail; // 地址详情
    private String userProvince;
    private String userCity;
    private String userArea;

    /**
     * Request code for the area picker; onActivityResult matches on it.
     */
    private final int AREA_REQUEST_CUT = 700; // requestCode
    /**
     * The area picker must return this result code for its Address to be read.
     */
    private final int RESULT_CODE = 101;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_add_new_address);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_new_consignee));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mTvRightTitle = (TextView) findViewById(R.id.tv_right_text);
        mTvRightTitle.setText(getString(R.string.text_save));
        mTvRightTitle.setTextColor(getActivity().getResources().getColor(R.color.title_bar_right_text));
        // Save starts greyed out and has no click listener until TextChanged finds every field
        // valid.
        mTvRightTitle.setVisibility(View.VISIBLE);

        mEtUserName = (EditText) findViewById(R.id.et_input_name);
        mEtUserMobile = (EditText) findViewById(R.id.et_input_mobile);
        mTvUserAddress = (TextView) findViewById(R.id.tv_select_address);
        mEtUserAddressDetail = (EditText) findViewById(R.id.et_input_address_detail);
        // Every field has a watcher: the save button state is recomputed whenever name, mobile,
        // area or detail changes.
        mEtUserName.addTextChangedListener(new TextChanged());
        mEtUserMobile.addTextChangedListener(new TextChanged());
        mTvUserAddress.addTextChangedListener(new TextChanged());
        mEtUserAddressDetail.addTextChangedListener(new TextChanged());
        mRlSelectAddress = (RelativeLayout) findViewById(R.id.rl_select_address);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mRlSelectAddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.rl_select_address:
                bundle.putInt("from", 0);
                // The picker is started for a result, so the chosen area comes back through
                // onActivityResult.
                ActivityUtil.next(getActivity(), SelectAddressActivity.class, bundle, AREA_REQUEST_CUT);
                break;
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_right_text:
                saveConsigneeAddress();
                break;
        }
    }

    /**
     * 保存新增收货人地址
     * 如果网络可用则上传更新以及修改信息
     */
    private void saveConsigneeAddress() {
        // When offline, only a toast is shown and no request or dialog starts.
        if (HttpUtil.isNetworkAvailable(getActivity())) {
            updateConsigneeAddress();
        } else {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
        }
    }

    /**
     * 更新地址管理
     */
    private void updateConsigneeAddress() {
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);

        // Name, mobile and detail are the values captured by the last TextChanged call, which runs
        // on every change of a field. Province, city and area stay null until an area is picked.
        RequestParams params = new RequestParams();
        params.put("token", MyApplication.getInstance().UserInfo.getToken());
        params.put("user_name", mUserName);
        params.put("user_mobile", mUserMobile);
        params.put("user_province", userProvince);
        params.put("user_city", userCity);
        params.put("user_area", userArea);
        params.put("user_address", mUserAddressDetail);
        params.put("is_default", 0);
        HttpUtil.post(Url.ADD_NEW_ADDRESS, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "New: " + response.toString());
                try {
                    int state = response.getInt("state");
                    if (state == 1) {
                        // 保存成功，使用BroadCast通知地址管理页面
                        Intent intent = new Intent();
                        // State 1 notifies receivers registered for the AddressManagementActivity
                        // action, then closes this screen with the same slide used by back.
                        intent.setAction(BaseReceiveBroadCast.AddressManagementActivity);
                        sendBroadcast(intent);
                        finish();
                        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    } else if (state == 0) {
                        JSONObject rep = response.getJSONObject("rep");
                        String errCode = rep.getString("errMsg");
                        DBLog.showToast(errCode, getActivity());
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; the dialog still closes in onFinish and
                    // the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                ShowDialog.dissmiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The dialog is closed in onFinish.
                super.onFailure(statusCode, headers, responseString, throwable);
                DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case AREA_REQUEST_CUT:
                if (resultCode == RESULT_CODE && data != null) {
                    Address address = (Address) data.getSerializableExtra("piece_name");
                    // The area text is the three parts joined with no separator. Setting it fires
                    // that view's TextChanged watcher, so the save state is re-checked right away.
                    userProvince = address.getUserProvince();
                    userCity = address.getUserCity();
                    userArea = address.getUserArea();
                    mTvUserAddress.setText(userProvince + userCity + userArea);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One instance is attached to each of the four fields, and each recomputes the whole form
     * regardless of which field changed.
     */
    private class TextChanged implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 收货人信息验证
            mUserName = mEtUserName.getText().toString().trim();
            mUserMobile = mEtUserMobile.getText().toString().trim();
            mUserAddress = mTvUserAddress.getText().toString().trim();
            mUserAddressDetail = mEtUserAddressDetail.getText().toString().trim();
            mTvRightTitle.setTextColor(getActivity().getResources().getColor(R.color.title_bar_right_text));
            mTvRightTitle.setEnabled(false);
            // The checks run in field order and only the first empty field gets a toast. For
            // example, typing a mobile while the name is empty shows the name prompt on each
            // keystroke.
            if (StringUtils.isEmpty(mUserName)) {
                DBLog.showToast(getString(R.string.text_input_consignee_name), getActivity());
            } else if (StringUtils.isEmpty(mUserMobile)) {
                DBLog.showToast(getString(R.string.text_input_consignee_mobile), getActivity());
            } else if (StringUtils.isEmpty(mUserAddress)) {
                DBLog.showToast(getString(R.string.text_input_consignee_address), getActivity());
            } else if (StringUtils.isEmpty(mUserAddressDetail)) {
                DBLog.showToast(getString(R.string.text_input_consignee_address_detail), getActivity());
            } else {
                // The untrimmed detail text enables save only above 5 characters: 6 characters
                // enables it, 5 disables it. An empty field above disables it too.
                if (mEtUserAddressDetail.length() > 5) {
                    mTvRightTitle.setTextColor(getActivity().getResources().getColor(R.color.title_bar_right_text_done));
                    mTvRightTitle.setEnabled(true);
                    // Attaching the listener here is the only way save becomes clickable. It stays
                    // attached afterwards, and setEnabled(false) blocks clicks when a later change
                    // makes the form invalid again.
                    mTvRightTitle.setOnClickListener(AddNewAddressActivity.this);
                } else {
                    mTvRightTitle.setTextColor(getActivity().getResources().getColor(R.color.title_bar_right_text));
                    mTvRightTitle.setEnabled(false);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    }

}

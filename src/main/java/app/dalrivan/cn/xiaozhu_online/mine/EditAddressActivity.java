/*
 * Edits an existing consignee address that arrives in the intent extras, then posts the changes.
 * initData fills the form from the bundle. Text watchers on the name, mobile, region label and
 * detail re-run one check on every change; that check enables Save only when all four are
 * non-empty and the detail is longer than five characters. The region is chosen in
 * SelectAddressActivity and returned through onActivityResult into the province, city and area
 * fields. Saving checks the network, then editConsigneeAddress posts the form. On success it
 * broadcasts an action so other screens can react, and finishes.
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
 * 修改收货地址
 */
public class EditAddressActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mIvBack;
    private TextView mTvRightTitle;
    private EditText mEtUserName, mEtUserMobile, mEtUserAddressDetail;
    private TextView mTvUserAddress;
    private RelativeLayout mRlSelectAddress;

    /**
     * Province, city and area are sent exactly as held here and are replaced only by a
     * region-picker result. The name, mobile and detail values only seed the form, because the
     * request reads those from the edit texts.
     */
    private String userProvince, userCity, userArea, userAddressDetail, userName, userMobile, addressId;
    /**
     * Snapshots refreshed by TextChanged on every change and used only for its emptiness checks.
     */
    private String mUserName, mUserMobile,mUserAddress,mUserAddressDetail;
    /**
     * Passed back unchanged, so editing never alters whether the address is the default one.
     */
    private int isDefault;

    /**
     * 地址选择请求码
     */
    private final static int AREA_REQUEST_CUT = 700;
    /**
     * Result code the region picker must return for its data to be accepted in onActivityResult.
     */
    private final static int RESULT_CODE = 101;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_add_new_address);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_edit_consignee));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvRightTitle = (TextView)findViewById(R.id.tv_right_text);
        mTvRightTitle.setText(getString(R.string.text_save));
        mTvRightTitle.setTextColor(getActivity().getResources().getColor(R.color.title_bar_right_text));
        mTvRightTitle.setVisibility(View.VISIBLE);
        mEtUserName = (EditText)findViewById(R.id.et_input_name);
        mEtUserMobile = (EditText)findViewById(R.id.et_input_mobile);
        mTvUserAddress = (TextView)findViewById(R.id.tv_select_address);
        mEtUserAddressDetail = (EditText)findViewById(R.id.et_input_address_detail);
        //文本框输入监听
        mEtUserAddressDetail.addTextChangedListener(new TextChanged());
        mRlSelectAddress = (RelativeLayout) findViewById(R.id.rl_select_address);
    }

    @Override
    public void initData() {
        //获取地址相关信息
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            addressId = bundle.getString("address_id");
            userName = bundle.getString("consignee_name");
            userMobile = bundle.getString("consignee_mobile");
            userProvince = bundle.getString("consignee_province");
            userCity = bundle.getString("consignee_city");
            userArea = bundle.getString("consignee_area");
            userAddressDetail = bundle.getString("consignee_address_detail");
            // Defaults to 0 when the extra is absent.
            isDefault = bundle.getInt("is_default");

            mEtUserName.setText(userName);
            // Moves the cursor to the end of the pre-filled text so typing appends rather than
            // inserts at the start.
            mEtUserName.setSelection(mEtUserName.getText().length());
            mEtUserMobile.setText(userMobile);
            mEtUserMobile.setSelection(mEtUserMobile.getText().length());
            // Parts are joined with no separator; province "A", city "B" and area "C" display as
            // "ABC". A missing extra concatenates as the text "null".
            mTvUserAddress.setText(userProvince+userCity+userArea);
            // The detail is set last, so when its watcher fires, name, mobile and region are
            // already filled, and a loaded address with a detail over five characters can enable
            // Save at once.
            mEtUserAddressDetail.setText(userAddressDetail);
            mEtUserAddressDetail.setSelection(mEtUserAddressDetail.getText().length());
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        // Save (tv_right_text) gets its click listener only inside TextChanged, once the form
        // passes its checks. The other fields are watched from here on, once initData filled them.
        mEtUserName.addTextChangedListener(new TextChanged());
        mEtUserMobile.addTextChangedListener(new TextChanged());
        // Watching the label lets a region-picker result re-run the check, because
        // onActivityResult sets this text.
        mTvUserAddress.addTextChangedListener(new TextChanged());
        mRlSelectAddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only the region-picker branch fills this bundle; "from" is 0 here.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.rl_select_address :
                bundle.putInt("from",0);
                // Started for a result with request code 700, which onActivityResult matches to
                // read the chosen region.
                ActivityUtil.next(getActivity(), SelectAddressActivity.class,bundle,AREA_REQUEST_CUT);
                break;
            case R.id.iv_back :
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_right_text :

                // Reached only while Save is enabled, since its listener is set only by
                // TextChanged after the form passes.
                saveConsigneeAddress();
                break;
        }

    }

    /**
     * 监听文本输入框 用以判断手机号,地址,姓名是否为空 及设置保存按钮的可用状态
     */

    private class TextChanged implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        //i开始改变的位置,i1即删除了几个字符,i2即添加了几个字符
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // All four fields are re-read on every change, so a watcher on any one field validates
            // the whole form.
            mUserName = mEtUserName.getText().toString().trim();
            mUserMobile = mEtUserMobile.getText().toString().trim();
            mUserAddress = mTvUserAddress.getText().toString().trim();
            mUserAddressDetail =  mEtUserAddressDetail.getText().toString().trim();


            // Fields are checked in this order. The first empty one shows its toast on every
            // keystroke and leaves the save button disabled.
            mTvRightTitle.setTextColor(getActivity().getResources().getColor(R.color.title_bar_right_text));
            mTvRightTitle.setEnabled(false);
            if (StringUtils.isEmpty(mUserName)) {
                DBLog.showToast(getString(R.string.text_input_consignee_name), getActivity());
            } else if (StringUtils.isEmpty(mUserMobile)) {
                DBLog.showToast(getString(R.string.text_input_consignee_mobile), getActivity());
            } else if (StringUtils.isEmpty(mUserAddress)) {
                DBLog.showToast(getString(R.string.text_input_consignee_address), getActivity());
            } else if (StringUtils.isEmpty(mUserAddressDetail)) {
                DBLog.showToast(getString(R.string.text_input_consignee_address_detail), getActivity());
            } else if (mEtUserAddressDetail.length() > 5) {
                mTvRightTitle.setTextColor(getActivity().getResources().getColor(R.color.title_bar_right_text_done));
                mTvRightTitle.setEnabled(true);
                // The listener stays attached once set; later failing checks block clicks only
                // through setEnabled(false).
                mTvRightTitle.setOnClickListener(EditAddressActivity.this);
            } else {
                mTvRightTitle.setTextColor(getActivity().getResources().getColor(R.color.title_bar_right_text));
                mTvRightTitle.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * 判断网络连接状态
     */
    private void saveConsigneeAddress() {

        // Offline saves stop here with a toast, and the dialog is never shown.
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
        } else {
            editConsigneeAddress();
        }
    }

    /**
     * http请求 修改收货人地址
     */
    private void editConsigneeAddress() {
        ShowDialog.showDialog(getActivity(),"加载中...",false,null);
        RequestParams params = new RequestParams();
        // The address id comes only from the extras, and the token is read from the logged-in user
        // at send time.
        params.put("address_id",addressId);
        params.put("token", MyApplication.getInstance().UserInfo.getToken());
        params.put("user_name", mEtUserName.getText().toString().trim());
        params.put("user_mobile", mEtUserMobile.getText().toString().trim());
        // Region values come from the fields, not from the label text, so the picker result is
        // what gets sent.
        params.put("user_province", userProvince);
        params.put("user_city", userCity);
        params.put("user_area", userArea);
        params.put("user_address", mEtUserAddressDetail.getText().toString().trim());
        params.put("is_default", isDefault);

        Log.e("TAG", ""+addressId);
       Log.e("TAG", ""+mEtUserName.getText().toString().trim());
        Log.e("TAG", ""+ mEtUserMobile.getText().toString().trim());
       Log.e("TAG", ""+  userProvince);
        Log.e("TAG", ""+  userCity);
        Log.e("TAG", ""+  userArea);
        Log.e("TAG", ""+  mEtUserAddressDetail.getText().toString().trim());
        Log.e("TAG", ""+   isDefault);


        HttpUtil.post(Url.EDIT_NEW_ADDRESS, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG","Edit: "+ response.toString());
                try {
                    // State 1 sends the broadcast before finishing. State 0 shows rep.errMsg, any
                    // other state does nothing, and JSON errors are only printed.
                    if (response.getInt("state") == 1) {
                        Intent intent = new Intent();
                        // An intent with only this action string, so any receiver registered for
                        // it is told the address changed.
                        intent.setAction(BaseReceiveBroadCast.AddressManagementActivity);
                        sendBroadcast(intent);

                        finish();
                        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    } else if (response.getInt("state") == 0) {
                        String errCode = response.getJSONObject("rep").getString("errMsg");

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
                // onFinish still dismisses the loading dialog.
                super.onFailure(statusCode, headers, responseString, throwable);
                // Every HTTP failure, including server errors, shows the no-network message.
                DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            }
        });
    }
    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case AREA_REQUEST_CUT :
                // Backing out of the picker, or any other result code, keeps the previous region
                // and label.
                if(resultCode == RESULT_CODE && data != null){
                    Address address = (Address) data.getSerializableExtra("piece_name");
                    userProvince = address.getUserProvince();
                    userCity = address.getUserCity();
                    userArea = address.getUserArea();
                    // Setting the label fires its watcher, so Save is re-evaluated with the new
                    // region.
                    mTvUserAddress.setText(userProvince+userCity+userArea);
                }
                break;
            default:
                break;
        }

        // Called after handling so the base class still sees every result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Lists the signed-in user's receipt addresses and lets the user pick, edit or delete one, or make
 * one the default. The list is fetched with the app-wide user token and refilled in place with the
 * default address first. It is fetched again whenever a broadcast with the address-management
 * action arrives or a delete succeeds. The adapter reports row actions back through the
 * AddressListener methods implemented here, while tapping a row returns that address to the
 * calling screen as an activity result.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.AddressAdapter;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.base.BaseReceiveBroadCast;
import app.dalrivan.cn.xiaozhu_online.entity.Address;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.listener.AddressListener;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.view.AlertDialog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressManagementActivity extends BaseActivity implements View.OnClickListener, AddressListener, AdapterView.OnItemClickListener {
    private ScrollView mScrollView;
    private ImageView mIvBack;
    private TextView mTvAddNewAddress;
    private LinearLayout mLlNoAddress;
    private ListView mLvAddress;
    private AddressAdapter mAddressAdapter;
    /**
     * The single list shared by the adapter, the row callbacks and onItemClick; positions passed
     * by the adapter index into it.
     */
    private List<Address> mAddressLists;
    /**
     * Set to this activity and handed to each new adapter so its row buttons call checkAddress,
     * editAddress and deleteAddress below.
     */
    private AddressListener mAddressListener;

    /**
     * The result code sent back with the chosen address in onItemClick; the calling screen must
     * compare against 101.
     */
    private final int RESULT_CODE = 101;

    /**
     * Registered in initData and unregistered in onDestroy; every arriving broadcast triggers a
     * full reload.
     */
    private ReceiveBroadCast mReceiveBroadCast;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_address_management);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_address_management));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mTvAddNewAddress = (TextView) findViewById(R.id.tv_add_new_address);
        mLlNoAddress = (LinearLayout) findViewById(R.id.ll_have_no_address);
        mScrollView = (ScrollView) findViewById(R.id.sv_address);
        mLvAddress = (ListView) findViewById(R.id.lv_address_management);
        // Takes focus off the list.
        mLvAddress.setFocusable(false);
    }

    @Override
    public void initData() {

        // The receiver is registered before the first fetch, so a refresh broadcast is handled
        // from the start of the screen.
        AddressManagementReceive();
        mAddressListener = this;

        // The list must exist before getReceiptAddress, because the success callback clears and
        // refills it.
        mAddressLists = new ArrayList<Address>();
        getReceiptAddress();
    }

    /**
     * Listens for the single action BaseReceiveBroadcast.AddressManagementActivity on the activity
     * context.
     */
    private void AddressManagementReceive() {
        mReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BaseReceiveBroadCast.AddressManagementActivity);
        getActivity().registerReceiver(mReceiveBroadCast, filter);
    }

    /**
     * Ignores the intent's contents; any matching broadcast simply refetches the whole list.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getReceiptAddress();
        }
    }

    /**
     * Shared entry point for the first load, broadcasts and successful deletes; when offline it
     * only shows a toast and leaves the current list and views as they are.
     */
    private void getReceiptAddress(){
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
        } else {
            getAddress();
        }
    }

    /**
     * Sends the current user's token as the only parameter; a progress dialog stays up until
     * onFinish.
     */
    private void getAddress() {
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);

        RequestParams params = new RequestParams();
        params.put("token", MyApplication.getInstance().UserInfo.getToken());

        String requestURL = Url.PERSONAL_RECEIPT_ADDRESS;
        HttpUtil.get(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                Log.e("TAG", "Address: " + response.toString());

                try {
                    int state = response.getInt("state");
                    //请求成功
                    if (state == 1) {
                        // Cleared before refilling so a reload replaces the entries instead of
                        // appending duplicates.
                        mAddressLists.clear();
                        JSONArray jsonArray = response.getJSONArray("rep");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Address address = new Address();

                            address.setAddressId(jsonObject.getString("address_id"));
                            address.setUserName(jsonObject.getString("user_name"));
                            address.setUserMobile(jsonObject.getString("user_mobile"));
                            address.setUserProvince(jsonObject.getString("user_province"));
                            address.setUserCity(jsonObject.getString("user_city"));
                            address.setUserArea(jsonObject.getString("user_area"));
                            address.setUserAddress(jsonObject.getString("user_address"));
                            address.setIsDefault(jsonObject.getInt("is_default"));

                            // A default address goes to the front, and the others keep server
                            // order behind it. Example: replies A(0), B(1), C(0) give [A], then
                            // [B, A], then [B, A, C]; if several are marked default, the last one
                            // read ends up first.
                            if (address.getIsDefault() == 1){
                                mAddressLists.add(0, address);
                            }else {
                                mAddressLists.add(address);
                            }
                        }

                        // A non-empty list shows the scroll view with the list; an empty one hides
                        // it and shows the empty-state layout instead.
                        if (mAddressLists.size() != 0){

                            mLlNoAddress.setVisibility(View.GONE);
                            mScrollView.setVisibility(View.VISIBLE);

                            // A new adapter is built on every load, and the listener is set again
                            // on each new adapter.
                            mAddressAdapter = new AddressAdapter(getActivity(), mAddressLists);
                            mAddressAdapter.setAddressListener(mAddressListener);
                            mLvAddress.setAdapter(mAddressAdapter);
                            mAddressAdapter.notifyDataSetChanged();
                            // Called after the adapter is attached so it measures the current
                            // rows.
                            StringUtils.setListViewHeightBasedOnChildren(mLvAddress);

                        }else {

                            mLlNoAddress.setVisibility(View.VISIBLE);
                            mScrollView.setVisibility(View.GONE);

                        }

                    } else if (response.getInt("state") == 0) {
                        // Only state 0 reaches here; a state other than 0 or 1 changes nothing and
                        // shows no message.
                        JSONObject jsonObject = response.getJSONObject("rep");
                        String errCode = jsonObject.getString("errMsg");
                        DBLog.showToast(errCode, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Closes the loading dialog after success or failure.
                ShowDialog.dissmiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvAddNewAddress.setOnClickListener(this);
        mLvAddress.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_add_new_address:
                // The new-address screen is opened without a result request, so this list is
                // refreshed only through getReceiptAddress, such as on the broadcast.
                ActivityUtil.next(getActivity(), AddNewAddressActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiveBroadCast);
        // Unregistering here pairs with the registration in initData.
        ShowDialog.dissmiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds a fresh Address from seven fields of the tapped entry and returns it under the
        // "piece_name" extra.
        Intent intent = new Intent();
        Address address = new Address();
        address.setAddressId(mAddressLists.get(position).getAddressId());
        address.setUserName(mAddressLists.get(position).getUserName());
        address.setUserMobile(mAddressLists.get(position).getUserMobile());
        address.setUserProvince(mAddressLists.get(position).getUserProvince());
        address.setUserCity(mAddressLists.get(position).getUserCity());
        address.setUserArea(mAddressLists.get(position).getUserArea());
        address.setUserAddress(mAddressLists.get(position).getUserAddress());

        intent.putExtra("piece_name", address);
        // The result is set before finish() so that it is delivered to the caller.
        setResult(RESULT_CODE, intent);
        finish();
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Posts is_default=1 for the address at position. On success it updates the list locally
     * instead of refetching: every entry is reset to 0, and the chosen one is moved to the front
     * with 1. Example: [B(1), A(0), C(0)] with position 2 becomes [C(1), B(0), A(0)].
     */
    @Override
    public void checkAddress(final int position) {
        ShowDialog.showDialog(getActivity(), "修改中...", false, null);

        RequestParams params = new RequestParams();
        params.put("token", MyApplication.getInstance().UserInfo.getToken());
        params.put("is_default", 1);
        params.put("address_id", mAddressLists.get(position).getAddressId());

        String requestURL = Url.EDIT_NEW_ADDRESS;
        HttpUtil.post(requestURL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG", "Default: " + response.toString());
                try {
                    int state = response.getInt("state");
                    //请求成功
                    if (state == 1) {
                        // The entry is taken before the reset loop and the removal, so it survives
                        // the move to index 0.
                        Address address = mAddressLists.get(position);
                        for (int i = 0; i < mAddressLists.size(); i++) {
                            mAddressLists.get(i).setIsDefault(0);
                        }
                        mAddressLists.remove(position);
                        address.setIsDefault(1);
                        mAddressLists.add(0, address);
                        // The existing adapter is reused here, since it already holds the same
                        // list object.
                        mAddressAdapter.notifyDataSetChanged();
                        DBLog.showToast("设置成功", getActivity());
                    } else if (response.getInt("state") == 0) {
                        JSONObject jsonObject = response.getJSONObject("rep");
                        String errCode = jsonObject.getString("errMsg");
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
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }

    @Override
    public void editAddress(int position) {

        Bundle bundle = new Bundle();
        bundle.putString("address_id", mAddressLists.get(position).getAddressId());
        bundle.putString("consignee_name", mAddressLists.get(position).getUserName());
        bundle.putString("consignee_mobile", mAddressLists.get(position).getUserMobile());
        bundle.putString("consignee_province", mAddressLists.get(position).getUserProvince());
        bundle.putString("consignee_city", mAddressLists.get(position).getUserCity());
        bundle.putString("consignee_area", mAddressLists.get(position).getUserArea());
        bundle.putString("consignee_address_detail", mAddressLists.get(position).getUserAddress());
        bundle.putInt("is_default", mAddressLists.get(position).getIsDefault());

        ActivityUtil.next(getActivity(), EditAddressActivity.class, bundle);

    }

    @Override
    public void deleteAddress(final int position) {
        new AlertDialog(getActivity()).builder()
                .setTitle(getString(R.string.text_is_delete))
                .setPositiveButton(getString(R.string.text_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowDialog.showDialog(getActivity(), "删除中...", false, null);

                        RequestParams params = new RequestParams();
                        params.put("token", MyApplication.getInstance().UserInfo.getToken());
                        params.put("address_id", mAddressLists.get(position).getAddressId());

                        String requestURL = Url.DELETE_ADDRESS;
                        HttpUtil.post(requestURL, params, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                Log.e("TAG", "Delete: " + response.toString());

                                try {
                                    int state = response.getInt("state");
                                    //请求成功
                                    if (state == 1) {
                                        //重新获取地址
                                        getReceiptAddress();

                                    } else if (response.getInt("state") == 0) {
                                        JSONObject jsonObject = response.getJSONObject("rep");
                                        String errCode = jsonObject.getString("errMsg");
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
                                super.onFailure(statusCode, headers, responseString, throwable);
                            }
                        });
                    }
                })
                .setNegativeButton(getString(R.string.text_cancel), new View.OnClickListener() {
                    // Cancel has no action of its own and sends no request.
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }
}

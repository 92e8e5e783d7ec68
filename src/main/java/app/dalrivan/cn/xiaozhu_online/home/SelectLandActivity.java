/*
 * Shows the plots of one land chosen on the previous screen and turns the picked plot into an
 * order. initData reads land_id and land_name from the intent extras. When the device is online,
 * getColdData fetches the plots for land_id, fills mClodLists and binds them to the grid through
 * SelectLandAdapter. The confirm button reads the adapter's index as a position into mClodLists
 * and posts that plot's id with the user token. It then forwards the returned order details to
 * PaymentOrderActivity. Both requests show a loading dialog that onFinish and onDestroy close.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.SelectLandAdapter;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.AppManager;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.entity.Clod;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.view.NoScrollGridView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLandActivity extends BaseActivity implements  View.OnClickListener{
    private ImageView mIvBack;
    private TextView mTvLandName;
    private NoScrollGridView mGvSelectLand;
    private List<Clod> mClodLists;
    private TextView mTvClodId;
    private TextView mTvConfirmPayment;
    /**
     * Starting selection handed to the adapter, where -1 means nothing is chosen; later checks
     * read mSelectLandAdapter.index rather than this field.
     */
    private int index = -1;     //点击GridView——Item id
    private String mLandId;
    private String mLandName;
    private SelectLandAdapter mSelectLandAdapter;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_select_land);
        // Registers the screen with AppManager's stack of open activities.
        AppManager.getAppManager().addActivityToStack(this);
    }

    @Override
    public void initUI() {
        setCenterTitle("农场推荐土地");
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvLandName = (TextView) findViewById(R.id.tv_land_name);

        mGvSelectLand = (NoScrollGridView) findViewById(R.id.gv_select_land);
        mGvSelectLand.setFocusable(false);
        mTvClodId = (TextView) findViewById(R.id.tv_clod_id);

        mTvConfirmPayment = (TextView) findViewById(R.id.tv_confirm);
    }

    @Override
    public void initData() {
        mClodLists = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // Without extras no land id is known, so no request is made and the grid stays empty.
        if (bundle != null){
            mLandId = bundle.getString("land_id");
            mLandName = bundle.getString("land_name");
            mTvLandName.setText(mLandName);
            getCold();
        }
    }

    private void getCold() {
        // With no network only a toast is shown and nothing retries later.
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
        }else {
            getColdData();
        }
    }

    private void getColdData() {
        // The dialog is closed in onFinish, which the loopj handler calls after both success and
        // failure.
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);
        RequestParams params = new RequestParams();
        params.put("land_id",mLandId);
        HttpUtil.get(Url.CLOD, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("state") == 1){
                        // Clearing first keeps a repeated load from appending the same plots
                        // twice.
                        mClodLists.clear();
                        JSONArray jsonArray = response.getJSONArray("rep");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Clod clod = new Clod();
                            // A missing field throws JSONException, which ends the loop early and
                            // skips binding the adapter, so the grid is not updated with the plots
                            // parsed so far.
                            clod.setClodId(jsonObject.getInt("pi_id"));
                            clod.setClodNo(jsonObject.getString("pi_no"));
                            clod.setClodSquareMeter(jsonObject.getString("pi_spectext"));
                            clod.setClodState(jsonObject.getInt("pi_state"));
                            mClodLists.add(clod);
                        }
                        if(mClodLists != null){
                            // A new adapter is built on each successful load, so it starts from
                            // this activity's index value rather than any earlier selection.
                            mSelectLandAdapter = new SelectLandAdapter(getActivity(), mClodLists,index);

                            mGvSelectLand.setAdapter(mSelectLandAdapter);
                            mSelectLandAdapter.notifyDataSetChanged();
                        }
                    } else if (response.getInt("state") == 0){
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
                DBLog.showToast("服务器异常", getActivity());
            }
        });
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvConfirmPayment.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                // Plays the slide-back animation in place of the default exit transition.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_confirm:
                //确认并支付
                if(mSelectLandAdapter!=null){
                    // The adapter's index holds the chosen grid position, and -1 means no plot was
                    // tapped.
                    if(mSelectLandAdapter.index == -1){
                        DBLog.showToast("请选择土地", getActivity());
                    }else {
                        confirmSelectCold();
                    }
                }
                break;
        }
    }

    private void confirmSelectCold() {
        ShowDialog.showDialog(getActivity(),"加载中...",false,null);
        RequestParams params = new RequestParams();
        // The token comes from the application's UserInfo and goes out alongside the plot id.
        params.put("token", MyApplication.getInstance().UserInfo.getToken());
        // The index is used as a position into the same mClodLists the adapter was built on; for
        // example, index 2 posts the third plot's pi_id as piece_id.
        int clodId = mClodLists.get(mSelectLandAdapter.index).getClodId();
        params.put("piece_id",clodId );
        HttpUtil.post(Url.CLOD_ORDER, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if(response.getInt("state") == 1){
                        JSONObject jsonObject = response.getJSONObject("rep");
                        String pieceName = jsonObject.getString("land_name");
                        String pieceNo = jsonObject.getString("piece_no");
                        double amount = jsonObject.getDouble("order_amount");
                        String order = jsonObject.getString("order_sn");

                        // The cold_* keys carry the server's piece_no, land_name, order_amount and
                        // order_sn to PaymentOrderActivity.
                        Bundle bundle = new Bundle();
                        bundle.putString("cold_id",pieceNo);
                        bundle.putString("cold_name",pieceName);
                        bundle.putDouble("cold_amount",amount);
                        bundle.putString("cold_order",order);
                        ActivityUtil.next(getActivity(),PaymentOrderActivity.class,bundle);
                    }
                    else if(response.getInt("state")==0){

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
                DBLog.showToast("服务器异常",getActivity());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog that is still open if the screen is destroyed while a request is
        // pending.
        ShowDialog.dissmiss();
    }
}

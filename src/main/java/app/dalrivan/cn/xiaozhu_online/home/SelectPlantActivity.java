/*
 * Lets the user pick one to three seeds to plant on a plot and passes the choice on to payment.
 * initData keeps the launching intent, whose piece_id extra identifies the plot. getPlant then
 * either shows the no-network panel or, for a logged-in user, loads the seed list for that plot.
 * PlantAdapter reports taps through the PlantListener callbacks selectPlant and removePlant, which
 * add seed ids to mSelectedPlantIds and remove them from it. On confirm, judge checks the count,
 * joins the ids with commas and opens PlantPaymentOrderActivity; the list, no-data and no-network
 * panels are toggled by the load results.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.PlantAdapter;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.AppManager;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.entity.Plant;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.listener.PlantListener;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.view.NoScrollListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPlantActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PlantListener {
    private ImageView mIvBack;
    private NoScrollListView mLvSelectPlant;
    private List<Plant> mPlantLists;
    private TextView mTvConfirmPayment;
    private PlantAdapter mPlantAdapter;
    /**
     * Holds this activity as the listener handed to each new PlantAdapter.
     */
    private PlantListener mPlantListener;

    /**
     * Seed ids of the selected rows, in selection order; judge joins these for the next screen.
     */
    private List<String> mSelectedPlantIds;
    /**
     * Scratch value for the id most recently selected or removed.
     */
    private String plantId = "";
    private RelativeLayout mRlPlant;
    private String mSeedIds = "";
    private LinearLayout mLlNoNetwork;
    private LinearLayout mLlNoPlantData;
    private TextView mTvReLoad;
    /**
     * Launching intent; its piece_id extra is read both for the request and when forwarding to
     * payment.
     */
    private Intent intent;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_select_plant);
        AppManager.getAppManager().addActivityToStack(getActivity());
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_select_plant));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mLvSelectPlant = (NoScrollListView) findViewById(R.id.lv_select_plant);
        mLvSelectPlant.setFocusable(false);
        mTvConfirmPayment = (TextView) findViewById(R.id.tv_confirm);

        mRlPlant = (RelativeLayout) findViewById(R.id.rl_plant);
        mLlNoNetwork = (LinearLayout) findViewById(R.id.ll_no_network);
        mLlNoPlantData = (LinearLayout) findViewById(R.id.ll_no_plant);

        mTvReLoad = (TextView) findViewById(R.id.tv_text_reload);
    }

    @Override
    public void initData() {
        mPlantLists = new ArrayList<>();
        mSelectedPlantIds = new ArrayList<>();
        mPlantListener = this;
        intent = getIntent();
        getPlant();
    }

    private void getPlant() {
        // Offline, only the no-network panel is shown, and its reload text calls this method
        // again.
        if (!HttpUtil.isNetworkAvailable(getActivity())) {
            DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            mRlPlant.setVisibility(View.GONE);
            mLlNoPlantData.setVisibility(View.GONE);
            mLlNoNetwork.setVisibility(View.VISIBLE);
        } else {
            // When isLoginState() is false, no request is made and the panels keep their current
            // visibility.
            if (isLoginState() == true) {
                getPlantData();
            }
        }
    }

    private void getPlantData() {
        ShowDialog.showDialog(getActivity(), "加载中...", false, null);
        RequestParams params = new RequestParams();
        params.put("token", MyApplication.getInstance().UserInfo.getToken());
        // The plot id arrives as a string extra and is sent as piece_id.
        params.put("piece_id", intent.getStringExtra("piece_id"));
        HttpUtil.get(Url.PLANT_LIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("TAG","Plant:"+response.toString());
                try {
                    if (response.getInt("state") == 1) {
                        JSONArray jsonArrayPlant = response.getJSONArray("rep");
                        for (int i = 0; i < jsonArrayPlant.length(); i++) {
                            // Each row maps the seed_* fields onto a Plant; a missing field throws
                            // JSONException and stops the load before any panel changes.
                            JSONObject jsonObjectPlant = jsonArrayPlant.getJSONObject(i);
                            Plant plant = new Plant();
                            plant.setPlantId(jsonObjectPlant.getString("seed_id"));
                            plant.setPlantName(jsonObjectPlant.getString("seed_name"));
                            plant.setPlantDescription(jsonObjectPlant.getString("seed_info"));
                            plant.setPlantMaturityDate(jsonObjectPlant.getString("seed_growtime"));
                            plant.setPlantImage(jsonObjectPlant.getString("seed_pic"));
                            mPlantLists.add(plant);
                        }
                        // A state-1 response with an empty rep array shows the no-data panel
                        // instead of the list.
                        if (mPlantLists.size() != 0) {

                            mRlPlant.setVisibility(View.VISIBLE);
                            mLlNoPlantData.setVisibility(View.GONE);
                            mLlNoNetwork.setVisibility(View.GONE);

                            mPlantAdapter = new PlantAdapter(getActivity(), mPlantLists);

                            // Routes row selection back to this activity through selectPlant and
                            // removePlant.
                            mPlantAdapter.setPlantListener(mPlantListener);
                            mLvSelectPlant.setAdapter(mPlantAdapter);
                            mPlantAdapter.notifyDataSetChanged();

                            // Runs after the adapter is attached so that there are rows to measure
                            // for the list's height.
                            StringUtils.setListViewHeightBasedOnChildren(mLvSelectPlant);

                        } else {
                            // 还没有可选择的农作物
                            mRlPlant.setVisibility(View.GONE);
                            mLlNoPlantData.setVisibility(View.VISIBLE);
                            mLlNoNetwork.setVisibility(View.GONE);
                        }
                    } else if (response.getInt("state") == 0) {
                        // State 0 carries the server's message under rep.errMsg; other states show
                        // nothing.
                        String errCode = response.getJSONObject("rep").getString("errMsg");
                        DBLog.showToast(errCode, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {
                // Closes the loading dialog after either success or failure.
                ShowDialog.dissmiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            }
        });
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvConfirmPayment.setOnClickListener(this);
        mLvSelectPlant.setOnItemClickListener(this);
        mTvReLoad.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Retrying from the no-network panel repeats both the network check and the login
            // check.
            case R.id.tv_text_reload:
                getPlant();
                break;
            case R.id.tv_confirm:
                judge();
                break;
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    private void judge() {
        // Only one to three seeds pass; zero, or more than three, just shows a toast.
        if (mSelectedPlantIds.size() == 0) {
            DBLog.showToast("至少选择一种植物", getActivity());
        } else if (mSelectedPlantIds.size() > 3) {
            DBLog.showToast("最多选三种植物", getActivity());
        } else {
            // Reset first so a second confirm does not append to the ids built by the previous
            // one.
            mSeedIds = "";
            for (int i = 0; i < mSelectedPlantIds.size(); i++) {

                // Joins ids with commas and no trailing comma; for example, selections 5, 9 and 12
                // give "5,9,12".
                if (i == mSelectedPlantIds.size() - 1) {
                    mSeedIds = mSeedIds + mSelectedPlantIds.get(i);
                } else {
                    mSeedIds = mSeedIds + mSelectedPlantIds.get(i) + ",";
                }
            }
            Bundle bundle = new Bundle();
            // Here cold_id carries the incoming plot id, while piece_id carries the joined seed
            // ids.
            bundle.putString("cold_id", intent.getStringExtra("piece_id"));
            bundle.putString("piece_id", mSeedIds);
            ActivityUtil.next(getActivity(), PlantPaymentOrderActivity.class, bundle);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    /**
     * Called by PlantAdapter when a row is chosen; the position indexes the same mPlantLists the
     * adapter was given.
     */
    @Override
    public void selectPlant(int position) {
        plantId = mPlantLists.get(position).getPlantId();
        mSelectedPlantIds.add(plantId);

    }

    /**
     * List.remove(Object) drops only the first matching id string, so each select needs one
     * matching remove to keep the count that judge checks accurate.
     */
    @Override
    public void removePlant(int position) {
        plantId = mPlantLists.get(position).getPlantId();
        mSelectedPlantIds.remove(plantId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog that is still open if the screen is destroyed mid-request.
        ShowDialog.dissmiss();
    }
}

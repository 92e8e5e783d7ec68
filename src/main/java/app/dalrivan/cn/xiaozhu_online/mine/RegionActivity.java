/*
 * Lets the user pick a province and then a city from a bundled JSON region list, then saves the
 * pair to the server and to the local user record. initData reads the whole raw file into one
 * string and shows its top level. A tap on a province replaces the list with that province's
 * cities, and a tap on a city calls onCityChosen. showRegions sets mRegions and mLevel along with
 * the adapter, so each tap is resolved against the array that built the rows. Subclasses can
 * override onCityChosen and onItemClick to go one level deeper.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.RegionAdapter;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.db.DataHelper;
import app.dalrivan.cn.xiaozhu_online.http.HttpUtil;
import app.dalrivan.cn.xiaozhu_online.http.Url;
import app.dalrivan.cn.xiaozhu_online.utils.DBLog;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Scanner;

/**
 * 地区选择: a province, then a city, from the region list in res/raw/region.json
 * ([{"name": 省, "city": [{"name": 市, "area": [区, ...]}, ...]}, ...]). The chosen province and
 * city are saved as the user's region (onCityChosen).
 */
public class RegionActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView ivBack; // 返回
    private ListView mLvRegion; // 地区列表
    private JSONArray mRegions; // the list shown: the provinces, a province's cities or a city's areas
    protected int mLevel; // 0 省, 1 市, 2 区
    protected String mProvince; // 选中的省

    @Override
    public void setContent() {
        setContentView(R.layout.activity_region);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.screen_region));
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        mLvRegion = (ListView) findViewById(R.id.lv_region);
    }

    @Override
    public void initData() {
        try {
            // The "\\A" delimiter matches only at the start of the input, so next() returns the
            // whole file as one token.
            Scanner scanner = new Scanner(getResources().openRawResource(R.raw.region), "UTF-8");
            String json = scanner.useDelimiter("\\A").next();
            scanner.close();
            // A malformed file only prints the stack trace, and the list is left without rows.
            showRegions(new JSONArray(json), 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
        mLvRegion.setOnItemClickListener(this);
    }

    /**
     * 显示一级地区: provinces and cities are objects with a "name", areas are plain names.
     */
    protected void showRegions(JSONArray regions, int level) throws JSONException {
        // These are stored before the adapter is set, so a click position indexes the same array
        // the row names came from.
        mRegions = regions;
        mLevel = level;
        // A province or city object gives its "name" value, while an area array such as ["东城区",
        // "西城区"] is used string by string.
        String[] names = new String[regions.length()];
        for (int i = 0; i < names.length; i++) {
            Object region = regions.get(i);
            names[i] = region instanceof JSONObject ? ((JSONObject) region).getString("name") : region.toString();
        }
        mLvRegion.setAdapter(new RegionAdapter(getActivity(), names));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Every level other than 0 is handled as a city tap here. mProvince was set by the
            // earlier province tap, so it names the province that contains this city.
            if (mLevel == 0) {
                // 选择省，显示它的市
                JSONObject province = mRegions.getJSONObject(position);
                mProvince = province.getString("name");
                showRegions(province.getJSONArray("city"), 1);
            } else {
                onCityChosen(mRegions.getJSONObject(position));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存地区: sends the province and city to the server; on success updates the user's copy and
     * the database, and returns to the caller, which shows UserInfo's province and city.
     */
    protected void onCityChosen(JSONObject city) throws JSONException {
        // The values are copied into finals so the response callback saves exactly the pair that
        // was sent.
        final String province = mProvince;
        final String cityName = city.getString("name");
        // The dialog cannot be cancelled, so the user stays put while the save is pending.
        // onFinish closes it after either success or failure.
        ShowDialog.showDialog(getActivity(), "保存中...", false, null);
        RequestParams params = new RequestParams();
        params.put("user_province", province);
        params.put("user_city", cityName);
        params.put("token", MyApplication.getInstance().UserInfo.getToken());
        HttpUtil.post(Url.EDIT_USERINFO, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only state 1 updates the in-memory user and the database and then leaves.
                    // State 0 shows a failure toast and stays on the list, and any other state
                    // does nothing.
                    if (response.getInt("state") == 1) {
                        // 修改成功，更新用户信息
                        MyApplication.getInstance().UserInfo.setUserProvince(province);
                        MyApplication.getInstance().UserInfo.setUserCity(cityName);
                        new DataHelper(getActivity()).UpdateUserInfo(MyApplication.getInstance().UserInfo);
                        DBLog.showToast("保存成功", getActivity());
                        // Result code 200 tells the caller that the region was saved.
                        setResult(200);
                        finish();
                        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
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
                ShowDialog.dissmiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                DBLog.showToast("当前无网络连接，请检查网络设置", getActivity());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }
}

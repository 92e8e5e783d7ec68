package app.dalrivan.cn.xiaozhu_online.mine;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.entity.Address;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所在地区: the region picker one level deeper (province, city, area); hands the choice back as
 * result 101 with the extra "piece_name", an Address holding the province, city and area.
 */
public class SelectAddressActivity extends RegionActivity {

    private String mCity; // 选中的市

    @Override
    protected void onCityChosen(JSONObject city) throws JSONException {
        // 选择市，显示它的区
        mCity = city.getString("name");
        showRegions(city.getJSONArray("area"), 2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mLevel != 2) {
            super.onItemClick(parent, view, position, id);
            return;
        }
        // 选择区，返回所选地区
        Address address = new Address();
        address.setUserProvince(mProvince);
        address.setUserCity(mCity);
        address.setUserArea((String) parent.getItemAtPosition(position));
        Intent intent = new Intent();
        intent.putExtra("piece_name", address);
        setResult(101, intent);
        finish();
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}

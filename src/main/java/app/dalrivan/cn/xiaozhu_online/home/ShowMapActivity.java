/*
 * Shows a farm's place name and its longitude and latitude as plain text, read from the launching
 * intent's extras. initData and initEvent use the views that initUI looks up, so initUI must run
 * before them. The back arrow closes the screen with a slide-right transition.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;

/**
 * 农场位置: shows the place (extra "location") and its coordinates (extras "land_longitude",
 * "land_latitude") as text; there is no map renderer.
 */
public class ShowMapActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack; // 返回
    private TextView mTvLocation; // 地址
    private TextView mTvCoordinates; // 经纬度

    @Override
    public void setContent() {
        setContentView(R.layout.activity_show_map);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.screen_show_map));
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        mTvLocation = (TextView) findViewById(R.id.tv_location);
        mTvCoordinates = (TextView) findViewById(R.id.tv_coordinates);
    }

    @Override
    public void initData() {
        // When the intent carries no extras, both text views keep whatever text the layout gives
        // them.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mTvLocation.setText(bundle.getString("location"));
            // getDouble returns 0.0 for a missing key, so absent coordinates show as "0.0".
            // Longitude fills the first slot of the format string and latitude the second.
            mTvCoordinates.setText(getString(R.string.screen_show_map_coordinates,
                    String.valueOf(bundle.getDouble("land_longitude")),
                    String.valueOf(bundle.getDouble("land_latitude"))));
        }
    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                // The transition is set right after finish, so the leaving screen slides out to
                // the right.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }
}

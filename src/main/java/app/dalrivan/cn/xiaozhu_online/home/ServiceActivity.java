/*
 * Shows a grid of extra farm services that the previous screen passed in as a serializable list
 * under the "service" extra. There is no network request: initData binds that list to
 * LandMoreServiceAdapter once, and the back button closes the screen with a slide animation.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.view.View;
import android.widget.ImageView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.LandMoreServiceAdapter;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.entity.LandService;
import app.dalrivan.cn.xiaozhu_online.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 *农场更多服务界面
 *
 */
public class ServiceActivity extends BaseActivity implements  View.OnClickListener{
    private ImageView mIvBack;
    private List<LandService> mLandServiceLists;
    private LandMoreServiceAdapter mLandMoreServiceAdapter;
    private NoScrollGridView mGvMoreService;
    @Override
    public void setContent() {
        setContentView(R.layout.activity_more_service);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_more_service));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mGvMoreService = (NoScrollGridView) findViewById(R.id.gv_more_service);
    }

    @Override
    public void initData() {
        mLandServiceLists = new ArrayList<>();
        // Replaces the empty list created above; if the extra is absent, getSerializableExtra
        // returns null and the adapter receives that null.
        mLandServiceLists = (List<LandService>) getActivity().getIntent().getSerializableExtra("service");

        mLandMoreServiceAdapter = new LandMoreServiceAdapter(getActivity(), mLandServiceLists);
        mGvMoreService.setAdapter(mLandMoreServiceAdapter);
        mLandMoreServiceAdapter.notifyDataSetChanged();
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                // Plays the slide-back animation in place of the default exit transition.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }
}

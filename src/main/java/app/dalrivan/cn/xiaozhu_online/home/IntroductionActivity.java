/*
 * Shows a list of restaurant profile entries passed in by the launching screen, and closes with a
 * slide-out animation when the back button is tapped. initData reads the list from the intent
 * extra "introduction", binds it to RestaurantProfileAdapter, and then resizes the non-scrolling
 * list so every row is laid out.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.view.View;
import android.widget.ImageView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.adapter.RestaurantProfileAdapter;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.entity.RestaurantProfile;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIvBack;            //  返回
    /**
     * A NoScrollListView is used, so its height is set explicitly in initData rather than left to
     * scrolling.
     */
    private NoScrollListView mLvIntroduction;        //  餐馆简介
    private List<RestaurantProfile> mRestaurantProfileLists;
    private RestaurantProfileAdapter mRestaurantProfileAdapter;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_introduction);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_more_introduction));   // 设置标题栏的标题
        mIvBack = (ImageView) findViewById(R.id.iv_back);  //  返回
        mIvBack.setVisibility(View.VISIBLE);  //  显示返回按钮
        mLvIntroduction = (NoScrollListView) findViewById(R.id.lv_introduction);
    }

    @Override
    public void initData() {
        mRestaurantProfileLists = new ArrayList<>();
        // The list built on the line above is replaced right away by the serializable extra
        // "introduction". The cast is unchecked, so the sender must put a List of
        // RestaurantProfile under that key.
        mRestaurantProfileLists = (List<RestaurantProfile>) getActivity().getIntent().getSerializableExtra("introduction");

        mRestaurantProfileAdapter = new RestaurantProfileAdapter(getActivity(), mRestaurantProfileLists);
        mLvIntroduction.setAdapter(mRestaurantProfileAdapter);
        mRestaurantProfileAdapter.notifyDataSetChanged();

        // Must come after setAdapter, because the height is computed from the adapter's rows.
        StringUtils.setListViewHeightBasedOnChildren(mLvIntroduction);
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                // Matches the left-to-right slide used by the other screens' back buttons.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }
}

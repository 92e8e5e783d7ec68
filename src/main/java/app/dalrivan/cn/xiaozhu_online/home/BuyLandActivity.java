/*
 * Screen for buying commercial land. It reads a land id, name and price from the launching
 * Intent's extras and shows the price, with a currency unit string in front, in two text views.
 * Taps on three rows open other screens, passing along the id and, on one path, the name. The back
 * arrow closes the screen with a slide animation.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.AppManager;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.utils.ShowDialog;

/**
 * 购买商业用地
 */
public class BuyLandActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIvBack;
    private LinearLayout mLlBuyLandlordCard, mLlRecommendLand, mLlRegionLand;
    private TextView mTvRecommendPrice, mTvSelectPrice;
    private String mLandId;
    private String mLandName;
    private String mLandPrice;
    @Override
    public void setContent() {
        setContentView(R.layout.activity_buy_land);
        AppManager.getAppManager().addActivityToStack(this);
    }
    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_buy_land));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mLlBuyLandlordCard = (LinearLayout) findViewById(R.id.ll_buy_landlord_card);
        mLlRecommendLand = (LinearLayout) findViewById(R.id.ll_recommend_land);
        mLlRegionLand = (LinearLayout) findViewById(R.id.ll_region_land);

        mTvRecommendPrice = (TextView) findViewById(R.id.tv_recommend_price);
        mTvSelectPrice = (TextView) findViewById(R.id.tv_select_price);
    }

    @Override
    public void initData() {
        // Extras can be null when the Intent carries none. The three fields then stay null and
        // both price views keep their layout text.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            mLandId = bundle.getString("land_id");
            mLandName = bundle.getString("land_name");
            mLandPrice = bundle.getString("land_price");

            // If the "land_price" key is missing, getString returns null, and string concatenation
            // shows the literal text "null" after the unit.
            mTvRecommendPrice.setText(getString(R.string.text_rmb_unit)+mLandPrice);
            mTvSelectPrice.setText(getString(R.string.text_rmb_unit)+mLandPrice);
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mLlBuyLandlordCard.setOnClickListener(this);
        mLlRecommendLand.setOnClickListener(this);
        mLlRegionLand.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh Bundle is made on every click, even on the paths that pass nothing.
        Bundle bundle = new Bundle();
        switch (v.getId()){
            case R.id.ll_buy_landlord_card: //免费领取地主卡
                ActivityUtil.next(getActivity(), FreeLandActivity.class);
                break;
            case R.id.ll_recommend_land: //购买推荐商业用地
                // mLandId and mLandName may still be null here if no extras arrived, and the next
                // screen gets those nulls.
                bundle.putString("land_id",mLandId);
                bundle.putString("land_name",mLandName);
                ActivityUtil.next(getActivity(), SelectLandActivity.class,bundle);
                break;
            case R.id.ll_region_land:   //购买指定区域商业用地
                bundle.putString("land_id",mLandId);
                // This path forwards only the id. The price is never forwarded on any path.
                ActivityUtil.next(getActivity(), RegionLandActivity.class,bundle);
                break;
            case R.id.iv_back:
                finish();
                // The transition is set right after finish so that the close uses these slide
                // animations instead of the default.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShowDialog.dissmiss();
    }
}

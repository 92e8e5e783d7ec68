/*
 * Shows the about-us menu and opens one screen per row: function introduction, guide page, service
 * agreement or official website. initEvent sends the back button and all four rows to the one
 * onClick switch. Adding a row therefore needs a view lookup in initUI, a listener in initEvent
 * and a case in onClick.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack; // 返回
    private RelativeLayout mRlFunctionIntroduction; // 功能介绍
    private RelativeLayout mRlGuidePage; // 引导页面
    private RelativeLayout mRlServiceAgreement; // 服务协议
    /**
     * The official-website row; onClick opens WebsiteActivity for it.
     */
    private RelativeLayout mRlWebsite;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_about_us);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.mine_about_us));
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);

        mRlFunctionIntroduction = (RelativeLayout) findViewById(R.id.rl_function_introduction);
        mRlGuidePage = (RelativeLayout) findViewById(R.id.rl_guide_page);
        mRlServiceAgreement = (RelativeLayout) findViewById(R.id.rl_service_agreement);
        mRlWebsite = (RelativeLayout) findViewById(R.id.rl_official_website);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
        mRlFunctionIntroduction.setOnClickListener(this);
        mRlGuidePage.setOnClickListener(this);
        mRlServiceAgreement.setOnClickListener(this);
        mRlWebsite.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each row case only starts its screen and leaves this one open, so back returns here.
            case R.id.rl_function_introduction:
                // 功能介绍
                ActivityUtil.next(getActivity(), FunctionIntroductionActivity.class);
                break;
            case R.id.rl_guide_page:
                // 引导页面
                ActivityUtil.next(getActivity(), AboutGuideActivity.class);
                break;
            case R.id.rl_service_agreement:
                // 服务协议
                ActivityUtil.next(getActivity(), ServiceAgreementActivity.class);
                break;
            case R.id.rl_official_website:
                // 官方网站
                ActivityUtil.next(getActivity(), WebsiteActivity.class);
                break;
            case R.id.iv_back:
                // Back finishes the screen with a left-to-right slide. Ids that have no case are
                // ignored.
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }
}

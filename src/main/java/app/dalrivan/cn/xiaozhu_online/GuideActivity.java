/*
 * Shows a swipeable series of full-screen guide pictures and, from the last one, moves on to the
 * main screen. BaseActivity's onCreate calls setContent, initUI and initData in that order, so the
 * ViewPager has been found before the adapter is attached to it. The adapter builds one page per
 * entry of GUIDE_IMAGES and shows the start button only on the final page. A click on that button
 * reaches onClick, which calls onGuideEnd.
 */
package app.dalrivan.cn.xiaozhu_online;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;

/**
 * 引导页面: shown once on the first launch. The pages slide in a ViewPager; the button on the last
 * page ends the guide (onGuideEnd), which here opens the main screen.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 引导图片, one page each
     */
    private static final int[] GUIDE_IMAGES = {R.mipmap.guide_1, R.mipmap.guide_2, R.mipmap.guide_3};

    /**
     * Found in initUI; initData uses it right after, so it must come from the layout set in
     * setContent.
     */
    private ViewPager mViewPager;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_guide);
    }

    @Override
    public void initUI() {
        mViewPager = (ViewPager) findViewById(R.id.vp_guide);
    }

    @Override
    public void initData() {
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return GUIDE_IMAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page view itself is the key that instantiateItem returns, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated without attaching, so that addView below is the only place the page
                // joins the container.
                View page = LayoutInflater.from(getActivity()).inflate(R.layout.item_guide, container, false);
                ((ImageView) page.findViewById(R.id.iv_guide)).setImageResource(GUIDE_IMAGES[position]);
                // 最后一页显示“立即体验”
                if (position == GUIDE_IMAGES.length - 1) {
                    // With three images only position 2 matches, so the first two pages never get
                    // a click listener.
                    View start = page.findViewById(R.id.tv_guide_start);
                    start.setVisibility(View.VISIBLE);
                    start.setOnClickListener(GuideActivity.this);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void initEvent() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_guide_start:
                onGuideEnd();
                break;
        }
    }

    /**
     * 引导结束: opens the main screen, the only way on from the first-launch guide.
     */
    protected void onGuideEnd() {
        // finish takes the guide off the back stack, so Back on the main screen does not return
        // here.
        startActivity(new Intent(getActivity(), MainActivity.class));
        finish();
    }
}

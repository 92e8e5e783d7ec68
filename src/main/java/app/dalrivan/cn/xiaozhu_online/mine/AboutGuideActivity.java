package app.dalrivan.cn.xiaozhu_online.mine;

import app.dalrivan.cn.xiaozhu_online.GuideActivity;
import app.dalrivan.cn.xiaozhu_online.R;

/**
 * 引导页面 (关于我们): the first-launch guide again; its last button goes back to About.
 */
public class AboutGuideActivity extends GuideActivity {

    @Override
    protected void onGuideEnd() {
        finish();
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}

package app.dalrivan.cn.xiaozhu_online.mine;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.base.TextActivity;

/**
 * 功能介绍: what the app does, as plain text.
 */
public class FunctionIntroductionActivity extends TextActivity {

    public FunctionIntroductionActivity() {
        super(R.string.screen_function_introduction, R.string.screen_function_introduction_text);
    }
}

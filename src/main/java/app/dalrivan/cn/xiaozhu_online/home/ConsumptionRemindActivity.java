package app.dalrivan.cn.xiaozhu_online.home;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.base.TextActivity;

/**
 * 消费须知: the notes for paying at a farm with the quick payment, as plain text.
 */
public class ConsumptionRemindActivity extends TextActivity {

    public ConsumptionRemindActivity() {
        super(R.string.screen_consumption_remind, R.string.screen_consumption_remind_text);
    }
}

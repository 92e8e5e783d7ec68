package app.dalrivan.cn.xiaozhu_online.mine;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.base.TextActivity;

/**
 * 提现结果: says that the withdrawal request was received.
 */
public class OverBalanceCashActivity extends TextActivity {

    public OverBalanceCashActivity() {
        super(R.string.text_balance_cash, R.string.screen_over_balance_cash_text);
    }
}

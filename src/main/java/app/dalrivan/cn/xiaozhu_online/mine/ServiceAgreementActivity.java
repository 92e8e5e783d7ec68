package app.dalrivan.cn.xiaozhu_online.mine;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.base.TextActivity;

/**
 * 服务协议: the user service agreement, as plain text.
 */
public class ServiceAgreementActivity extends TextActivity {

    public ServiceAgreementActivity() {
        super(R.string.screen_service_agreement, R.string.screen_service_agreement_text);
    }
}

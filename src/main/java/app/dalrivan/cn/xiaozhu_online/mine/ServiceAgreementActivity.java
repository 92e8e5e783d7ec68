package app.dalrivan.cn.xiaozhu_online.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;

/**
 * 服务协议: the user service agreement, as plain text.
 */
public class ServiceAgreementActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack; // 返回
    private TextView mTvText; // 正文

    @Override
    public void setContent() {
        setContentView(R.layout.activity_text);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.screen_service_agreement));
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        mTvText = (TextView) findViewById(R.id.tv_text);
    }

    @Override
    public void initData() {
        mTvText.setText(getString(R.string.screen_service_agreement_text));
    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }
}

/*
 * Balance cash-out screen: confirming opens OverBalanceCashActivity, and back finishes with a
 * slide-out animation; it loads no data and passes none on.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;

public class BalanceCashActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvConfirmCash;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_balance_cash);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_balance_cash));

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);

        tvConfirmCash = (TextView) findViewById(R.id.tv_confirm_cash);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
        tvConfirmCash.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_confirm_cash:
                // Opens the next screen with no extras attached.
                ActivityUtil.next(getActivity(), OverBalanceCashActivity.class);
                break;
            case R.id.iv_back:
                finish();
                // Must follow finish directly for the exit animation to apply.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            default:
                break;
        }
    }
}

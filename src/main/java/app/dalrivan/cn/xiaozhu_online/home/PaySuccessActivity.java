/*
 * Final screen of the payment flow, reached from PaymentOrderActivity. The top back icon is
 * hidden, so the bottom back text is the way out: it broadcasts the action named by
 * BaseReceiveBroadCast.HomeActivity and then asks AppManager to finish the activities on its
 * stack, which includes this screen since it adds itself in setContent.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.AppManager;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.base.BaseReceiveBroadCast;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private TextView mTvBack;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_success);
        AppManager.getAppManager().addActivityToStack(this);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_pay_success));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        // Hidden, so its click case can only run if another path makes the icon visible.
        mIvBack.setVisibility(View.GONE);

        mTvBack = (TextView) findViewById(R.id.tv_back);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_back:
                Intent intent = new Intent();
                // The broadcast goes out before the stack is cleared, while this activity is still
                // alive to send it.
                intent.setAction(BaseReceiveBroadCast.HomeActivity);
                sendBroadcast(intent);

                AppManager.getAppManager().finishStackActivities();
                break;
        }
    }
}

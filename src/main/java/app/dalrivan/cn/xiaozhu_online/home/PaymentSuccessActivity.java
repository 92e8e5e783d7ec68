/*
 * Shows a receipt for a finished payment, filled from the extras of the Intent that opened it.
 * setContent puts the screen on AppManager's stack, initUI binds the title bar and receipt
 * TextViews, and initData fills those views from the Bundle, so the views must be bound first. The
 * back arrow only closes this screen, while the right-hand title text broadcasts the
 * BaseReceiveBroadCast.HomeActivity action and then finishes every activity AppManager has
 * stacked.
 */
package app.dalrivan.cn.xiaozhu_online.home;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.AppManager;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;
import app.dalrivan.cn.xiaozhu_online.base.BaseReceiveBroadCast;
import app.dalrivan.cn.xiaozhu_online.utils.Utils;

/**支付成功
 */
public class PaymentSuccessActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIvBack;
    private TextView mTvRightTitle;

    private double mDiscount = 0.0;//折扣
    private double mDiscountAgain = 0.0;//优惠
    private TextView mTvTotalAmount;
    private TextView mTvDiscount;
    private TextView mTvDiscountAgain;
    private String mTotalAmount;
    private String mPayee;
    private TextView mTvPayee;
    private String mConsumerProject;
    private TextView mTvConsumerProject;
    private String mPaymentMethod;
    private TextView mTvPaymentMethod;
    private String mTradingTime;
    private TextView mTvTradingTime;
    private String mTradingNumber;
    private TextView mTvTradingNumber;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_payment_success);
        // Being on AppManager's stack is what lets finishStackActivities in onClick close this
        // receipt together with the screens that led to it.
        AppManager.getAppManager().addActivityToStack(this);
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.text_pay_success));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvRightTitle = (TextView) findViewById(R.id.tv_right_text);
        mTvRightTitle.setText(getString(R.string.text_finish));
        mTvRightTitle.setTextColor(getActivity().getResources().getColor(R.color.title_bar_right_text));
        mTvRightTitle.setVisibility(View.VISIBLE);
        // This color replaces the one set a few lines above, so the right-hand text is drawn in
        // text_color_video_title.
        mTvRightTitle.setTextColor(getActivity().getResources().getColor(R.color.text_color_video_title));

        mTvTotalAmount = (TextView) findViewById(R.id.tv_total_amount);
        mTvDiscount = (TextView) findViewById(R.id.tv_discount);
        mTvDiscountAgain = (TextView) findViewById(R.id.tv_discount_again);
        mTvPayee = (TextView) findViewById(R.id.tv_skf);
        mTvConsumerProject = (TextView) findViewById(R.id.tv_consumer_project);
        mTvPaymentMethod = (TextView) findViewById(R.id.tv_payment_method);
        mTvTradingTime = (TextView) findViewById(R.id.tv_trading_time);
        mTvTradingNumber = (TextView) findViewById(R.id.tv_trading_number);
    }

    @Override
    public void initData() {
        Bundle bundle = getActivity().getIntent().getExtras();
        // With no extras, every receipt view keeps its layout text and the string fields stay
        // null.
        if (bundle != null) {
            mTotalAmount = bundle.getString("sjzf");
            mTvTotalAmount.setText(getString(R.string.text_rmb_unit) + mTotalAmount);

            // getDouble gives 0.0 for a missing key, and concatenating a double prints a decimal,
            // so a value of 5 shows as the unit followed by "5.0".
            mDiscount = bundle.getDouble("zfq");
            mTvDiscount.setText(getString(R.string.text_rmb_unit) + mDiscount);
            // setFlags replaces the paint's whole flag set with strike-through, crossing out this
            // amount.
            mTvDiscount.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            mDiscountAgain = bundle.getDouble("yh");
            mTvDiscountAgain.setText(getString(R.string.text_rmb_unit) + mDiscountAgain);

            mPayee = bundle.getString("skf");
            mTvPayee.setText(mPayee);

            mConsumerProject = bundle.getString("xfxm");
            mTvConsumerProject.setText(mConsumerProject);

            mPaymentMethod = bundle.getString("zffs");
            // Only "1" and "2" set a label; any other value leaves the layout's default text in
            // place.
            if (mPaymentMethod.equals("1")) {
                mTvPaymentMethod.setText("支付宝支付");
            } else if (mPaymentMethod.equals("2")) {
                mTvPaymentMethod.setText("微信支付");
            }
            mTradingTime = bundle.getString("zfsj");
            // The raw value from the Bundle is shown only after conversion by
            // Utils.timeConversionYMD.
            mTvTradingTime.setText(Utils.timeConversionYMD(mTradingTime));
            mTradingNumber = bundle.getString("zfdd");
            mTvTradingNumber.setText(mTradingNumber);
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvRightTitle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            // The right-hand text ends the whole flow rather than just this screen.
            case R.id.tv_right_text:
                Intent intent = new Intent();
                // The broadcast goes out before the stack is cleared, so a receiver for the
                // HomeActivity action can react while these screens close.
                intent.setAction(BaseReceiveBroadCast.HomeActivity);
                sendBroadcast(intent);
                AppManager.getAppManager().finishStackActivities();
                break;
        }
    }
}

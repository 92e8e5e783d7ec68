/*
 * Shows the profile tab as a fragment: it inflates its layout, binds the header and menu rows, and
 * switches the header between a logged-in view (avatar, edit link, sex icon) and a logged-out view
 * (login/register link). initData dereferences the views found in initUI, so initUI must run
 * first. initData also registers ReceiveBroadCast for the action that mainRefresh broadcasts, so
 * any code holding a Context can make the header reread user info from MyApplication. When the
 * settings screen returns RESULT_OK, onActivityResult resets the header to the logged-out state.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.app.ActivityUtil;
import app.dalrivan.cn.xiaozhu_online.app.MyApplication;
import app.dalrivan.cn.xiaozhu_online.base.BaseFragment;
import app.dalrivan.cn.xiaozhu_online.base.BaseReceiveBroadCast;
import app.dalrivan.cn.xiaozhu_online.utils.StringUtils;
import app.dalrivan.cn.xiaozhu_online.view.RoundImageView;

/**
 * 我的
 */
@SuppressLint("ValidFragment")
public class MineActivity extends BaseFragment implements View.OnClickListener {
    //顶部导航栏
    private RelativeLayout mRlNavigationBar;
    //中间标题
    private TextView mTvCenterTitle;
    //顶部登录注册按钮
    private TextView mTvLoginOrRegister;
    //编辑资料
    private TextView mTvEditInformation;
    //用户头像
    private RoundImageView mIvUserHead;
    //用户性别
    private ImageView mIvUserSex;
    //获取头像路径
    private String mImageHead;
    //建立RelativeLayout供点击
    //账户安全
    private RelativeLayout mRlUserAccount;
    //补贴中心
    private RelativeLayout mRlSubsidy;
    //特惠猪
    private RelativeLayout mRlAttractInvestment;
    //优惠码
    private RelativeLayout mRlPromoCode;
    //评论与反馈
    private RelativeLayout mRlCommentFeedback;
    //关于我们
    private RelativeLayout mRlAboutUs;
    //设置
    private RelativeLayout mRlSetting;
    /**
     * Request code passed to startActivityForResult when settings is opened. onActivityResult
     * switches only on resultCode, so this value is never checked on return.
     */
    private final int CODE = 101;
    /**
     * 注册刷新我的主页广播
     */
    private ReceiveBroadCast mReceiveBroadCast;

    /**
     * A fragment with a non-default constructor; the class-level lint suppression silences the
     * warning that such fragments cannot be recreated by the system.
     */
    public MineActivity(MyApplication app, Activity activity, Context context) {
        super(app, activity, context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through the hosting activity, matching the registration in mainReceive;
        // skipping this would keep the receiver alive past the fragment.
        getActivity().unregisterReceiver(mReceiveBroadCast);
    }

    @Override
    public void setContent() {
        // Inflated without a parent, so the root's layout params come from the layout alone. mView
        // is the root that initUI searches.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_mine, null);
        // Keeps the soft keyboard hidden when the host window gains focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 抽取注册广播
     */
    private void mainReceive() {
        // Each call builds and registers a new receiver. If mainReceive ran twice, onDestroy would
        // only unregister the latest one.
        mReceiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        // Matches only the action that mainRefresh sends.
        filter.addAction(BaseReceiveBroadCast.MineActivity);
        getActivity().registerReceiver(mReceiveBroadCast, filter);
    }

    /**
     * 接收广播更新UI
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats initData's header logic. The logged-out branch here also resets the avatar
            // to the default image, which initData's logged-out branch does not.
            if (isLoginState()) {
                mImageHead = MyApplication.getInstance().UserInfo.getUserIcon();
                // An empty icon path falls back to the bundled default head image instead of going
                // through showImage.
                if (!StringUtils.isEmpty(mImageHead)) {
                    mIvUserHead.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    MyApplication.getInstance().showImage(MyApplication.getInstance().UserInfo.getUserIcon(), mIvUserHead);
                } else {
                    mIvUserHead.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    mIvUserHead.setImageResource(R.mipmap.icon_user_head);
                }
                mTvLoginOrRegister.setVisibility(View.GONE);
                mTvEditInformation.setVisibility(View.VISIBLE);
                mIvUserSex.setVisibility(View.VISIBLE);
                // Sex codes: 0 shows the female icon, 1 shows the male icon, and 2 hides the icon.
                // Any other value leaves it visible with whatever image it last had.
                switch (MyApplication.getInstance().UserInfo.getUserSex()) {
                    case 0:
                        mIvUserSex.setImageResource(R.mipmap.icon_sex_female);
                        break;
                    case 1:
                        mIvUserSex.setImageResource(R.mipmap.icon_sex_male);
                        break;
                    case 2:
                        mIvUserSex.setVisibility(View.GONE);
                        break;
                }
            } else {
                mTvLoginOrRegister.setVisibility(View.VISIBLE);
                mTvEditInformation.setVisibility(View.GONE);
                mIvUserHead.setImageResource(R.mipmap.icon_user_head);
                mIvUserSex.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initUI() {
        setCenterTitle(getString(R.string.bottom_navigation_bar_mine));
        mRlNavigationBar = (RelativeLayout) mView.findViewById(R.id.navigation_bar);
        // A transparent bar with white title text lets the header background behind it show
        // through.
        mRlNavigationBar.setBackgroundColor(Color.TRANSPARENT);
        mTvLoginOrRegister = (TextView) mView.findViewById(R.id.tv_login_or_register);
        mTvCenterTitle = (TextView) mView.findViewById(R.id.tv_title);
        mTvCenterTitle.setTextColor(Color.WHITE);
        mIvUserHead = (RoundImageView) mView.findViewById(R.id.iv_user_head);
        mTvEditInformation = (TextView) mView.findViewById(R.id.tv_edit_information);
        mRlUserAccount = (RelativeLayout) mView.findViewById(R.id.rl_user_account);
        mRlSubsidy = (RelativeLayout) mView.findViewById(R.id.rl_make_money);
        mRlAttractInvestment = (RelativeLayout) mView.findViewById(R.id.rl_user_pig);
        mRlPromoCode = (RelativeLayout) mView.findViewById(R.id.rl_promo_code);
        mRlCommentFeedback = (RelativeLayout) mView.findViewById(R.id.rl_comment_feedback);
        mRlAboutUs = (RelativeLayout) mView.findViewById(R.id.rl_about_us);
        mRlSetting = (RelativeLayout) mView.findViewById(R.id.rl_setting);
        mIvUserSex = (ImageView) mView.findViewById(R.id.iv_user_sex);
    }

    @Override
    public void initData() {

        // The receiver is registered before the first header fill, so a later broadcast reruns the
        // same logic.
        mainReceive();
        if (isLoginState()) {
            mImageHead = MyApplication.getInstance().UserInfo.getUserIcon();
            if (!StringUtils.isEmpty(mImageHead)) {
                mIvUserHead.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                MyApplication.getInstance().showImage(MyApplication.getInstance().UserInfo.getUserIcon(), mIvUserHead);
            } else {
                mIvUserHead.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                mIvUserHead.setImageResource(R.mipmap.icon_user_head);
            }
            mTvLoginOrRegister.setVisibility(View.GONE);
            mTvEditInformation.setVisibility(View.VISIBLE);
            mIvUserSex.setVisibility(View.VISIBLE);
            switch (MyApplication.getInstance().UserInfo.getUserSex()) {
                case 0:
                    mIvUserSex.setImageResource(R.mipmap.icon_sex_female);
                    break;
                case 1:
                    mIvUserSex.setImageResource(R.mipmap.icon_sex_male);
                    break;
                case 2:
                    mIvUserSex.setVisibility(View.GONE);
                    break;
            }
        } else {
            mTvLoginOrRegister.setVisibility(View.VISIBLE);
            mTvEditInformation.setVisibility(View.GONE);
            mIvUserSex.setVisibility(View.GONE);
        }
    }

    @Override
    public void initEvent() {
        mTvLoginOrRegister.setOnClickListener(this);
        mTvEditInformation.setOnClickListener(this);
        mRlUserAccount.setOnClickListener(this);
        mRlSubsidy.setOnClickListener(this);
        mRlAttractInvestment.setOnClickListener(this);
        mRlPromoCode.setOnClickListener(this);
        mRlCommentFeedback.setOnClickListener(this);
        mRlAboutUs.setOnClickListener(this);
        mRlSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The empty bundle is passed only to the edit-information jump; the other routes pass
        // none.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // The login, subsidy, special-offer, feedback and about rows open directly. Edit info,
            // account, promo code and settings go through isLoginAutomaticJump instead.
            case R.id.tv_login_or_register:
                ActivityUtil.next(getActivity(), LoginActivity.class);
                break;
            case R.id.tv_edit_information:
                isLoginAutomaticJump(EditInformationActivity.class, bundle);
                break;
            case R.id.rl_user_account:
                isLoginAutomaticJump(MyAccountActivity.class);
                break;
            case R.id.rl_make_money:
                ActivityUtil.next(getActivity(), SubsidyActivity.class);
                break;
            case R.id.rl_user_pig:
                ActivityUtil.next(getActivity(), AttractInvestmentActivity.class);
                break;
            case R.id.rl_promo_code:
                isLoginAutomaticJump(PreferentialCodeActivity.class);
                break;
            case R.id.rl_comment_feedback:
                ActivityUtil.next(getActivity(), CommentFeedbackActivity.class);
                break;
            case R.id.rl_about_us:
                ActivityUtil.next(getActivity(), AboutUsActivity.class);
                break;
            case R.id.rl_setting:
                // Called with a null target only for its boolean result. When it returns true,
                // settings is started for a result so that onActivityResult can reset the header
                // when settings returns RESULT_OK.
                if (isLoginAutomaticJump(null)) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivityForResult(intent, CODE);
                    // Slide-in-from-right transition for the forward move; the password screen
                    // uses the reverse pair when it goes back.
                    getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and it switches the header to the logged-out state;
        // RESULT_CANCELED leaves it unchanged. The request code is not checked, so any activity
        // this fragment starts for a result triggers the same reset if it returns RESULT_OK.
        switch (resultCode) {
            case Activity.RESULT_OK:
                mTvLoginOrRegister.setVisibility(View.VISIBLE);
                mTvEditInformation.setVisibility(View.GONE);
                mIvUserHead.setImageResource(R.mipmap.icon_user_head);
                mIvUserSex.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 总的刷新Main
     */
    public static void mainRefresh(Context context) {
        // An implicit broadcast carrying only the action. Every registered ReceiveBroadCast
        // instance picks it up and rereads user info from MyApplication.
        Intent intent = new Intent();
        intent.setAction(BaseReceiveBroadCast.MineActivity);
        context.sendBroadcast(intent);
    }
}

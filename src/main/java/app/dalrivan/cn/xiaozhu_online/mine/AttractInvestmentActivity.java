/*
 * Lists farm business categories, and tapping any of the seven category rows opens the same phone
 * dialog. That dialog's dial and cancel buttons route back into the shared onClick.
 * showDialTelephone builds a fresh Dialog on each tap and stores it in mDialog, so both dialog
 * buttons act on the latest one. Dialing places a direct call to a fixed number, but only once the
 * call permission is held.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;

public class AttractInvestmentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private RelativeLayout mRlRestaurant;
    private RelativeLayout mRlHotel;
    private RelativeLayout mRlChildren;
    private RelativeLayout mRlFish;
    private RelativeLayout mRlBarbecue;
    private RelativeLayout mRlSupermarket;
    private RelativeLayout mRlExpand;
    /**
     * Replaced on every showDialTelephone call; the dialog cases in onClick expect it to have been
     * set there first.
     */
    private Dialog mDialog;
    private Window window;
    private View viewGroup;
    private TextView mTvPhoneTitle;
    private TextView mTvDialTelephone;
    private TextView mTvCancel;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_attract_investment);
    }

    @Override
    public void initUI() {
        setCenterTitle("农场招商");

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);

        mRlRestaurant = (RelativeLayout) findViewById(R.id.rl_restaurant);
        mRlHotel = (RelativeLayout) findViewById(R.id.rl_hotel);
        mRlChildren = (RelativeLayout) findViewById(R.id.rl_children);
        mRlFish = (RelativeLayout) findViewById(R.id.rl_fish);
        mRlBarbecue = (RelativeLayout) findViewById(R.id.rl_barbecue);
        mRlSupermarket = (RelativeLayout) findViewById(R.id.rl_supermarket);
        mRlExpand = (RelativeLayout) findViewById(R.id.rl_expand);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
        mRlRestaurant.setOnClickListener(this);
        mRlHotel.setOnClickListener(this);
        mRlChildren.setOnClickListener(this);
        mRlFish.setOnClickListener(this);
        mRlBarbecue.setOnClickListener(this);
        mRlSupermarket.setOnClickListener(this);
        mRlExpand.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The seven category cases all open the same dialog. tv_cancel and tv_dial_telephone come
        // only from views inside that dialog, because showDialTelephone registers this activity as
        // their listener.
        switch (v.getId()) {
            case R.id.rl_restaurant:
                showDialTelephone();
                break;
            case R.id.rl_hotel:
                showDialTelephone();
                break;
            case R.id.rl_children:
                showDialTelephone();
                break;
            case R.id.rl_fish:
                showDialTelephone();
                break;
            case R.id.rl_barbecue:
                showDialTelephone();
                break;
            case R.id.rl_supermarket:
                showDialTelephone();
                break;
            case R.id.rl_expand:
                showDialTelephone();
                break;
            case R.id.tv_cancel:
                mDialog.dismiss();
                break;
            case R.id.tv_dial_telephone:
                dialTelephone();
                // Dismissed after dialTelephone, whether a call was started or a permission
                // request was made.
                mDialog.dismiss();
                break;
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            default:
                break;
        }
    }

    private void showDialTelephone() {
        // A new dialog and content view are made on each tap, styled with the camera style
        // resource.
        mDialog = new Dialog(getActivity(), R.style.camera);
        mDialog.show();
        window = mDialog.getWindow();

        // Inflated with the application context and no parent, then set as the dialog window's
        // content.
        viewGroup = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_dial_telephone, null);
        window.setContentView(viewGroup);

        mTvPhoneTitle = (TextView) window.findViewById(R.id.tv_phone_number);
        // This number is only display text, and dialTelephone builds its own tel: URI, so a change
        // must be made in both places.
        mTvPhoneTitle.setText("138-0000-0000");

        mTvDialTelephone = (TextView) window.findViewById(R.id.tv_dial_telephone);
        mTvCancel = (TextView) window.findViewById(R.id.tv_cancel);

        mTvDialTelephone.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
    }

    private void dialTelephone() {
        // ACTION_CALL places the call directly without a dialer screen, which is why the
        // CALL_PHONE check below gates it.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:13800000000");
        intent.setData(data);

        // Only dial when the call permission has already been granted; else ask for it
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        } else {
            // Uses request code 1; in this branch the method places no call.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }
}

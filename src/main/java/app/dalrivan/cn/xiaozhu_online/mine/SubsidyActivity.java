/*
 * Shows the 地主卡 offer, with its amounts set in an accent colour, and a phone icon for calling.
 * Tapping the icon builds a dialog from a separate layout and wires its dial and cancel buttons to
 * this activity's onClick, so clicks from the screen and from the dialog share one switch. Dialing
 * places a direct call when the CALL_PHONE permission is held and otherwise only requests that
 * permission.
 */
package app.dalrivan.cn.xiaozhu_online.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;
import app.dalrivan.cn.xiaozhu_online.base.BaseActivity;

/**
 * 地主卡
 */

public class SubsidyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack, mIvPhone;
    private TextView mTvFree, mTvStick;

    /**
     * A new dialog is made on each phone-icon tap; this field holds the latest one for the dial
     * and cancel cases to dismiss.
     */
    private Dialog mDialog;
    private View viewGroup;
    private Window window;
    private TextView mTvPhoneTitle, mTvDialTelephone, mTvCancel;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_subsidy);
    }

    @Override
    public void initUI() {
        setCenterTitle("地主卡");
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setVisibility(View.VISIBLE);
        mTvFree = (TextView) findViewById(R.id.tv_free);
        // Html.fromHtml turns the font tag into a coloured span, so only the amount is tinted.
        mTvFree.setText(Html.fromHtml("购卡免<font color=\"#48b9c1\">898</font>元土地租赁"));
        mTvStick = (TextView) findViewById(R.id.tv_stick);
        mTvStick.setText(Html.fromHtml("另享国家补贴<font color=\"#48b9c1\">100</font>元"));
        mIvPhone = (ImageView) findViewById(R.id.iv_phone);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        ivBack.setOnClickListener(this);
        mIvPhone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_phone:
                showDialTelephone();
                break;
            // These ids exist only in the dialog layout, so they can only be clicked after
            // showDialTelephone has set mDialog.
            case R.id.tv_cancel:
                mDialog.dismiss();
                break;
            case R.id.tv_dial_telephone:
                dialTelephone();
                mDialog.dismiss();
                break;
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    private void showDialTelephone(){
        // Content is set on the window after show(), and the buttons are looked up through that
        // window, not the activity layout.
        mDialog = new Dialog(getActivity(), R.style.camera);
        mDialog.show();
        window = mDialog.getWindow();
        viewGroup = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_dial_telephone, null);
        window.setContentView(viewGroup);
        //必须实例化出来
        mTvPhoneTitle = (TextView) window.findViewById(R.id.tv_phone_number);
        // Must match the number dialed in dialTelephone; change both together.
        mTvPhoneTitle.setText("010-12345678");
        mTvDialTelephone = (TextView) window.findViewById(R.id.tv_dial_telephone);
        mTvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        mTvDialTelephone.setOnClickListener(SubsidyActivity.this);
        mTvCancel.setOnClickListener(SubsidyActivity.this);
    }

    private void dialTelephone(){
        // ACTION_CALL with a tel: URI starts the call directly rather than opening the dialer.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + "010-12345678");
        intent.setData(data);
        if (ActivityCompat.checkSelfPermission(SubsidyActivity.this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        } else {
            // When the permission is not yet held, this tap only requests it (request code 1) and
            // places no call.
            ActivityCompat.requestPermissions(SubsidyActivity.this, new String[]{android.Manifest.permission.CALL_PHONE}, 1);
        }
    }
}

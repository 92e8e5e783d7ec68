/*
 * Builds a bottom sheet dialog with four share targets and a cancel button, set up in the same
 * chained way as AlertDialog. builder() must run first: it creates the dialog, pins its window to
 * the bottom at full width and wires cancel to dismiss. Each target setter wraps the given
 * listener so that the sheet is dismissed after the listener runs. Setters return this, so targets
 * can be chained in any order before show().
 */
package app.dalrivan.cn.xiaozhu_online.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;

/**
 * The share sheet at the bottom of the screen: WeChat Moments (setFriend), WeChat friend (setWX),
 * QQ and QZone, plus cancel. A target runs its listener, then the sheet closes.
 */
public class AlertDialogShare {

    private Context mContext;
    private Dialog mDialog;

    public AlertDialogShare(Context context) {
        mContext = context;
    }

    public AlertDialogShare builder() {
        mDialog = new Dialog(mContext, R.style.camera);
        mDialog.setContentView(R.layout.view_alert_dialog_share);
        Window window = mDialog.getWindow();
        // The window is set up after setContentView, so the sheet spans the full width, takes only
        // the height its content needs and sits on the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.findViewById(R.id.tv_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialogShare setTitle(String title) {
        ((TextView) mDialog.findViewById(R.id.tv_share_title)).setText(title);
        return this;
    }

    /**
     * 微信朋友圈
     */
    public AlertDialogShare setFriend(View.OnClickListener listener) {
        return setTarget(R.id.tv_share_friend, listener);
    }

    /**
     * 微信好友
     */
    public AlertDialogShare setWX(View.OnClickListener listener) {
        return setTarget(R.id.tv_share_wx, listener);
    }

    public AlertDialogShare setQQ(View.OnClickListener listener) {
        return setTarget(R.id.tv_share_qq, listener);
    }

    public AlertDialogShare setQZone(View.OnClickListener listener) {
        return setTarget(R.id.tv_share_qzone, listener);
    }

    private AlertDialogShare setTarget(int id, final View.OnClickListener listener) {
        mDialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs first and dismiss follows. All four targets share this one
                // wrapper.
                listener.onClick(v);
                mDialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        mDialog.show();
    }
}

/*
 * Wraps a styled Dialog in a chained builder that sets a title and up to two buttons. builder()
 * must be called first, because it creates the dialog and sets its layout, and every setter looks
 * up views in that dialog. Each button setter makes its button visible and wraps the listener so
 * that the dialog is dismissed after the listener runs.
 */
package app.dalrivan.cn.xiaozhu_online.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.dalrivan.cn.xiaozhu_online.R;

/**
 * A chained confirm dialog: new AlertDialog(ctx).builder().setTitle(..).setPositiveButton(..)
 * .setNegativeButton(..).show(). A button shows only once set; it runs its listener, then the
 * dialog closes.
 */
public class AlertDialog {

    private Context mContext;
    private Dialog mDialog;

    public AlertDialog(Context context) {
        mContext = context;
    }

    /**
     * Calling this again replaces the earlier dialog and drops everything set on it.
     */
    public AlertDialog builder() {
        mDialog = new Dialog(mContext, R.style.camera);
        mDialog.setContentView(R.layout.view_alert_dialog);
        return this;
    }

    public AlertDialog setTitle(String title) {
        ((TextView) mDialog.findViewById(R.id.tv_alert_title)).setText(title);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(R.id.tv_alert_positive, text, listener);
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(R.id.tv_alert_negative, text, listener);
    }

    private AlertDialog setButton(int id, String text, final View.OnClickListener listener) {
        TextView button = (TextView) mDialog.findViewById(id);
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first and the dialog closes afterwards, so the dialog
                // closes whatever the listener does.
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

package app.dalrivan.cn.xiaozhu_online.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The one loading dialog of the app. A new one replaces the one showing.
 */
public class ShowDialog {

    private static ProgressDialog dialog;

    public static void showDialog(Context context, String msg, boolean cancelable,
                                  DialogInterface.OnCancelListener onCancel) {
        dissmiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(onCancel);
        dialog.show();
    }

    /**
     * Closes the loading dialog; does nothing when none shows.
     */
    public static void dissmiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}

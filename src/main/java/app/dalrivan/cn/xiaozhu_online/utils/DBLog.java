/*
 * Shows a message as a short Toast on the given context.
 */
package app.dalrivan.cn.xiaozhu_online.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class DBLog {

    public static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

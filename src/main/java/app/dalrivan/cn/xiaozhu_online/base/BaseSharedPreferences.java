/*
 * Wraps one private SharedPreferences file, named by the caller, and holds the key names used with
 * it as static strings. Writes go through the public editor: call openEditor, put values on
 * editor, then call closeEditor, which commits them synchronously.
 */
package app.dalrivan.cn.xiaozhu_online.base;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSharedPreferences {

    // 获得SharedPreferences对象
    public SharedPreferences mSharedPreferences;
    // 存储数据的编辑器
    public SharedPreferences.Editor editor;
    public static String UserLogin = "UserLogin";
    public static String ISLOGIN = "isLogin";
    public static String USERID = "UserId";
    public static String ISHOME = "isHome";
    public static String HOMEDATA = "HomeData";



    public BaseSharedPreferences(Context mContext,String ShareName) {
        // 获得SharedPreferences对象
        mSharedPreferences = mContext.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
    }
    // 打开存储数据的编辑器
    public void openEditor() {
        editor = mSharedPreferences.edit();
    }

    // 关闭存储数据的编辑器
    public void closeEditor() {
        editor.commit();
    }

}

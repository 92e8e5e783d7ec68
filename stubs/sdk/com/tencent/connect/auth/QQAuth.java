/*
 * Stand-in for the QQ SDK's session holder (com.tencent.connect.auth.QQAuth); not the real SDK.
 * No session is ever kept, so a login is always started.
 */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public boolean isSessionValid() {
        return false;
    }
}

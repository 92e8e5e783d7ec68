/*
 * Stand-in for the QQ SDK entry point (com.tencent.tauth.Tencent); not the real SDK.
 * It acts as an installed QQ client whose user approves every request: login hands the listener
 * the access_token and openid of the stand-in's own account, and a share completes. Results are
 * posted to the main looper, as they arrive after the QQ screen closes, never inside the call.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    /** The stand-in's own QQ account */
    private static final String OPENID = "5A1B2C3D4E5F60718293A4B5C6D7E8F9";
    private static final String ACCESS_TOKEN = "QQ-STANDIN-ACCESS-TOKEN";

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** The user approves: the listener gets {"access_token":..,"openid":..}. */
    public int login(Activity activity, String scope, IUiListener listener) {
        Map<String, String> values = new HashMap<>();
        values.put("access_token", ACCESS_TOKEN);
        values.put("openid", OPENID);
        complete(listener, new JSONObject(values));
        return 0;
    }

    /** The stand-in keeps no session, so there is nothing to drop. */
    public void logout(Context context) {
    }

    /** The share is sent; the listener gets {"ret":0}. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Map<String, Integer> values = new HashMap<>();
        values.put("ret", 0);
        complete(listener, new JSONObject(values));
    }

    /** Results are already delivered by the calls above, so no activity result is ours. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        return false;
    }

    private static void complete(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}

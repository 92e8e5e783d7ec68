/*
 * Stand-in for the Weibo SDK's SSO login (com.sina.weibo.sdk.auth.sso.SsoHandler); not the real
 * SDK. The Weibo client counts as installed and its user approves: authorizeClientSso hands the
 * listener, posted to the main looper, a Bundle with the stand-in account's "uid", "access_token"
 * and "expires_in", which Oauth2AccessToken.parseAccessToken reads back as a valid session.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    /** The stand-in's own Weibo account */
    private static final String UID = "5100000001";
    private static final String ACCESS_TOKEN = "WB-STANDIN-ACCESS-TOKEN";
    /** 授权有效期，秒 */
    private static final String EXPIRES_IN = "604800";

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public boolean isWeiboAppInstalled() {
        return true;
    }

    public void authorizeClientSso(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("uid", UID);
        values.putString("access_token", ACCESS_TOKEN);
        values.putString("expires_in", EXPIRES_IN);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** The result is already handed over by authorizeClientSso, so no activity result is ours. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

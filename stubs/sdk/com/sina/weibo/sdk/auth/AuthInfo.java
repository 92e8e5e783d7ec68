/*
 * Stand-in for the Weibo SDK's app credentials (com.sina.weibo.sdk.auth.AuthInfo); not the real
 * SDK. The stand-in SSO needs none of them.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}

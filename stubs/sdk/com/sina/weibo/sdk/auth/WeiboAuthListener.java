/*
 * Stand-in for the Weibo SDK's authorisation listener (com.sina.weibo.sdk.auth.WeiboAuthListener);
 * not the real SDK. It has exactly the three methods the app's listener overrides.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}

/*
 * Stand-in for the Weibo SDK's share handle (com.sina.weibo.sdk.api.share.IWeiboShareAPI); not the
 * real SDK. Only the member the app calls.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

    boolean registerApp();
}

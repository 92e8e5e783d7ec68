/*
 * Stand-in for the Weibo SDK's unchecked exception (com.sina.weibo.sdk.exception.WeiboException);
 * not the real SDK.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}

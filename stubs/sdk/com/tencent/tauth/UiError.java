/*
 * Stand-in for the QQ SDK's error report (com.tencent.tauth.UiError); not the real SDK.
 * Only the three public fields the app logs.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}

/*
 * Stand-in for the QQ SDK's result listener (com.tencent.tauth.IUiListener); not the real SDK.
 * It has exactly the three methods the app's listeners override.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}

/*
 * Stand-in for Alipay's payment call (com.alipay.sdk.app.PayTask, the string-result API); not the
 * real SDK. Billing is not rebuilt: every payment answers unpaid, as a cancelled result
 * (resultStatus 6001). Nothing in the app switches it to paid; a test may shadow pay() to do so.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call, so it runs off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户取消支付};result={}";
    }
}

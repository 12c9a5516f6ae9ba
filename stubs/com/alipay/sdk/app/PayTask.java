/*
 * Stand-in for com.alipay.sdk.app.PayTask of the Alipay SDK (not served by any public registry).
 * Written from the app's callers; not the SDK's code. There is no payment service behind it and
 * no network work is done: every payment comes back unpaid, with the answer Alipay gives when the
 * user cancels (resultStatus "6001").
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs one Alipay payment. Call payV2 off the main thread.
 */
public class PayTask {

    private static final String TAG = "PayTask";

    /**
     * Alipay's status for a payment the user broke off.
     */
    public static final String RESULT_STATUS_CANCELLED = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pays the signed order; returns the result map with resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // The activity and isShowPayLoading are ignored here. The Alipay SDK opens its payment
        // page from the activity and shows a loading view when isShowPayLoading asks for one.
        Log.i(TAG, "payment not available, order not paid");
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_STATUS_CANCELLED);
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}

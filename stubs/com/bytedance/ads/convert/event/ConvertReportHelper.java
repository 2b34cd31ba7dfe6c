/*
 * Stand-in for the ad-conversion SDK (not the real one, which no registry serves): only what
 * OceanEngine calls. Each event is logged in one line with its arguments; nothing is sent.
 */
package com.bytedance.ads.convert.event;

import android.util.Log;

import org.json.JSONObject;

public final class ConvertReportHelper {
    private static final String TAG = "ConvertReportHelper";

    private ConvertReportHelper() {}

    public static void onEventPurchase(String transactionId, String itemNumber, String deduplicationKey,
                                       int quantity, String productName, String currency,
                                       boolean isSuccess, int amountCents) {
        Log.i(TAG, "onEventPurchase " + transactionId + ", " + itemNumber + ", " + deduplicationKey + ", "
                + quantity + ", " + productName + ", " + currency + ", " + isSuccess + ", " + amountCents);
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, "onEventV3 " + event + ", " + params);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i(TAG, "onEventRegister " + method + ", " + isSuccess);
    }
}

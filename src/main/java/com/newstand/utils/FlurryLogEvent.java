/*
 * Logs payment steps to Flurry as named events. params() builds a fresh map with screen and
 * payment_type for every event, and each public method adds its own keys to that map before
 * logging.
 */
package com.newstand.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryLogEvent {

    public FlurryLogEvent(Context context) {
    }

    /**
     * A new map on each call, so keys added for one event never leak into another.
     */
    private Map<String, String> params(String screen, String paymentType) {
        Map<String, String> params = new HashMap<>();
        params.put("screen", screen);
        params.put("payment_type", paymentType);
        return params;
    }

    /**
     * Adds receipt and payment_mode to the two shared keys, giving four parameters.
     */
    public void flurryPaymentGoogleInapp(String screen, String paymentType, String receipt, String paymentMode) {
        Map<String, String> params = params(screen, paymentType);
        params.put("receipt", receipt);
        params.put("payment_mode", paymentMode);
        FlurryAgent.logEvent("Payment Google Inapp", params);
    }

    public void flurryPurchasingItem(String screen, String paymentType) {
        FlurryAgent.logEvent("Purchasing Item", params(screen, paymentType));
    }

    public void flurryPurchasingSuccesfull(String screen, String paymentType, String purchaseData) {
        Map<String, String> params = params(screen, paymentType);
        params.put("purchase_data", purchaseData);
        FlurryAgent.logEvent("Purchasing Successful", params);
    }

    /**
     * Five parameters: the shared two plus reason, user_id and purchase_data. A null argument goes
     * into the HashMap as a null value.
     */
    public void flurryPurchasingFailed(String screen, String paymentType, String reason, String userId, String purchaseData) {
        Map<String, String> params = params(screen, paymentType);
        params.put("reason", reason);
        params.put("user_id", userId);
        params.put("purchase_data", purchaseData);
        FlurryAgent.logEvent("Purchasing Failed", params);
    }
}

/*
 * Logs purchase analytics to Firebase Analytics. One method logs the standard purchase event with
 * coupon, payment type, currency, value and item id, plus custom app and status keys; the other
 * logs a custom one-year-offer event that carries only the app key.
 */
package com.newstand.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FireBaseLogEvent {

    private final FirebaseAnalytics firebaseAnalytics;

    public FireBaseLogEvent(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void fireBaseEventPurchaseSingleIssue(String app, String status, String coupon, String paymentType, String currency, double price, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("app", app);
        bundle.putString("status", status);
        bundle.putString(FirebaseAnalytics.Param.COUPON, coupon);
        bundle.putString(FirebaseAnalytics.Param.PAYMENT_TYPE, paymentType);
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        // VALUE takes a double, so a price held as text must be parsed before this call.
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
    }

    public void fireBaseEventPurchase1yearOffer(String app) {
        Bundle bundle = new Bundle();
        bundle.putString("app", app);
        // A custom event name rather than one of Firebase's predefined events.
        firebaseAnalytics.logEvent("purchase_1year_offer", bundle);
    }
}

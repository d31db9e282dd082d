/*
 * Stand-in for Google's in-app billing v3 helper (IabHelper), which no registry serves and whose
 * Play Store service is not here. It answers unpaid: setup fails as billing unavailable, and it knows
 * no price and no purchase, unless a test's own call puts a price into playStore.
 */
package com.googleinappbilling.util;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // What Google Play would know; empty unless a test fills it.
    public static Inventory playStore = new Inventory();

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        Inventory inventory = new Inventory();
        for (String sku : moreSkus) {
            SkuDetails skuDetails = playStore.getSkuDetails(sku);
            if (querySkuDetails && skuDetails != null)
                inventory.addSkuDetails(skuDetails);
        }
        return inventory;
    }

    // No purchase flow is ever launched here, so no result is ours.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (listener != null)
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned."));
    }

    public void dispose() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}

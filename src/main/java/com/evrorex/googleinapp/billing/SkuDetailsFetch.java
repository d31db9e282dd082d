/*
 * Looks up one in-app SKU in Play and passes the result to skuDetailsList as a map keyed by SKU,
 * with null for subscriptions.
 */
package com.evrorex.googleinapp.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SkuDetailsFetch {

    public void querySkuDetails(BillingClient billingClient, String sku, final SkuDetailsListInterface listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(sku))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // Only an OK result with a list reaches the listener. On any other result it is never
            // called, so a caller waiting on it gets no answer.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                // One SKU "a" gives {a: details}. An unknown SKU gives an empty map.
                Map<String, SkuDetails> products = new HashMap<>();
                for (SkuDetails skuDetails : skuDetailsList)
                    products.put(skuDetails.getSku(), skuDetails);
                listener.skuDetailsList(products, null);
            }
        });
    }
}

/*
 * Callback for SKU lookups: either a single result, or maps of products and subscriptions keyed by
 * SKU.
 */
package com.evrorex.googleinapp.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.Map;

public interface SkuDetailsListInterface {
    void skuDetails(SkuDetails skuDetails);

    void skuDetailsList(Map<String, SkuDetails> products, Map<String, SkuDetails> subscriptions);
}

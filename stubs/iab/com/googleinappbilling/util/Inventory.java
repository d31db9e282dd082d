/* Stand-in for the inventory of Google's in-app billing v3 helper (see IabHelper): prices only, never a purchase. */
package com.googleinappbilling.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    public void addSkuDetails(SkuDetails skuDetails) {
        skuMap.put(skuDetails.getSku(), skuDetails);
    }

    /**
     * Always null in this stub, unlike IabHelper's Inventory, which returns the purchase owned for
     * that sku.
     */
    public Purchase getPurchase(String sku) {
        return null;
    }
}

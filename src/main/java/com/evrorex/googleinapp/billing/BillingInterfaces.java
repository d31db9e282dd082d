/*
 * Callback pair for a purchase outcome: the successful Purchase, or the BillingResult together
 * with any purchases that came with the failure.
 */
package com.evrorex.googleinapp.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface BillingInterfaces {
    void onPurchaseSuccess(Purchase purchase);

    void onPurchaseFailure(BillingResult billingResult, List<Purchase> purchases);
}

/*
 * Callback for a purchase query's BillingResult, flagged as subscription or not.
 */
package com.evrorex.googleinapp.billing;

import com.android.billingclient.api.BillingResult;

public interface QueryPurchaseResult {
    void onQueryPurchased(BillingResult billingResult, boolean isSubs);
}

/*
 * Wraps one Play BillingClient for the app's Application. createBillingClient connects and reports
 * a successful setup. launchBillingFlow starts a purchase and remembers the launching activity as
 * the BillingInterfaces target. onPurchasesUpdated forwards each result to that activity.
 * createBillingClient must run before the other methods, because they use the client it builds.
 */
package com.evrorex.googleinapp.billing;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public class BillingClientLifecycle implements PurchasesUpdatedListener {

    /**
     * Shared instance. It is replaced whenever getInstance receives a different Application.
     */
    private static BillingClientLifecycle instance;

    private final Application application;
    private BillingClient billingClient;
    /**
     * Set by each launchBillingFlow. Until the first launch, purchase updates are dropped.
     */
    private BillingInterfaces billingInterfaces;

    private BillingClientLifecycle(Application application) {
        this.application = application;
    }

    /**
     * Synchronized, so two threads calling at once cannot build two instances.
     */
    public static synchronized BillingClientLifecycle getInstance(Application application) {
        if (instance == null || instance.application != application)
            instance = new BillingClientLifecycle(application);
        return instance;
    }

    public void createBillingClient(final BillingClientSetup billingClientSetup) {
        // The billing library requires pending purchases to be enabled before build. This object
        // listens for purchase updates.
        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK result calls onSetupCompleted. Any other result leaves the callback
                // uncalled, and a later disconnect does nothing here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    billingClientSetup.onSetupCompleted();
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public void launchBillingFlow(Activity activity, SkuDetails skuDetails, String account, String orderId) {
        // The activity must implement BillingInterfaces, or this cast throws ClassCastException
        // before any flow starts.
        billingInterfaces = (BillingInterfaces) activity;
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(account)
                .setObfuscatedProfileId(orderId)
                .build();
        // A launch that fails reaches onPurchasesUpdated, and so the activity, from the billing library itself.
        billingClient.launchBillingFlow(activity, params);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingInterfaces == null)
            return;
        // An OK result with a list gives one onPurchaseSuccess call per purchase. Any other
        // result, such as a cancel, gives one failure call with the result and a list that may be
        // null.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases)
                billingInterfaces.onPurchaseSuccess(purchase);
        } else {
            billingInterfaces.onPurchaseFailure(billingResult, purchases);
        }
    }

    public void queryPurchases(final QueryPurchaseResult queryPurchaseResult) {
        // Only in-app purchases are queried. The purchases list is not passed on, and the listener
        // always receives false.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                (billingResult, purchases) -> queryPurchaseResult.onQueryPurchased(billingResult, false));
    }
}

/*
 * The constructor starts one pool-thread request with reason, purchase type, sku, unique id and
 * user id, in that order. Any failure is only printed, and there is no listener.
 */
package com.newstand.tasks;

import android.os.AsyncTask;

import com.evrorex.googleinapp.billing.EvrorexServices;
import com.newstand.model.UserDetails;

// Sends the reason that a user gave for cancelling a purchase.
public class PurchaseFailureSendReasonTask {

    /**
     * userDetails must not be null, because its user id is read on the caller's thread before the
     * task starts.
     */
    public PurchaseFailureSendReasonTask(String reason, String purchaseType, String sku, String uniqueId, UserDetails userDetails) {
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                try {
                    // The response is neither read nor passed on.
                    EvrorexServices.getNormalServices().sendPurchaseFailureReason(params[0], params[1], params[2], params[3], params[4]).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reason, purchaseType, sku, uniqueId, userDetails.getUserID());
    }
}

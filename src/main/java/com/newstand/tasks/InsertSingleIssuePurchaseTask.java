/*
 * The constructor sends the PurchaseData to the API on a pool thread and then calls back on the
 * main thread. Each callback gets the purchase-data string, so the caller can tell which purchase
 * the answer concerns.
 */
package com.newstand.tasks;

import android.os.AsyncTask;

import com.evrorex.googleinapp.billing.EvrorexServices;
import com.evrorex.googleinapp.billing.models.Flag;
import com.newstand.model.PurchaseData;

// Records a purchase made through Play's older in-app billing with the API.
public class InsertSingleIssuePurchaseTask {

    public InsertSingleIssuePurchaseTask(final ISingleIssueInserted listener, final PurchaseData purchaseData) {
        new AsyncTask<PurchaseData, Void, Flag>() {
            // Set only by the catch. A null body without an exception therefore still goes to
            // onSingleIssueInserted, with a null flag.
            private boolean failed = false;

            @Override
            protected Flag doInBackground(PurchaseData... params) {
                try {
                    return EvrorexServices.getNormalServices().insertSingleIssuePurchase(params[0]).execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Flag flag) {
                super.onPostExecute(flag);
                // Both branches read from the object passed to the constructor, which is the same
                // one sent as params[0].
                if (failed)
                    listener.onSingleIssueInsertionFailed(purchaseData.getPurchaseData());
                else
                    listener.onSingleIssueInserted(flag, purchaseData.getPurchaseData());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, purchaseData);
    }

    public interface ISingleIssueInserted {
        void onSingleIssueInserted(Flag flag, String purchaseData);

        void onSingleIssueInsertionFailed(String purchaseData);
    }
}

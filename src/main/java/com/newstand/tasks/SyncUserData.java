/*
 * Each starSyncing method starts one pool-thread API call with the token and magazine id. It
 * writes any non-null answer through the given DbHelper and then calls the listener on the main
 * thread. The listener hears success even when the call threw or returned nothing, so success
 * means only that the attempt ended. The two methods are independent and can run together on the
 * same DbHelper.
 */
package com.newstand.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.googleinapp.billing.EvrorexServices;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.newstand.db.DbHelper;
import com.newstand.utils.SharedPreferenceUtility;

import java.util.ArrayList;
import java.util.List;

// Fetches the signed-in user's bought issues or subscriptions of a magazine from the API and stores them.
public class SyncUserData {

    private final ISyncUserPurchase listener;
    private final String authToken;
    private final DbHelper dbHelper;
    private final String magazineId;

    /**
     * @param authToken the API token; null for the signed-in user's.
     */
    public SyncUserData(Context context, ISyncUserPurchase listener, String authToken, DbHelper dbHelper, String magazineId, boolean isSubscription) {
        this.listener = listener;
        // A null token falls back to the stored "auth_token", or to "" when nothing is stored.
        this.authToken = authToken != null ? authToken : SharedPreferenceUtility.getInstance(context).getString("auth_token", "");
        this.dbHelper = dbHelper;
        this.magazineId = magazineId;
    }

    public SyncUserData(Context context, String authToken, DbHelper dbHelper, String magazineId, boolean isSubscription) {
        // The context must also implement ISyncUserPurchase, or this cast throws a
        // ClassCastException.
        this(context, (ISyncUserPurchase) context, authToken, dbHelper, magazineId, isSubscription);
    }

    public void starSyncingSingleIssue() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    List<String> issues = EvrorexServices.getNormalServices().getUserIssues(authToken, magazineId).execute().body();
                    // A null body leaves the stored issues as they are.
                    if (issues != null)
                        dbHelper.insertPurchasedIssues(magazineId, issues);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                listener.onSingleIssueSyncSuccess();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void starSyncingSubscriptions() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    JsonArray subscriptions = EvrorexServices.getNormalServices().getUserSubscriptions(authToken, magazineId).execute().body();
                    // Each element must be an object with string startDate and endDate. A missing
                    // key makes get return null and getAsString throw; the catch swallows that,
                    // and because insertion waits until after the loop, no period from that answer
                    // is stored.
                    if (subscriptions != null) {
                        List<String[]> periods = new ArrayList<>();
                        for (JsonElement element : subscriptions) {
                            JsonObject subscription = element.getAsJsonObject();
                            // Kept as [start, end], the order that GetSubscriptionList's range
                            // check reads from stored periods.
                            periods.add(new String[]{subscription.get("startDate").getAsString(), subscription.get("endDate").getAsString()});
                        }
                        dbHelper.insertSubscriptions(magazineId, periods);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                listener.onSubscriptionSyncSuccess();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface ISyncUserPurchase {
        void onSubscriptionSyncSuccess();

        void onSingleIssueSyncSuccess();
    }
}

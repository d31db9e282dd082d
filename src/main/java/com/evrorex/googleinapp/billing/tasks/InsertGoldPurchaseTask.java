/*
 * Records a completed gold purchase with the backend. The constructor itself starts the work, so
 * creating an anonymous subclass is enough to send it. The eight strings are passed to the
 * background task in the order listed in the comment below, which is not the constructor's
 * parameter order: advertisingID moves ahead of deviceType and deviceModel. The task adds the SKU
 * ID, the device's ANDROID_ID and a live or test mode. When a receipt ID is present it also adds
 * the local price and currency. It calls the testing or normal endpoint, retrying once if the call
 * throws. The subclass's onGoldTasCompleted then runs on the main thread with the server's flag,
 * or with "-2" when nothing came back.
 */
package com.evrorex.googleinapp.billing.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.android.billingclient.api.SkuDetails;
import com.evrorex.googleinapp.billing.ApiServices;
import com.evrorex.googleinapp.billing.EvrorexServices;
import com.evrorex.googleinapp.billing.models.Flag;

public abstract class InsertGoldPurchaseTask {
    private String localPrice = "";
    private String localCurrency = "";

    //0 ID 1 ReceiptID 2 GoldType 3 Country 4 Source 5 AdvertisingID 6 DeviceType 7 DeviceModel

    public InsertGoldPurchaseTask(final Context mContext, String id, String receiptID, String goldType, String country,
                                   String source, String deviceType, String deviceModel, String advertisingID, final SkuDetails skuDetails, final boolean needTesting) {

        // Uses THREAD_POOL_EXECUTOR so this upload can run in parallel with other AsyncTasks
        // instead of waiting on the default serial executor.
        new AsyncTask<String, Void, Flag>() {
            @Override
            protected Flag doInBackground(String... values) {
                String product_ID = skuDetails.getSku();
                String deviceID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                ApiServices services = EvrorexServices.getNormalServices();

                String mode = "live";
                if (needTesting){
                    mode = "test";
                }

                try {
                    // Price and currency are sent only when a receipt ID is present; otherwise
                    // both stay empty strings.
                    if (values[1] !=null && !values[1].isEmpty()) {
                        if (skuDetails != null) {
                            // Integer division of micros drops the fraction, e.g. 1990000 micros
                            // becomes "1".
                            localPrice = String.valueOf(skuDetails.getPriceAmountMicros() / 1000000);
                            localCurrency = skuDetails.getPriceCurrencyCode();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The sixth server argument is always an empty string in both endpoints.
                try {
                    Flag flag;
                    if (needTesting) {
                        flag = services.insertGoldPurchaseTesting(values[0], product_ID, values[1], deviceID, values[2], "", values[3], mode, values[4], values[5], values[6], values[7],
                                localPrice, localCurrency).execute().body();
                    } else {
                        flag = services.insertGoldPurchase(values[0], product_ID, values[1], deviceID, values[2], "", values[3], mode, values[4], values[5], values[6], values[7],
                                localPrice, localCurrency).execute().body();
                    }
                    return flag;
                } catch (Exception e) {
                    //Try one more time
                    e.printStackTrace();
                    // The retry only runs when the call throws. A null body from a non-2xx
                    // response is returned at once without a second try.
                    Flag flag = null;
                    try {
                        if (needTesting) {
                            flag = services.insertGoldPurchaseTesting(values[0], product_ID, values[1], deviceID, values[2], "", values[3], mode, values[4], values[5], values[6], values[7],
                                    localPrice, localCurrency).execute().body();
                        } else {
                            flag = services.insertGoldPurchase(values[0], product_ID, values[1], deviceID, values[2], "", values[3], mode, values[4], values[5], values[6], values[7],
                                    localPrice, localCurrency).execute().body();
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return flag;
                }
            }

            @Override
            protected void onPostExecute(Flag flag) {
                super.onPostExecute(flag);
                // The price fields written in doInBackground are read here; AsyncTask makes them
                // visible on the main thread.
                if (flag != null) {
                    onGoldTasCompleted(flag.getFlag(), localPrice, localCurrency);
                } else {
                    // "-2" with empty price and currency tells the subclass that both attempts
                    // produced no Flag.
                    onGoldTasCompleted("-2", "", "");
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id, receiptID, goldType, country, source, advertisingID, deviceType, deviceModel);
    }

    /**
     * Called once on the main thread with the server flag and the price and currency that were
     * sent.
     */
    public abstract void onGoldTasCompleted(String result, String localPrice, String localCurrency);
}

/*
 * Posts one purchase to the backend's handleTransactionRequest endpoint on a background thread and
 * reports the outcome to the Context that created it. The context must implement
 * HandleTransactionInterface. The constructor cast throws ClassCastException otherwise. Each
 * constructor fills only one of the two request fields, and doInBackground picks its payload by
 * checking which is set. Only the Purchase path ever gets a callback. The doInBackground arguments
 * are ignored.
 */
package com.evrorex.googleinapp.billing.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.evrorex.googleinapp.billing.ApiServices;
import com.evrorex.googleinapp.billing.EvrorexServices;
import com.evrorex.googleinapp.billing.models.HandleTransaction;

import retrofit2.Response;

public class HandleTransactionTask extends AsyncTask<String, Void, JsonObject> {
    private HandleTransaction handleTransaction;
    private HandleTransactionInterface handleTransactionInterface;

    private String token = "";
    private Purchase request;
    private JsonObject purchaseJson;


    public HandleTransactionTask(Context context, HandleTransaction request, String token) {
        handleTransactionInterface = (HandleTransactionInterface) context;
        this.handleTransaction = request;
        this.token = token;
    }


    public HandleTransactionTask(Context context, Purchase request, String token) {
        handleTransactionInterface = (HandleTransactionInterface) context;
        this.request = request;
        this.token = token;
    }

    @Override
    protected JsonObject doInBackground(String... params) {
        try {
            ApiServices slsServices = EvrorexServices.getSlsServices();
            Response<JsonObject> response;
            // A non-null Purchase selects the raw-JSON path; otherwise the HandleTransaction model
            // is sent as built.
            if (request != null) {
                // Re-parses the purchase's original JSON so the server gets the exact fields Play
                // returned, as a JSON object.
                purchaseJson = new Gson().fromJson(request.getOriginalJson(), JsonObject.class);
                response = slsServices.handleTransactionRequest(token, purchaseJson).execute();
            } else {
                response = slsServices.handleTransactionRequest(token, handleTransaction).execute();
            }
            // Retrofit returns a null body for non-2xx responses, which onPostExecute then treats
            // as failure, as it does for any exception caught below.
            return response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JsonObject response) {
        super.onPostExecute(response);
        // Tasks built with a HandleTransaction have a null request here, so their result is
        // dropped with no callback.
        if (request != null) {
            if (response != null) {
                if (handleTransactionInterface != null)
                    handleTransactionInterface.onHandleTransactionCompleted(request, response);
            } else {
                if (handleTransactionInterface != null)
                    handleTransactionInterface.onHandleTransactionFailed(request);
            }
        }
    }

    public interface HandleTransactionInterface {
        void onHandleTransactionCompleted(Object request, JsonObject response);

        void onHandleTransactionFailed(Object request);
    }
}

/*
 * Sends an InitPlaceOrderRequest to the backend's initPlaceOrder endpoint on a background thread,
 * using the token carried inside the request itself. Callers must call setContext with a Context
 * that implements InitPlaceOrderInterface before the task finishes. Otherwise the result is
 * dropped. A network error, an empty argument list or a null body all end in the failure callback.
 */
package com.evrorex.googleinapp.billing.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.googleinapp.billing.EvrorexServices;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;

import retrofit2.Call;
import retrofit2.Response;

public class InitPlaceOrderTask extends AsyncTask<InitPlaceOrderRequest, Void, InitPlaceOrderResponseNew> {

    private InitPlaceOrderInterface initPlaceOrderInterface;
    private InitPlaceOrderRequest request;

    @Override
    protected InitPlaceOrderResponseNew doInBackground(InitPlaceOrderRequest... initPlaceOrderRequests) {
        try {
            // Kept in a field so onPostExecute can pass the same request back to the success
            // callback.
            request = initPlaceOrderRequests[0];
            Call<InitPlaceOrderResponseNew> call = EvrorexServices.getSlsServices().initPlaceOrder(request.getToken(), request);
            Response<InitPlaceOrderResponseNew> response = call.execute();
            return response.body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(InitPlaceOrderResponseNew response) {
        super.onPostExecute(response);
        // Success needs both a body and a status of "true" in any letter case. Any other status,
        // such as "false", counts as failure.
        if (response != null && response.getStatus().equalsIgnoreCase("true")) {
            if (initPlaceOrderInterface != null)
                initPlaceOrderInterface.onInitPlaceOrderCompleted(request, response);
        } else {
            if (initPlaceOrderInterface != null)
                initPlaceOrderInterface.onInitPlaceOrderFailed();
        }
    }

    public void setContext(Context context) {
        // Throws ClassCastException if the context does not implement InitPlaceOrderInterface.
        initPlaceOrderInterface = (InitPlaceOrderInterface) context;
    }

    public interface InitPlaceOrderInterface {
        void onInitPlaceOrderCompleted(InitPlaceOrderRequest request, InitPlaceOrderResponseNew response);

        void onInitPlaceOrderFailed();
    }
}

/*
 * Checks connectivity at two depths. isOnline asks Android's ConnectivityManager whether a network
 * is connected. isActiveNetworkConnectedAndWorking first does the same and then requests the API's
 * base URL on a shared pool, and the calling thread still blocks for up to five seconds while it
 * waits.
 */
package com.newstand.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evrorex.googleinapp.billing.EvrorexServices;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class Utility {

    /**
     * A cached pool reuses idle threads and creates new ones as needed, so overlapping checks
     * don't queue behind each other.
     */
    private static final ExecutorService NETWORK_CHECK = Executors.newCachedThreadPool();

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    // Whether the API answers; the request runs off the calling (main) thread.
    public static boolean isActiveNetworkConnectedAndWorking(Context context) {
        if (!isOnline(context))
            return false;
        try {
            return NETWORK_CHECK.submit(() -> {
                HttpURLConnection connection = (HttpURLConnection) new URL(EvrorexServices.BASE_URL).openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                try {
                    // Any HTTP status counts, even 404 or 500. getResponseCode gives -1 for a
                    // response that is not valid HTTP, which is false here. A failed connect or a
                    // read that runs past 3 s throws, and the outer catch returns false.
                    return connection.getResponseCode() > 0;
                } finally {
                    connection.disconnect();
                }
            }).get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            return false;
        }
    }
}

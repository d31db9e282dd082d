/*
 * Builds Retrofit clients for BASE_URL with Gson conversion. Each getter creates a new Retrofit
 * and service on every call, and getSlsServices returns the same kind of service as
 * getNormalServices.
 */
package com.evrorex.googleinapp.billing;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EvrorexServices {

    // The Evrorex API; here the stand-in of stubs/api on this machine.
    public static final String BASE_URL = "http://localhost:8780/";

    public static Retrofit getRetrofit() {
        return new Retrofit.Builder().baseUrl(BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
    }

    public static ApiServices getSlsServices() {
        return getNormalServices();
    }

    public static ApiServices getNormalServices() {
        return getRetrofit().create(ApiServices.class);
    }
}

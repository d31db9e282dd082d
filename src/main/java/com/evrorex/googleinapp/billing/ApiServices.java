/*
 * Retrofit declarations of the Evrorex API calls used by billing, login and the special-issue
 * screen; EvrorexServices creates the implementation. Each method returns an unstarted Call, so
 * the caller chooses execute or enqueue. Form-encoded calls send each parameter as a field. Body
 * calls let Gson serialize the object, and the per-user calls carry the auth token in a "token"
 * header.
 */
package com.evrorex.googleinapp.billing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.evrorex.googleinapp.billing.models.Flag;
import com.evrorex.googleinapp.billing.models.HandleTransaction;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;
import com.newstand.model.IssueDetailsHolder;
import com.newstand.model.PurchaseData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiServices {

    /**
     * Two overloads post to the same "transaction" path. This one sends a JsonObject as it stands,
     * and the next sends a HandleTransaction that Gson builds from its fields.
     */
    @POST("transaction")
    Call<JsonObject> handleTransactionRequest(@Header("token") String token, @Body JsonObject purchase);

    @POST("transaction")
    Call<JsonObject> handleTransactionRequest(@Header("token") String token, @Body HandleTransaction transaction);

    /**
     * Gson writes the request's non-null fields into the body. The token goes in the header, and
     * also in the body when the request's own token field is set.
     */
    @POST("order")
    Call<InitPlaceOrderResponseNew> initPlaceOrder(@Header("token") String token, @Body InitPlaceOrderRequest request);

    @FormUrlEncoded
    @POST("gold-purchase")
    Call<Flag> insertGoldPurchase(@Field("id") String id, @Field("product_id") String productId, @Field("receipt_id") String receiptId,
                                  @Field("device_id") String deviceId, @Field("gold_type") String goldType, @Field("coupon") String coupon,
                                  @Field("country") String country, @Field("mode") String mode, @Field("source") String source,
                                  @Field("advertising_id") String advertisingId, @Field("device_type") String deviceType,
                                  @Field("device_model") String deviceModel, @Field("local_price") String localPrice,
                                  @Field("local_currency") String localCurrency);

    /**
     * The same fields as insertGoldPurchase, posted to the "gold-purchase-testing" path instead;
     * the caller picks which one to use.
     */
    @FormUrlEncoded
    @POST("gold-purchase-testing")
    Call<Flag> insertGoldPurchaseTesting(@Field("id") String id, @Field("product_id") String productId, @Field("receipt_id") String receiptId,
                                         @Field("device_id") String deviceId, @Field("gold_type") String goldType, @Field("coupon") String coupon,
                                         @Field("country") String country, @Field("mode") String mode, @Field("source") String source,
                                         @Field("advertising_id") String advertisingId, @Field("device_type") String deviceType,
                                         @Field("device_model") String deviceModel, @Field("local_price") String localPrice,
                                         @Field("local_currency") String localCurrency);

    /**
     * Needs no token. HomeSpecialIssuesAdapter reads the list it returns through
     * getSpecialIssueList.
     */
    @GET("magazine/{magId}/special-issues")
    Call<IssueDetailsHolder> getMagazineSpecialIssues(@Path("magId") String magazineId);

    /**
     * LoginNewActivity reads "status", "message", "token" and "user" from this JsonObject
     * response, and from register's.
     */
    @FormUrlEncoded
    @POST("login")
    Call<JsonObject> login(@Field("email") String email, @Field("password") String password);

    @FormUrlEncoded
    @POST("register")
    Call<JsonObject> register(@Field("email") String email, @Field("password") String password);

    /**
     * Issue ids the user bought for the magazine, as plain strings.
     */
    @GET("user/issues")
    Call<List<String>> getUserIssues(@Header("token") String token, @Query("mag_id") String magazineId);

    /**
     * Subscriptions come back as a raw JsonArray, which the caller parses.
     */
    @GET("user/subscriptions")
    Call<JsonArray> getUserSubscriptions(@Header("token") String token, @Query("mag_id") String magazineId);

    /**
     * PurchaseData is sent as a JSON body with no token header.
     */
    @POST("single-issue-purchase")
    Call<Flag> insertSingleIssuePurchase(@Body PurchaseData purchaseData);

    /**
     * Reports the reason a purchase failed, together with the SKU, device and user, as form
     * fields.
     */
    @FormUrlEncoded
    @POST("purchase-failure-reason")
    Call<JsonObject> sendPurchaseFailureReason(@Field("reason") String reason, @Field("purchase_type") String purchaseType,
                                               @Field("sku") String sku, @Field("device_id") String deviceId,
                                               @Field("user_id") String userId);
}

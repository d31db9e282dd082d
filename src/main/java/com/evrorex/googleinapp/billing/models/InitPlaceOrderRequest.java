/*
 * Gson body for the order endpoint: fourteen String fields, named as they appear in the JSON,
 * which callers fill through setters before sending. Only the first six fields have getters; the
 * rest are write-only in code. Gson leaves out any field still null when the request is
 * serialized.
 */
package com.evrorex.googleinapp.billing.models;

public class InitPlaceOrderRequest {
    private String deviceId;
    private String sku;
    private String userId;
    private String userUniqueId;
    private String type;
    /**
     * A token set here is sent in the body, in addition to the "token" header that initPlaceOrder
     * also takes.
     */
    private String token;
    private String magId;
    private String issueId;
    private String app;
    /**
     * Duration, timeStamp and amount are strings, so the JSON carries them quoted rather than as
     * numbers.
     */
    private String duration;
    private String packageName;
    private String timeStamp;
    private String currency;
    private String amount;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserUniqueId() {
        return userUniqueId;
    }

    public void setUserUniqueId(String userUniqueId) {
        this.userUniqueId = userUniqueId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMagId(String magId) {
        this.magId = magId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}

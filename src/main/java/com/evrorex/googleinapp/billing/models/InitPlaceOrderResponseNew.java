/*
 * Read-only holder for an order start's reply: a status and an order id, both empty strings by
 * default; toString prints both.
 */
package com.evrorex.googleinapp.billing.models;

public class InitPlaceOrderResponseNew {
    private String status = "";
    private String orderId = "";

    public String getStatus() {
        return status;
    }

    public String getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "InitPlaceOrderResponseNew{status=" + status + ", orderId=" + orderId + "}";
    }
}

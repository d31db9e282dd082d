/*
 * Mutable holder that pairs Play Billing SkuDetails and Purchase objects with an order ID, status
 * code and time string, all set after construction through setters. Fields start as null SKU and
 * purchase, empty strings, and status -1.
 */
package com.evrorex.googleinapp.billing.models;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

public class Order {
    private SkuDetails sku = null;
    private String orderID = "";
    private Purchase purchase;
    /**
     * Stays -1 until setStatus is called.
     */
    private int status = -1;
    private String time = "";

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String id) {
        this.orderID = id;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public SkuDetails getSku() {
        return sku;
    }

    public void setSku(SkuDetails sku) {
        this.sku = sku;
    }

    public String getTime() {return time;}

    public void setTime(String time) {this.time = time;}
}

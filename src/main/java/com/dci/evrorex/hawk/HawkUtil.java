/*
 * Stores billing orders in Hawk, keyed by order id. Each write reads the current Order, or a new
 * one stamped with the current time, changes its fields and puts the whole object back.
 * Constructing this class initializes Hawk, so it must be created before any of the static Hawk
 * calls run.
 */
package com.dci.evrorex.hawk;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.evrorex.googleinapp.billing.models.Order;
import com.orhanobut.hawk.Hawk;

// Keeps each Play order, by its order id, in Hawk.
public class HawkUtil {

    public HawkUtil(Context context) {
        // Every other method calls Hawk statically and depends on this init. Each new HawkUtil
        // builds the store again.
        Hawk.init(context).build();
    }

    /**
     * Returns the stored order, or a fresh one that is not yet saved. The time is fixed at the
     * first put, because later reads find the stored order.
     */
    private Order getOrder(String orderId) {
        Order order = Hawk.get(orderId);
        if (order == null) {
            order = new Order();
            order.setOrderID(orderId);
            order.setTime(String.valueOf(System.currentTimeMillis()));
        }
        return order;
    }

    public void insertOrder(String orderId) {
        // A new order is saved with only its id and time. An existing one is written back
        // unchanged.
        Hawk.put(orderId, getOrder(orderId));
    }

    public void insertOrderSku(String orderId, SkuDetails skuDetails) {
        Order order = getOrder(orderId);
        order.setSku(skuDetails);
        Hawk.put(orderId, order);
    }

    public void insertOrderPurchase(String orderId, Purchase purchase, int status) {
        Order order = getOrder(orderId);
        order.setPurchase(purchase);
        order.setStatus(status);
        Hawk.put(orderId, order);
    }

    public void updateOrderStatus(String orderId, int status) {
        Order order = getOrder(orderId);
        order.setStatus(status);
        Hawk.put(orderId, order);
    }

    public void deleteOrder(String orderId) {
        Hawk.delete(orderId);
    }
}

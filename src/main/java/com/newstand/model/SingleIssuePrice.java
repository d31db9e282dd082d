/*
 * One issue's price as GetPriceFromIdentifierTask builds it. price is the text to show,
 * paymentThroughGoogle tells whether Play supplied it, and andLocalPrice and andLocalCurrency hold
 * the bare amount and the currency code, e.g. "3.3" and the forex code.
 */
package com.newstand.model;

public class SingleIssuePrice {
    private String price;
    private boolean paymentThroughGoogle;
    private String andLocalPrice;
    private String andLocalCurrency;

    public SingleIssuePrice(String price, boolean paymentThroughGoogle, String andLocalPrice, String andLocalCurrency) {
        this.price = price;
        this.paymentThroughGoogle = paymentThroughGoogle;
        this.andLocalPrice = andLocalPrice;
        this.andLocalCurrency = andLocalCurrency;
    }

    public String getPrice() {
        return price;
    }

    public boolean isPaymentThroughGoogle() {
        return paymentThroughGoogle;
    }

    public String getAndLocalPrice() {
        return andLocalPrice;
    }

    public String getAndLocalCurrency() {
        return andLocalCurrency;
    }
}

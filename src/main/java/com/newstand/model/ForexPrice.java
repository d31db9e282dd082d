/*
 * A rate, kept as text, that issue prices are divided by, and the code of the currency that
 * division gives.
 */
package com.newstand.model;

public class ForexPrice {
    private String forexDcr;
    private String currencyCodes;

    public String getForexDcr() {
        return forexDcr;
    }

    public String getCurrencyCodes() {
        return currencyCodes;
    }
}

/*
 * The record that InsertSingleIssuePurchaseTask sends to the API, filled through setters. Only
 * purchaseData is read back, and the task hands it to its listener to identify the purchase.
 */
package com.newstand.model;

public class PurchaseData {
    private String issueId;
    private String userId;
    private String purchaseData;
    /**
     * A plain amount kept as text, like the andLocalPrice that SingleIssuePrice carries, e.g.
     * "3.3" rather than a formatted price.
     */
    private String andLocalPrice;
    private String andLocalCurrency;
    private String editionName;

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public void setAndLocalPrice(String andLocalPrice) {
        this.andLocalPrice = andLocalPrice;
    }

    public void setAndLocalCurrency(String andLocalCurrency) {
        this.andLocalCurrency = andLocalCurrency;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }
}

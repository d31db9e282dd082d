/*
 * One edition of a magazine. Only the id, name and date are set, by the constructor; the
 * description, price, price identifier and image have no setter and stay null unless filled from
 * outside this class. GetPriceFromIdentifierTask reads the price identifier and price, and
 * GetSubscriptionList reads the date.
 */
package com.newstand.model;

public class Issues {
    private String editionId;
    private String editionName;
    private String editionDesc;
    private String editionPrice;
    private String editionPriceIdentifier;
    private String editionImage;
    /**
     * Compared as text against subscription bounds, so it must be in a form that sorts as text in
     * date order, such as year-month-day.
     */
    private String editionDate;

    public Issues(String editionId, String editionName, String editionDate) {
        this.editionId = editionId;
        this.editionName = editionName;
        this.editionDate = editionDate;
    }

    public String getEditionId() {
        return editionId;
    }

    public String getEditionName() {
        return editionName;
    }

    public String getEditionDesc() {
        return editionDesc;
    }

    public String getEditionPrice() {
        return editionPrice;
    }

    public String getEditionPriceIdentifier() {
        return editionPriceIdentifier;
    }

    public String getEditionImage() {
        return editionImage;
    }

    public String getEditionDate() {
        return editionDate;
    }
}

/*
 * A user's id, uuid, email, country code and store id, which can only be set all together through
 * the second constructor; the no-argument constructor leaves every field null.
 * PurchaseFailureSendReasonTask reads only the user id.
 */
package com.newstand.model;

public class UserDetails {
    private String userID;
    private String uuID;
    private String usrEmail;
    private String country_Code;
    private String storeID;

    public UserDetails() {
    }

    public UserDetails(String userID, String uuID, String usrEmail, String country_Code, String storeID) {
        this.userID = userID;
        this.uuID = uuID;
        this.usrEmail = usrEmail;
        this.country_Code = country_Code;
        this.storeID = storeID;
    }

    public String getUserID() {
        return userID;
    }

    public String getUuID() {
        return uuID;
    }

    public String getUsrEmail() {
        return usrEmail;
    }

    public String getCountry_Code() {
        return country_Code;
    }

    public String getStoreID() {
        return storeID;
    }
}

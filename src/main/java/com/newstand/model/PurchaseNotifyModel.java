/*
 * Bean that gathers the single-issue purchase ids, the subscribed issue ids and the user's details
 * into one purchase notice. The lists are stored as given, not copied. The user details can be set
 * but have no getter here.
 */
package com.newstand.model;

import java.util.ArrayList;

public class PurchaseNotifyModel {
    private ArrayList<String> singleIssuePurchase;
    private ArrayList<String> subscribedIssueList;
    private UserDetails userDetails;

    public ArrayList<String> getSingleIssuePurchase() {
        return singleIssuePurchase;
    }

    public void setSingleIssuePurchase(ArrayList<String> singleIssuePurchase) {
        this.singleIssuePurchase = singleIssuePurchase;
    }

    public ArrayList<String> getSubscribedIssueList() {
        return subscribedIssueList;
    }

    public void setSubscribedIssueList(ArrayList<String> subscribedIssueList) {
        this.subscribedIssueList = subscribedIssueList;
    }

    public void setUserDetails(UserDetails userDetails) {
        this.userDetails = userDetails;
    }
}

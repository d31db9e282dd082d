/*
 * Read-only pair of a ForexPrice and a special-issue list; there are no setters, so both stay null
 * unless set from outside this class.
 */
package com.newstand.model;

import java.util.ArrayList;

public class IssueDetailsHolder {
    private ForexPrice forexPrice;
    private ArrayList<Issues> specialIssueList;

    public ForexPrice getForexPrice() {
        return forexPrice;
    }

    public ArrayList<Issues> getSpecialIssueList() {
        return specialIssueList;
    }
}

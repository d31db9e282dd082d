/*
 * Mutable bean that carries a price lookup: a start and end position, a special-issue flag, the
 * ForexPrice, and the issue list they apply to. The getters and setters do no checks, and the
 * setter keeps the given list itself, so later changes to that list show through.
 */
package com.newstand.model;

import java.util.ArrayList;

public class GetPriceFromIdentifier {
    /**
     * Both positions default to 0 and are never checked against each other or against the list's
     * size.
     */
    private int startPosition;
    private int endPosition;
    private boolean specialIssue;
    private ForexPrice forexPrice;
    private ArrayList<Issues> issuesArrayList;

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public boolean isSpecialIssue() {
        return specialIssue;
    }

    public void setSpecialIssue(boolean specialIssue) {
        this.specialIssue = specialIssue;
    }

    public ForexPrice getForexPrice() {
        return forexPrice;
    }

    public void setForexPrice(ForexPrice forexPrice) {
        this.forexPrice = forexPrice;
    }

    public ArrayList<Issues> getIssuesArrayList() {
        return issuesArrayList;
    }

    public void setIssuesArrayList(ArrayList<Issues> issuesArrayList) {
        this.issuesArrayList = issuesArrayList;
    }
}

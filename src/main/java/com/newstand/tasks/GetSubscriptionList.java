/*
 * Picks out the issues that fall inside any of the magazine's stored subscription periods.
 */
package com.newstand.tasks;

import com.newstand.db.DbHelper;
import com.newstand.model.Issues;

import java.util.ArrayList;

public class GetSubscriptionList {

    // The ids of the issues published within one of the user's subscriptions of the magazine.
    public ArrayList<String> getSubscribedList(DbHelper dbHelper, ArrayList<Issues> issues, String magazineId) {
        ArrayList<String> subscribed = new ArrayList<>();
        ArrayList<String[]> subscriptions = dbHelper.getSubscriptions(magazineId);
        for (Issues issue : issues) {
            for (String[] subscription : subscriptions) {
                // Both bounds count, so an issue dated exactly on a period's first or last day is
                // included. This holds only while the dates sort as text in date order.
                if (issue.getEditionDate().compareTo(subscription[0]) >= 0 && issue.getEditionDate().compareTo(subscription[1]) <= 0) {
                    subscribed.add(issue.getEditionId());
                    // Stops at the first matching period, so an issue covered by two periods is
                    // listed once.
                    break;
                }
            }
        }
        return subscribed;
    }
}

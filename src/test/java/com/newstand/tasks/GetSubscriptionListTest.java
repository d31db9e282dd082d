/*
 * Tests GetSubscriptionList.getSubscribedList against a real DbHelper on Robolectric's application
 * context. Magazine 20873 gets four issues, dated the day before, the first day, the last day and
 * the day after a subscription running from 2025-01-01 to 2025-12-31. Magazine 999 gets one issue
 * dated inside that range but has no subscription. Only the issues on the two boundary days come
 * back, later date first, so both ends of the range count. The other magazine's issue is not
 * covered.
 */
package com.newstand.tasks;

import com.newstand.db.DbHelper;
import com.newstand.model.Issues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class GetSubscriptionListTest {

    @Test
    public void subscriptionCoversIssuesFromItsFirstToItsLastDayOfItsMagazineOnly() {
        DbHelper dbHelper = new DbHelper(RuntimeEnvironment.getApplication());
        dbHelper.open();
        // Precondition: a fresh database holds no user.
        assertNull(dbHelper.getUserDetails().getUserID());
        dbHelper.insertMagazineIssues("20873", Arrays.asList(new Issues("1", "Before", "2024-12-31"), new Issues("2", "First day", "2025-01-01"),
                new Issues("3", "Last day", "2025-12-31"), new Issues("4", "After", "2026-01-01")));
        dbHelper.insertMagazineIssues("999", Collections.singletonList(new Issues("5", "Other magazine", "2025-06-01")));
        dbHelper.insertSubscriptions("20873", Collections.singletonList(new String[]{"2025-01-01", "2025-12-31"}));

        assertEquals(Arrays.asList("3", "2"), new GetSubscriptionList().getSubscribedList(dbHelper, dbHelper.getMagazineIssue("20873", "0", ""), "20873"));
        // Issue 5's date, 2025-06-01, falls inside the range, but subscriptions count only for
        // their own magazine, so 999 gets nothing.
        assertEquals(Collections.emptyList(), new GetSubscriptionList().getSubscribedList(dbHelper, dbHelper.getMagazineIssue("999", "0", ""), "999"));
    }
}

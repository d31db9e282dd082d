/*
 * Runs as a JUnit test under Robolectric. It starts EvrorexApiStub on port 8780, lets AppRun bring
 * the app up to the special-issues screen, prints one line per listed issue and stops the stub in
 * finally, even when a step fails.
 */
package com.evrorex.businessworldgobaldergisi;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.stub.EvrorexApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The start command: the app in Robolectric with the API stand-in; prints what the special-issues screen lists.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Started before the launch, so the app's first requests can be answered.
        EvrorexApiStub api = EvrorexApiStub.start(8780);
        try {
            SpecialIssueActivity screen = AppRun.launch();
            RecyclerView list = screen.findViewById(R.id.activity_special_issue_recycler);
            System.out.println(screen.getString(R.string.app_name) + " - special issues:");
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                // item gives null for rows the RecyclerView has not laid out, and text would then
                // throw on them.
                View item = AppRun.item(screen, i);
                System.out.println("  " + AppRun.text(item, R.id.special_issue_name) + " | " + AppRun.text(item, R.id.special_issue_price)
                        + " | " + (AppRun.readable(screen, i) ? "opens for reading" : "to buy"));
            }
        } finally {
            api.stop();
        }
    }
}

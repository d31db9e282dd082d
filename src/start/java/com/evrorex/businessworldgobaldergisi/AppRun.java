package com.evrorex.businessworldgobaldergisi;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

// Runs the app in Robolectric as its launcher would: the start command's and the tests' harness.
public final class AppRun {

    private AppRun() {
    }

    // Lets the main looper run (and its clock move) until the app's background work has answered.
    public static void waitUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("the app did not get there in time");
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // Starts SplashActivity and returns the special-issues screen it opens, once its first issue shows its price or Read.
    public static SpecialIssueActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        SpecialIssueActivity screen = Robolectric.buildActivity(SpecialIssueActivity.class, next).setup().get();
        waitUntil(() -> item(screen, 0) != null && (text(item(screen, 0), R.id.special_issue_price).length() > 0 || readable(screen, 0)));
        return screen;
    }

    public static View item(SpecialIssueActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.activity_special_issue_recycler);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    // Whether the issue at this position offers Read rather than Buy.
    public static boolean readable(SpecialIssueActivity screen, int position) {
        return text(item(screen, position), R.id.special_issue_button).equals(screen.getString(R.string.read_issue));
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

/*
 * Tests the dialogs the special-issues screen shows around a Play purchase, each reached through
 * GooglePlayPurchaseTest.buyThroughPlay. They cover the cancellation survey, which sends a reason
 * to the API and then offers a subscription; the failure dialog's single retry; the pending
 * dialog, whose countdown ends in a support mail with the order id; and the acknowledgement that
 * waits for a network. shown waits for a dialog by tag until its view holds a given child, because
 * one tag can change views.
 */
package com.evrorex.businessworldgobaldergisi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.evrorex.googleinapp.billing.BillingClientLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseDialogsTest extends AppTestBase {

    // The dialog of that tag once it shows the view that holds viewId.
    private static View shown(SpecialIssueActivity screen, String tag, int viewId) {
        // Waiting for viewId, not just for any view, skips an earlier view shown under the same
        // tag.
        AppRun.waitUntil(() -> dialog(screen, tag) != null && dialog(screen, tag).getView() != null
                && dialog(screen, tag).getView().findViewById(viewId) != null);
        return dialog(screen, tag).getView();
    }

    private static void chooseReason(View cancel, int position) {
        RecyclerView reasons = cancel.findViewById(R.id.recyclerview_reasons);
        // The dialog's list is not laid out by the test, so it has no view holders. measure(0, 0)
        // is UNSPECIFIED both ways, and a 1000-pixel square gives room to bind the positions used.
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1000, 1000);
        reasons.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void cancelReasonReachesTheApiAndLeadsToTheOffer() throws Exception {
        SpecialIssueActivity screen = GooglePlayPurchaseTest.buyThroughPlay();
        // USER_CANCELED turns the error dialog into the cancellation survey, which has a Continue
        // button.
        BillingClientLifecycle.getInstance(RuntimeEnvironment.getApplication()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        View cancel = shown(screen, "Purchase Error", R.id.btn_continue);
        View next = cancel.findViewById(R.id.btn_continue);

        // Continue with no reason chosen only shows a toast asking for one.
        next.performClick();
        assertEquals(screen.getString(R.string.select_reason), ShadowToast.getTextOfLatestToast());
        // The reason at position 4 needs feedback text; none was typed, so Continue asks for it.
        chooseReason(cancel, 4);
        next.performClick();
        assertEquals(screen.getString(R.string.enter_feedback), ShadowToast.getTextOfLatestToast());

        // Position 0 needs no text. Its reason, the SKU and user 103 reach the API.
        chooseReason(cancel, 0);
        next.performClick();
        AppRun.waitUntil(() -> api.feedback().size() == 1);
        assertEquals("Preferred payment mode unavailable", api.feedback().get(0).get("reason"));
        assertEquals(GooglePlayPurchaseTest.SKU, api.feedback().get(0).get("sku"));
        assertEquals("103", api.feedback().get(0).get("user_id"));
        // One second later the thank-you toast shows.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(screen.getString(R.string.feedback_submitted), ShadowToast.getTextOfLatestToast());

        // After five more seconds the subscription offer dialog shows.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        View offer = shown(screen, "Purchase Offer", R.id.txtOffer);
        assertEquals(View.VISIBLE, offer.findViewById(R.id.txtPayVia).getVisibility());
        assertEquals("Get a 1-year Business World Global Dergisi Subscription", AppRun.text(offer, R.id.txtOffer));
    }

    @Test
    public void failureOffersOneRetryThenAsksToTryAgain() throws Exception {
        SpecialIssueActivity screen = GooglePlayPurchaseTest.buyThroughPlay();
        // The launch failure in buyThroughPlay gives this failure view, which has one Retry.
        View failure = shown(screen, "Purchase Error", R.id.failureText);
        assertEquals(screen.getString(R.string.payment_failure), AppRun.text(failure, R.id.failureText));
        failure.findViewById(R.id.btnRetry).performClick();

        // The retry fails again here, so the test waits for a new view under the same tag.
        AppRun.waitUntil(() -> dialog(screen, "Purchase Error").getView() != failure && dialog(screen, "Purchase Error").getView() != null);
        View again = dialog(screen, "Purchase Error").getView();
        assertEquals(screen.getString(R.string.payment_tryagain), AppRun.text(again, R.id.failureText));
        // The second failure offers no further retry.
        assertEquals(View.GONE, again.findViewById(R.id.btnRetry).getVisibility());
    }

    @Test
    public void pendingCountdownEndsInAMailLinkWithTheOrder() throws Exception {
        SpecialIssueActivity screen = GooglePlayPurchaseTest.buyThroughPlay();
        GooglePlayPurchaseTest.playAnswers(4, "EVX1001");
        // State 4 shows a processing dialog whose mail link is checked below.
        View pending = shown(screen, "Purchase Processing", R.id.txtPendingMail);
        // Once the countdown's time has passed, the description names Play's order id.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(AppRun.text(pending, R.id.txtPendingDesc).contains("GPA.3301-4"));

        TextView mail = pending.findViewById(R.id.txtPendingMail);
        assertEquals(View.VISIBLE, mail.getVisibility());
        // The link is measured and laid out by hand so the touch at (5, 5) falls inside it; a down
        // and an up 50 ms apart make a tap.
        mail.measure(0, 0);
        mail.layout(0, 0, mail.getMeasuredWidth(), mail.getMeasuredHeight());
        long now = SystemClock.uptimeMillis();
        mail.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        mail.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));

        // The screen starts a chooser, whose EXTRA_INTENT holds the mail intent itself.
        Intent sent = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("support@evrorex.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body names Play's order id.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("OrderId:GPA.3301-4"));
    }

    @Test
    public void offlineAcknowledgementWaitsUntilRetryFindsTheNetwork() throws Exception {
        SpecialIssueActivity screen = GooglePlayPurchaseTest.buyThroughPlay();
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the app is offline when the completed purchase arrives.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GooglePlayPurchaseTest.playAnswers(0, "EVX1001");
        // Retry while still offline leads to the check-network dialog.
        shown(screen, "Payment Acknowledgement Pending", R.id.btnRetry).findViewById(R.id.btnRetry).performClick();

        View check = shown(screen, "Check Network", R.id.btnRetry);
        check.findViewById(R.id.btnRetry).performClick();
        // Retry there while offline keeps the dialog open.
        assertTrue(dialog(screen, "Check Network").getDialog().isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, the retry records the purchase and the success dialog shows.
        check.findViewById(R.id.btnRetry).performClick();

        assertNotNull(shown(screen, "Purchase Success", R.id.btnStartReading));
        assertTrue(api.purchases("103", "20873").contains("301"));
    }
}

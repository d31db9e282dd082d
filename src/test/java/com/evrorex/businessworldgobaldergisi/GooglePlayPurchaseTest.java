/*
 * Tests buying an issue through Google Play. buyThroughPlay brings a signed-in user to the point
 * where Play's flow fails to launch. playAnswers then passes a Purchase straight to
 * BillingClientLifecycle, as Play's update would. The tests check what the API records, both the
 * order and the user's purchases, and which dialog the screen shows for a completed result, a
 * pending result and a result from the older flow. The steps share three things: the static
 * playStore inventory, the API, and the billing lifecycle singleton.
 */
package com.evrorex.businessworldgobaldergisi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.evrorex.googleinapp.billing.BillingClientLifecycle;
import com.googleinappbilling.util.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.evrorex.businessworldgobaldergisi.AppRun.readable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseTest extends AppTestBase {

    /**
     * Product id that Play sells issue 301 under; both helpers and the dialog tests use it.
     */
    static final String SKU = "com.evrorex.special301";

    // A signed-in buyer whose Play knows issue 301's price, up to Play's purchase flow; here it fails to launch.
    static SpecialIssueActivity buyThroughPlay() throws Exception {
        // Added before launch so the first row shows this Play price instead of the 172.41 it
        // shows otherwise; 99990000 micros are 99.99.
        IabHelper.playStore.addSkuDetails(new com.googleinappbilling.util.SkuDetails(SKU, "TRY 99.99", 99990000, "TRY"));
        SpecialIssueActivity screen = AppRun.launch();
        assertEquals("TRY 99.99", AppRun.text(AppRun.item(screen, 0), R.id.special_issue_price));
        // This account is user 103, whose purchases the assertions below read.
        signIn(screen, "new@evrorex.com", "new12345");
        // Gives the screen Play's details for the SKU directly, as a query result would, so the
        // Buy click has a SkuDetails to launch with.
        screen.skuDetailsList(Map.of(SKU, new SkuDetails("{\"productId\":\"" + SKU + "\",\"type\":\"inapp\",\"price\":\"TRY 99.99\","
                + "\"price_amount_micros\":99990000,\"price_currency_code\":\"TRY\",\"title\":\"Energy Special\"}")), null);
        click(screen, 0, R.id.special_issue_button);
        // Play's flow cannot launch here, so the screen shows its error dialog; the order created
        // before the launch stays on the API.
        AppRun.waitUntil(() -> dialog(screen, "Purchase Error") != null);
        return screen;
    }

    static void playAnswers(int purchaseState, String orderId) throws Exception {
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.3301-" + purchaseState + "\",\"productId\":\"" + SKU + "\",\"purchaseState\":" + purchaseState
                + ",\"purchaseToken\":\"token-301\",\"obfuscatedProfileId\":\"" + orderId + "\",\"acknowledged\":false}", "");
        // Calls the singleton's listener the way Play would after a purchase, with response code
        // OK.
        BillingClientLifecycle.getInstance(RuntimeEnvironment.getApplication())
                .onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
    }

    @Test
    public void playPurchaseIsRecordedAndTheIssueOpens() throws Exception {
        SpecialIssueActivity screen = buyThroughPlay();
        // The order was created for user 103 before the launch failed, which is why its status
        // starts with failed.
        assertEquals("103", api.order("EVX1001").get("userId"));
        assertTrue(api.order("EVX1001").get("status").startsWith("failed"));

        // State 0 completes the purchase: the purchase is recorded and the success dialog shows.
        playAnswers(0, "EVX1001");
        AppRun.waitUntil(() -> dialog(screen, "Purchase Success") != null && dialog(screen, "Purchase Success").getView() != null);
        assertEquals(Collections.singleton("301"), api.purchases("103", "20873"));

        // the system recreates the dialog, as on rotation: the same success view, and its buttons still reach the screen
        FragmentManager fragments = screen.getSupportFragmentManager();
        Fragment.SavedState state = fragments.saveFragmentInstanceState(dialog(screen, "Purchase Success"));
        dialog(screen, "Purchase Success").dismiss();
        // Created with the no-argument constructor, as the system does, so only the saved state
        // can tell it what to show.
        CustomAlertDialog recreated = new CustomAlertDialog();
        recreated.setInitialSavedState(state);
        recreated.show(fragments, "Purchase Success");
        AppRun.waitUntil(() -> recreated.getView() != null);
        View success = recreated.getView();
        // The title from the SkuDetails survives the rebuild.
        assertTrue(AppRun.text(success, R.id.txtMagName).contains("Energy Special"));
        success.findViewById(R.id.btnStartReading).performClick();
        AppRun.waitUntil(() -> readable(screen, 0));
    }

    @Test
    public void pendingPurchaseShowsProcessingAndIsNotYetBought() throws Exception {
        SpecialIssueActivity screen = buyThroughPlay();
        // With state 4, the order turns pending, a processing dialog with a countdown shows, and
        // nothing is recorded as bought.
        playAnswers(4, "EVX1001");
        AppRun.waitUntil(() -> "pending".equals(api.order("EVX1001").get("status")));
        AppRun.waitUntil(() -> dialog(screen, "Purchase Processing") != null && dialog(screen, "Purchase Processing").getView() != null);
        assertNotNull(dialog(screen, "Purchase Processing").getView().findViewById(R.id.countdownText));
        assertNull(dialog(screen, "Purchase Success"));
        assertTrue(api.purchases("103", "20873").isEmpty());

        // closed before its countdown ends, the dialog leaves the screen running
        dialog(screen, "Purchase Processing").dismiss();
        // Moves the clock past the countdown, so any callback it scheduled runs after the dialog
        // is gone.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(screen.isFinishing());
    }

    // Play's older flow: its result (request 10001) is recorded through the API, or reported as failed.
    @Test
    public void olderPlayResultIsRecordedOrReportedAsFailed() {
        // No Play details are added, so the row shows the API's price.
        SpecialIssueActivity screen = AppRun.launch();
        signIn(screen, "new@evrorex.com", "new12345");
        // Buy comes first, as in a real purchase, before Play's result arrives.
        click(screen, 0, R.id.special_issue_button);

        // Purchase data with state 4 is not counted as bought: a failure snackbar shows and
        // nothing is recorded.
        screen.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"" + SKU + "\",\"purchaseState\":4}"));
        AppRun.waitUntil(() -> screen.findViewById(R.id.snackbar_text) != null);
        assertEquals(screen.getString(R.string.is_purchased_failed), ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());
        assertTrue(api.purchases("103", "20873").isEmpty());

        // State 0 is recorded through the API, and the row turns to Read.
        screen.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"" + SKU + "\",\"purchaseState\":0}"));
        AppRun.waitUntil(() -> readable(screen, 0));
        assertEquals(Collections.singleton("301"), api.purchases("103", "20873"));
    }
}

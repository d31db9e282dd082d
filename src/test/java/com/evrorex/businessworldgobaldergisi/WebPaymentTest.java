/*
 * Tests the web payment path for a special issue when Play offers no price. A signed-in user taps
 * the issue's button, and the test builds the PaymentActivity the screen started from the captured
 * intent. It checks the gateway URL that activity's WebView loaded, then reports a success or
 * cancel page as started. The activity's result is handed back to the screen, so the screen reacts
 * as if the user had come back from the page. After a success the issue becomes readable and opens
 * with editionId 303; after a cancel nothing is recorded and the issue stays locked.
 */
package com.evrorex.businessworldgobaldergisi;

import android.content.Intent;
import android.webkit.WebView;

import com.evrorex.googleinapp.billing.EvrorexServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.evrorex.businessworldgobaldergisi.AppRun.readable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPaymentTest extends AppTestBase {

    private static final String GATEWAY = "https://payment.evrorex.com/";

    // With no Play price a signed-in buyer's issue 303 (a whole TRY 100.00) goes to the payment page; returns the page at the given URL.
    private PaymentActivity payAndReach(SpecialIssueActivity screen, String pageUrl) throws Exception {
        // The user_id=103 in the URL asserted below is the id this sign-in must produce.
        signIn(screen, "new@evrorex.com", "new12345");
        // Entry 2 is the one for issue 303: the URL below and the later tap both depend on that.
        click(screen, 2, R.id.special_issue_button);
        // Robolectric only records the started intent and launches nothing, so the test builds the
        // activity itself from this intent and later uses the same intent to match the result.
        Intent request = shadowOf(screen).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so its WebView has already
        // been asked to load the gateway page when it is read below.
        PaymentActivity page = Robolectric.buildActivity(PaymentActivity.class, request).setup().get();
        WebView webView = page.findViewById(R.id.payment_webview);
        // The shadow only records the URL passed to loadUrl; no page is fetched.
        String url = shadowOf(webView).getLastLoadedUrl();
        // The query carries the USD price 2.9 alongside the local TRY price 100.0, with duration
        // left empty and is_newstand=1.
        assertEquals(GATEWAY + "android/index.php?user_id=103&mag_id=20873&issue_id=303&duration=&price=2.9&is_newstand=1"
                + "&currency=USD&cc_code=TR&local_cur=TRY&local_price=100.0", url);
        // Only a success page records a payment first; on cancel nothing is sent, so no purchase
        // exists afterwards.
        if (pageUrl.contains("success")) {
            // the gateway takes the payment: its recording step is the stand-in's
            try (InputStream answer = new URL(url.replace(GATEWAY, EvrorexServices.BASE_URL)).openStream()) {
                assertEquals("success", new String(answer.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // WebView does not navigate under Robolectric, so the page change is simulated by calling
        // the client's onPageStarted with the page URL; the activity must finish on it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, GATEWAY + pageUrl, null);
        assertTrue(page.isFinishing());
        // Delivers the finished activity's result code and intent to the screen as the answer to
        // the original request.
        shadowOf(screen).receiveResult(request, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        return page;
    }

    @Test
    public void paidPageSyncsTheIssueWhichThenOpens() throws Exception {
        SpecialIssueActivity screen = AppRun.launch();
        PaymentActivity page = payAndReach(screen, "android/success.php");
        assertEquals(SpecialIssueActivity.SINGLE_ISSUE_PAYMENT_RESULT_CODE, shadowOf(page).getResultCode());
        // The sync that follows the result is awaited, not assumed done when receiveResult
        // returns.
        AppRun.waitUntil(() -> readable(screen, 2));
        click(screen, 2, R.id.special_issue_button);
        // Once the issue is readable, the same tap starts an activity for edition 303 instead of
        // the payment page.
        assertEquals("303", shadowOf(screen).getNextStartedActivity().getStringExtra("editionId"));
    }

    @Test
    public void cancelledPageReturnsWithoutPurchase() throws Exception {
        SpecialIssueActivity screen = AppRun.launch();
        payAndReach(screen, "android/cancel.php");
        // A cancelled page must leave no issue of magazine 20873 recorded for user 103.
        assertTrue(api.purchases("103", "20873").isEmpty());
        assertFalse(readable(screen, 2));
    }
}

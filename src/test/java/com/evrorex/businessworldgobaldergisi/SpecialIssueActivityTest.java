/*
 * Tests the special-issues screen end to end in Robolectric. It covers the issue list with its
 * prices; the description dialog and how it measures when height is limited; the path from Buy
 * while signed out, through registration and sign-in, to reading owned issues; the login form's
 * refusals and how a new user is stored; and the back arrow. Most tests start from AppRun.launch,
 * with a fresh API started for each test by AppTestBase.
 */
package com.evrorex.businessworldgobaldergisi;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dci.evrorex.pdf.PDFActivity;
import com.newstand.db.DbHelper;
import com.newstand.loginnew.LoginNewActivity;
import com.newstand.utils.SharedPreferenceUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.evrorex.businessworldgobaldergisi.AppRun.readable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpecialIssueActivityTest extends AppTestBase {

    @Test
    public void listsTheSpecialIssuesWithLocalPrices() {
        SpecialIssueActivity screen = AppRun.launch();
        // With no Play details, these prices are what the rows show, in list order.
        String[][] expected = {{"Energy Special", "TRY 172.41"}, {"Banking Special", "TRY 224.14"}, {"Technology Special", "TRY 100.00"}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], AppRun.text(AppRun.item(screen, i), R.id.special_issue_name));
            assertEquals(expected[i][1], AppRun.text(AppRun.item(screen, i), R.id.special_issue_price));
            // While signed out, no row offers Read.
            assertFalse(readable(screen, i));
        }
    }

    @Test
    public void descriptionOpensWithTheIssueNameAndText() {
        SpecialIssueActivity screen = AppRun.launch();
        // The description view of the second row, Banking Special.
        click(screen, 1, R.id.special_issue_desc);
        Dialog description = ShadowDialog.getLatestDialog();
        assertTrue(description.isShowing());
        String text = ((TextView) description.findViewById(R.id.mag_description_value)).getText().toString();
        assertTrue(text, text.startsWith("Banking Special") && text.contains("Banks, fintech and the year in finance."));

        // offered less height than the text needs, the description scrolls within it
        View scroll = description.findViewById(R.id.mag_description_scroll_view);
        // Width is exactly 300 and height at most 20; the measured height must stay at 20 even
        // though the text is taller.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.AT_MOST));
        assertEquals(20, scroll.getMeasuredHeight());
    }

    @Test
    public void signedOutBuyLeadsToSignInAndBackToTheUsersIssues() {
        SpecialIssueActivity screen = AppRun.launch();
        click(screen, 0, R.id.special_issue_button);
        // Buy while signed out starts the login for a result, in registration mode.
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginNewActivity.class.getName(), login.intent.getComponent().getClassName());
        assertTrue(login.intent.getBooleanExtra("isRegister", false));

        // Registering an address that already exists fails with the API's message, and the form
        // stays open.
        LoginNewActivity register = submitLogin(login.intent, "reader@evrorex.com", "reader123");
        AppRun.waitUntil(() -> AppRun.text(register.getWindow().getDecorView(), R.id.login_error).length() > 0);
        assertEquals("This email is already registered", AppRun.text(register.getWindow().getDecorView(), R.id.login_error));
        assertFalse(register.isFinishing());

        // The same details in sign-in mode succeed, and the form finishes with LOGIN_RESULT_CODE.
        LoginNewActivity signIn = submitLogin(new Intent(login.intent).putExtra("isRegister", false), "reader@evrorex.com", "reader123");
        AppRun.waitUntil(signIn::isFinishing);
        assertEquals(SpecialIssueActivity.LOGIN_RESULT_CODE, shadowOf(signIn).getResultCode());
        // receiveResult returns the result through the request the screen itself started, unlike
        // signIn, which calls onActivityResult directly.
        shadowOf(screen).receiveResult(login.intent, shadowOf(signIn).getResultCode(), null);

        // the reader's subscription runs through 2025: it covers issues 301 and 302, not 303
        AppRun.waitUntil(() -> readable(screen, 0) && readable(screen, 1));
        assertFalse(readable(screen, 2));
        click(screen, 1, R.id.special_issue_button);
        // Read on an owned issue starts PDFActivity with the edition id.
        Intent reader = shadowOf(screen).getNextStartedActivity();
        assertEquals("302", reader.getStringExtra("editionId"));
        PDFActivity pdf = Robolectric.buildActivity(PDFActivity.class, reader).setup().get();
        TextView page = (TextView) ((ViewGroup) pdf.findViewById(android.R.id.content)).getChildAt(0);
        // With no page extra, the reader shows page 1.
        assertEquals("Business World Global Dergisi\nEdition 302\nPage 1", page.getText().toString());

        // the app opened again, still signed in: the reader's issues show Read without a new sign-in
        SpecialIssueActivity reopened = AppRun.launch();
        AppRun.waitUntil(() -> readable(reopened, 0) && readable(reopened, 1));
        assertFalse(readable(reopened, 2));
    }

    @Test
    public void signInFormRefusesEmptyOrWrongAndStoresANewUser() {
        // An explicit intent by class name with no extras; each use copies it and sets isRegister.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.evrorex.businessworldgobaldergisi", LoginNewActivity.class.getName());
        LoginNewActivity empty = submitLogin(new Intent(intent).putExtra("isRegister", false), "reader@evrorex.com", "");
        // An empty password is refused by the form itself, with no wait for the API.
        assertEquals(empty.getString(R.string.login_empty), AppRun.text(empty.getWindow().getDecorView(), R.id.login_error));

        LoginNewActivity wrong = submitLogin(new Intent(intent).putExtra("isRegister", false), "reader@evrorex.com", "wrong");
        AppRun.waitUntil(() -> AppRun.text(wrong.getWindow().getDecorView(), R.id.login_error).length() > 0);
        assertEquals("Wrong email or password", AppRun.text(wrong.getWindow().getDecorView(), R.id.login_error));

        // Registering a new address succeeds and the form finishes.
        LoginNewActivity registered = submitLogin(new Intent(intent).putExtra("isRegister", true), "second@evrorex.com", "second123");
        AppRun.waitUntil(registered::isFinishing);
        DbHelper dbHelper = new DbHelper(registered);
        // open() must come before the reads; the new user must be stored as id 104 with that
        // email, and preferences must hold a non-empty auth_token.
        dbHelper.open();
        assertEquals("104", dbHelper.getUserDetails().getUserID());
        assertEquals("second@evrorex.com", dbHelper.getUserDetails().getUsrEmail());
        assertFalse(SharedPreferenceUtility.getInstance(registered).getString("auth_token", "").isEmpty());
    }

    @Test
    public void backArrowClosesTheScreen() {
        SpecialIssueActivity screen = AppRun.launch();
        screen.findViewById(R.id.top_bar_back_arrow_button).performClick();
        assertTrue(screen.isFinishing());
    }
}

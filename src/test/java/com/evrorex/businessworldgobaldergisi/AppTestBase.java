/*
 * Shared JUnit base for the Robolectric tests. Before each test it starts the API on local port
 * 8780 and resets Play's static store to an empty Inventory; after each test it stops the API. The
 * helpers drive the screens: they click views inside list rows, fill in and submit the login form,
 * and find dialogs by their fragment tag.
 */
package com.evrorex.businessworldgobaldergisi;

import android.content.Intent;
import android.widget.EditText;

import com.evrorex.stub.EvrorexApiStub;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.Inventory;
import com.newstand.loginnew.LoginNewActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

// The API stand-in around each test, an unpaid Play, and the steps a user takes on the screens.
public abstract class AppTestBase {

    protected EvrorexApiStub api;

    @Before
    public void startApi() {
        api = EvrorexApiStub.start(8780);
        // playStore is static, so a fresh Inventory here stops SKU details added by one test from
        // reaching the next.
        IabHelper.playStore = new Inventory();
    }

    @After
    public void stopApi() {
        // JUnit runs this even when the test fails, so each test gets its own API.
        api.stop();
    }

    protected static void click(SpecialIssueActivity screen, int position, int viewId) {
        // The row must be laid out. item returns null for a position that has no view holder, and
        // this line then throws.
        AppRun.item(screen, position).findViewById(viewId).performClick();
    }

    protected static LoginNewActivity submitLogin(Intent intent, String email, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled in.
        LoginNewActivity login = Robolectric.buildActivity(LoginNewActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        // The click only sends the request. Callers then wait for isFinishing or for the error
        // text.
        login.findViewById(R.id.login_submit).performClick();
        return login;
    }

    // Signs the user in and hands the sign-in's result to the screen, as its own login request would.
    protected static void signIn(SpecialIssueActivity screen, String email, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginNewActivity.class).putExtra("isRegister", false);
        LoginNewActivity login = submitLogin(intent, email, password);
        // The login finishes itself once sign-in succeeds, so this waits for that before reading
        // the result code.
        AppRun.waitUntil(login::isFinishing);
        // The screen did not start this login, so its result is delivered by calling
        // onActivityResult directly, with the screen's own request code and null data.
        screen.onActivityResult(SpecialIssueActivity.LOGIN_REQUEST_CODE, shadowOf(login).getResultCode(), null);
    }

    protected static CustomAlertDialog dialog(SpecialIssueActivity screen, String tag) {
        // Returns null when no fragment has that tag. The cast throws if a fragment of another
        // type holds the tag.
        return (CustomAlertDialog) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }
}

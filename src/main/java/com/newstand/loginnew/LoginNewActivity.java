/*
 * Login and registration screen. On submit it checks that both fields are filled, posts them on a
 * background thread, and on success stores the user and the auth token. It then chains two syncs,
 * subscriptions first and then single-issue purchases, before returning LOGIN_RESULT_CODE to the
 * caller. Any failure shows a message in errorText and leaves the screen open.
 */
package com.newstand.loginnew;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.businessworldgobaldergisi.R;
import com.evrorex.businessworldgobaldergisi.SpecialIssueActivity;
import com.evrorex.googleinapp.billing.ApiServices;
import com.evrorex.googleinapp.billing.EvrorexServices;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.newstand.db.DbHelper;
import com.newstand.model.UserDetails;
import com.newstand.tasks.SyncUserData;
import com.newstand.utils.SharedPreferenceUtility;

// Signs a user in, or registers one (isRegister), then brings the user's purchases and subscriptions.
public class LoginNewActivity extends AppCompatActivity implements SyncUserData.ISyncUserPurchase {

    /**
     * The same magazine id that SplashActivity passes on.
     */
    private static final String MAGAZINE_ID = "20873";

    private DbHelper dbHelper;
    private EditText emailText;
    private EditText passwordText;
    private TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        dbHelper = new DbHelper(this);
        // Must run before any DbHelper call, including the insert done after a successful login.
        dbHelper.open();
        emailText = findViewById(R.id.login_email);
        passwordText = findViewById(R.id.login_password);
        errorText = findViewById(R.id.login_error);
        // Read once, so the screen stays in either login or register mode for its whole life.
        final boolean isRegister = getIntent().getBooleanExtra("isRegister", false);
        findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is not, so spaces in a password count.
                String email = emailText.getText().toString().trim();
                String password = passwordText.getText().toString();
                if (email.isEmpty() || password.isEmpty())
                    errorText.setText(R.string.login_empty);
                else
                    submit(isRegister, email, password);
            }
        });
    }

    private void submit(final boolean isRegister, String email, String password) {
        // Clears any earlier error before the new request.
        errorText.setText("");
        new AsyncTask<String, Void, JsonObject>() {
            @Override
            protected JsonObject doInBackground(String... params) {
                try {
                    ApiServices services = EvrorexServices.getNormalServices();
                    // execute blocks, which is acceptable here on the pool thread. Any exception,
                    // including a network failure, becomes a null result.
                    return (isRegister ? services.register(params[0], params[1]) : services.login(params[0], params[1])).execute().body();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JsonObject response) {
                // The activity may have finished while the request ran. In that case no UI is
                // touched.
                if (isFinishing())
                    return;
                // Null means an exception, or a non-2xx response, for which Retrofit's body() is
                // null.
                if (response == null) {
                    errorText.setText(R.string.payment_tryagain);
                } else if (!response.get("status").getAsBoolean()) {
                    errorText.setText(response.get("message").getAsString());
                } else {
                    String token = response.get("token").getAsString();
                    // Replaces any previous user and clears that user's stored purchases and
                    // subscriptions before the syncs refill them.
                    dbHelper.insertUserDetails(new Gson().fromJson(response.get("user"), UserDetails.class));
                    // Saved under "auth_token".
                    SharedPreferenceUtility.getInstance(LoginNewActivity.this).putString("auth_token", token);
                    // Syncs subscriptions first, with the token and true. On success it calls
                    // onSubscriptionSyncSuccess, which continues the chain.
                    new SyncUserData(LoginNewActivity.this, token, dbHelper, MAGAZINE_ID, true).starSyncingSubscriptions();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, email, password);
    }

    @Override
    public void onSubscriptionSyncSuccess() {
        // Runs only after the subscription sync succeeds. It starts the single-issue sync with a
        // null token and false.
        new SyncUserData(this, null, dbHelper, MAGAZINE_ID, false).starSyncingSingleIssue();
    }

    @Override
    public void onSingleIssueSyncSuccess() {
        // The caller checks for LOGIN_RESULT_CODE rather than RESULT_OK. Finishing also returns
        // the user to that screen.
        setResult(SpecialIssueActivity.LOGIN_RESULT_CODE);
        finish();
    }
}

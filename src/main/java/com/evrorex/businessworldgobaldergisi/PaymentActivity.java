/*
 * Shows a web payment page built from the launching intent's extras and turns the pages it reaches
 * into activity results. onCreate sets the layout, locks portrait when screen_type is "1" and
 * calls findViews, which configures the WebView and then calls init. init reads the extras, builds
 * the query URL and loads it. A WebViewClient checks each page start: a URL with "success" sets a
 * result by subscription type and finishes, "failure" sets a code and stays open, and "cancel"
 * sets a code and finishes; a WebChromeClient drives the progress bar.
 */
package com.evrorex.businessworldgobaldergisi;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

public class PaymentActivity extends AppCompatActivity {
    private WebView webView;
    private String magId;
    private String issueId;
    private String url;
    private String subscription;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        if (getResources().getString(R.string.screen_type).equals("1")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        findViews();
    }

    private void findViews() {
        progressBar = findViewById(R.id.payment_progress_bar);
        webView = findViewById(R.id.payment_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // The user agent is replaced by the fixed string "1" instead of the WebView default.
        webView.getSettings().setUserAgentString("1");
        webView.getSettings().setBuiltInZoomControls(true);

        // init must run after the WebView is bound here, since it attaches clients to it and loads
        // the page.
        init();
    }

    private void init() {
        String userId = getIntent().getStringExtra("userId");
        magId = getIntent().getStringExtra("magId");
        issueId = getIntent().getStringExtra("issueId");
        String subscDuration = getIntent().getStringExtra("subscDuration");
        String editionPrice = getIntent().getStringExtra("editionPrice");
        // editionPrice must hold a currency and an amount separated by whitespace, so "USD
        // 1,299.00" gives arr[0] "USD" and arr[1] "1299.00"; without whitespace, reading arr[1]
        // throws during onCreate.
        String[] arr = editionPrice.replace(",", "").split("\\s");
        subscription = getIntent().getStringExtra("subscription");

        String countryCode = getIntent().getStringExtra("countryCode");
        String localCurrency = getIntent().getStringExtra("local_cur");
        String localPrice = getIntent().getStringExtra("local_price");
        String reference = getIntent().getStringExtra("reference");
        String deviceName = getIntent().getStringExtra("deviceName");
        String deviceLanguage = getIntent().getStringExtra("deviceLanguage");


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The checks run in order, so a URL containing both "success" and "cancel" counts
                // as success. subscription must be non-null here.
                if (url.contains("success")) {
                    if (subscription.equals("0")) {
                        Intent intent = new Intent();
                        intent.putExtra("subscription", "" + subscription);
                        setResult(SpecialIssueActivity.SINGLE_ISSUE_PAYMENT_RESULT_CODE, intent);
                    } else if (subscription.equals("1")) {
                        Intent intent = new Intent();
                        intent.putExtra("subscription", "" + subscription);
                        // Subscription purchases return 273; any subscription value other than "0"
                        // or "1" finishes without setting a result.
                        setResult(273, intent);
                    }
                   finish();
                } else if (url.contains("failure")) {
                    // Failure records -101 but leaves the page open; the caller receives that code
                    // only when the activity later finishes.
                    setResult(-101);
                } else if (url.contains("cancel")) {
                    setResult(102);
                    finish();
                }
            }

            // These overrides defer to the WebViewClient defaults; on an SSL error the default
            // cancels the load.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Shows the bar again when a new load starts after the last one hid it at 100.
                if (newProgress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                    progressBar.setVisibility(ProgressBar.VISIBLE);
                }
                if (newProgress == 100) {
                    progressBar.setVisibility(ProgressBar.GONE);
                }
            }
        });
        // arr[1] is sent as the price and arr[0] as the currency; extras are appended without
        // encoding, and a null extra appears as the text null.
        url = "https://payment.evrorex.com/android/index.php?user_id=" + userId + "&mag_id=" + magId +
                "&issue_id=" + issueId + "&duration=" + subscDuration + "&price=" + arr[1] +
                "&is_newstand=1&currency=" + arr[0] + "&cc_code=" + countryCode +
                "&local_cur=" + localCurrency + "&local_price=" + localPrice;
        webView.loadUrl(url);
    }

}

/*
 * Shows a magazine's special issues in a grid, fills in their prices and the user's existing
 * purchases, and lets the user open an issue in the reader, read its description or buy it. The
 * magazine id comes from the launching intent, and the fetch, price and purchase results return
 * through the listener interfaces this activity implements. Buying goes one of two ways. With
 * Google payment, a server order is created first, then the Play Billing flow is launched for the
 * cached SKU details, and each outcome is reported back through HandleTransactionTask while the
 * order's status is recorded through hawkUtil. Otherwise PaymentActivity is started for result and
 * purchases are re-synced when it returns. The two billing paths share initPlaceOrderRequest,
 * initPlaceOrderResponse, skuDetailsMap and canRetryPayment, so a retry reuses the last order
 * instead of creating a new one.
 */
package com.evrorex.businessworldgobaldergisi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.bumptech.glide.RequestManager;
import com.dci.evrorex.hawk.HawkUtil;
import com.dci.evrorex.pdf.PDFActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.googleinappbilling.util.IabHelper;
import com.googleinappbilling.util.IabResult;
import com.googleinappbilling.util.Inventory;
import com.googleinappbilling.util.Purchase;
import com.evrorex.googleinapp.billing.BillingClientLifecycle;
import com.evrorex.googleinapp.billing.BillingClientSetup;
import com.evrorex.googleinapp.billing.BillingInterfaces;
import com.evrorex.googleinapp.billing.QueryPurchaseResult;
import com.evrorex.googleinapp.billing.SkuDetailsFetch;
import com.evrorex.googleinapp.billing.SkuDetailsListInterface;
import com.evrorex.googleinapp.billing.models.Flag;
import com.evrorex.googleinapp.billing.models.HandleTransaction;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderRequest;
import com.evrorex.googleinapp.billing.models.InitPlaceOrderResponseNew;
import com.evrorex.googleinapp.billing.tasks.HandleTransactionTask;
import com.evrorex.googleinapp.billing.tasks.InitPlaceOrderTask;
import com.newstand.adapternew.HomeSpecialIssuesAdapter;
import com.newstand.db.DbHelper;
import com.newstand.loginnew.LoginNewActivity;
import com.newstand.model.ForexPrice;
import com.newstand.model.GetPriceFromIdentifier;
import com.newstand.model.IssueDetailsHolder;
import com.newstand.model.Issues;
import com.newstand.model.PurchaseData;
import com.newstand.model.PurchaseNotifyModel;
import com.newstand.model.SingleIssuePrice;
import com.newstand.model.UserDetails;
import com.newstand.tasks.GetMagazineSpecialIssuesTask;
import com.newstand.tasks.GetPriceFromIdentifierTask;
import com.newstand.tasks.GetSubscriptionList;
import com.newstand.tasks.InsertSingleIssuePurchaseTask;
import com.newstand.tasks.SyncUserData;
import com.newstand.utils.FireBaseLogEvent;
import com.newstand.utils.FlurryLogEvent;
import com.newstand.utils.SharedPreferenceUtility;
import com.newstand.utils.Utility;
import com.newstand.views.AdjustSizeScroll;
import com.newstand.views.MProgress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for every background task it starts and for CustomAlertDialog, so each
 * result arrives as a callback on this instance and runs on the UI thread.
 */
public class SpecialIssueActivity extends AppCompatActivity implements GetMagazineSpecialIssuesTask.IGetMagazineSpecialIssueTask,
                                                                        GetPriceFromIdentifierTask.IPriceFromIdentifier,
                                                                        InsertSingleIssuePurchaseTask.ISingleIssueInserted,
                                                                        SyncUserData.ISyncUserPurchase,View.OnClickListener,
                                                                        SkuDetailsListInterface,BillingInterfaces,
                                                                        InitPlaceOrderTask.InitPlaceOrderInterface,
                                                                        HandleTransactionTask.HandleTransactionInterface,
                                                                        CustomAlertDialog.ISyncPurchase{

    /**
     * Request code for the login screen. onActivityResult refreshes purchases only when login
     * returns LOGIN_RESULT_CODE for this request.
     */
    public static final int LOGIN_REQUEST_CODE = 200;
    public static final int LOGIN_RESULT_CODE = 201;

    /**
     * Request code for PaymentActivity. A return with SINGLE_ISSUE_PAYMENT_RESULT_CODE starts a
     * server sync of single-issue purchases.
     */
    public static final int SINGLE_ISSUE_PAYMENT_REQUEST_CODE = 270;
    public static final int SINGLE_ISSUE_PAYMENT_RESULT_CODE = 271;

    private RecyclerView mSpecialIssueRecycler;
    private MProgress mProgress;
    private RequestManager glide;
    private HomeSpecialIssuesAdapter mSpecialIssueAdapter;

    private String magazineId;
    private DbHelper dbHelper;

    /**
     * Billing helper created in initGoogleInApp and set to null in onDestroy, so every use is
     * guarded by a null check. Its presence also decides whether the Google payment path is taken.
     */
    private IabHelper mHelper;
    private final int GOOGLE_REQUEST_CODE = 10001;
    /**
     * Equal to RESULT_OK, so the Google branch of onActivityResult only runs on a successful
     * return from the purchase screen.
     */
    private final int GOOGLE_RESULT_CODE = RESULT_OK;
    /**
     * Set when a payment starts and read later by checkGoogleInAppPurchase to tie the returned
     * purchase data to that edition.
     */
    private String purchaseIssueId;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;

    /**
     * Local price and currency captured at payment start. onHandleTransactionCompleted parses
     * andLocalPrice as a double for the analytics event.
     */
    private String andLocalPrice;
    private String andLocalCurrency;
    private String mEditionName;
    /**
     * Exchange data taken from the special-issue response. The non-Google path multiplies the
     * local price by its rate to get the amount shown in USD.
     */
    private ForexPrice forex;

    private BillingClientLifecycle billingClientLifecycle;
    /**
     * Replaced as a whole by skuDetailsList. startBillingFlow looks up the order's SKU here and
     * gives up on the order if it is absent.
     */
    private Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Kept only after startBillingFlow finds the SKU, so retryPayment and
     * callPurchaseFailureDialog refer to the last launched order.
     */
    private InitPlaceOrderRequest initPlaceOrderRequest;
    private InitPlaceOrderResponseNew initPlaceOrderResponse;

    /**
     * Set when a purchase starts; flurryPurchaseCancelled logs nothing unless this is true.
     */
    private boolean isFlurryPaymentStarted = false;
    private boolean paymentStarted = false;
    /**
     * Starts true and is cleared after any purchase failure, so only the first failure keeps the
     * order and offers the billing result back to the error dialog.
     */
    private boolean canRetryPayment = true;
    private HawkUtil hawkUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_issue);
        // init must run first: it opens the database, builds the grid and starts the special-issue
        // fetch that later needs the billing helpers created next.
        init();
        initGoogleInApp();
        initInApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the IAB helper and nulls it, so a result delivered after this falls through to
        // the superclass in onActivityResult.
        disposeBillingHelper();
        glide = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // If the IAB helper consumes the result itself, the superclass is not called; the
        // request-code checks below still run either way.
        if(mHelper == null){
            super.onActivityResult(requestCode,resultCode,data);
        }else if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode,resultCode,data);
        }

        if(resultCode != RESULT_CANCELED){
            if(requestCode == LOGIN_REQUEST_CODE && resultCode == LOGIN_RESULT_CODE){
                displayProgress();
                // After login, reloads the user's purchases for this magazine so the grid can
                // switch bought issues to readable.
                new GetUserPurchases(this, dbHelper).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,magazineId);
                setResult(257);
            }


            else if (requestCode == SINGLE_ISSUE_PAYMENT_REQUEST_CODE && resultCode == SINGLE_ISSUE_PAYMENT_RESULT_CODE){
                displayProgress();
                // After PaymentActivity succeeds, pulls single-issue purchases from the server;
                // onSingleIssueSyncSuccess then reloads them from the database.
                new SyncUserData(this, null, dbHelper, magazineId, false).starSyncingSingleIssue();
                setResult(257);
            }

            else if(GOOGLE_REQUEST_CODE == requestCode && GOOGLE_RESULT_CODE == resultCode) {
                displayProgress();
                // Hands the purchase data from the returned intent to the server insert task; the
                // progress shown here is closed in onSingleIssueInserted or
                // onSingleIssueInsertionFailed.
                checkGoogleInAppPurchase(data);
                setResult(257);
            }else if (requestCode == GOOGLE_REQUEST_CODE && resultCode == RESULT_CANCELED){
                flurryPurchaseCancelled(getResources().getString(R.string.flurry_record_user_cancelled),"");
            }
        }


    }

    private void init(){
        // Every query in this activity is scoped to this magazine id from the launching intent.
        magazineId = getIntent().getStringExtra("magazineId");

        dbHelper = new DbHelper(this);
        // The helper is opened once here and shared with GetUserPurchases and the sync tasks.
        dbHelper.open();
        hawkUtil = new HawkUtil(this);

        AppCompatImageButton backButton = findViewById(R.id.top_bar_back_arrow_button);
        backButton.setOnClickListener(this);

        mProgress = findViewById(R.id.special_issue_activity_progress_wheel);
        mSpecialIssueRecycler = findViewById(R.id.activity_special_issue_recycler);
        mSpecialIssueRecycler.setHasFixedSize(true);

        // Column count depends on the screen_type resource and orientation. For "1" it is 2
        // columns. For "2" it is 3 in portrait and 4 otherwise. For "3" it is 4 in portrait and 6
        // otherwise. For example, type "3" in landscape gives a 6-column grid with 15 px padding.
        if(getResources().getString(R.string.screen_type).equals("1")) {
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, 2);
            mSpecialIssueRecycler.setLayoutManager(mLayoutManager);
            mSpecialIssueRecycler.setPadding(5,5,5,0);
        } else if(getResources().getString(R.string.screen_type).equalsIgnoreCase("2")) {
            int numberOfColumns = 4;
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                numberOfColumns = 3;
            }
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, numberOfColumns);
            mSpecialIssueRecycler.setLayoutManager(mLayoutManager);
            mSpecialIssueRecycler.setPadding(10,10,10,0);
        } else if(getResources().getString(R.string.screen_type).equalsIgnoreCase("3")) {
            int numberOfColumns = 4;
            if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                numberOfColumns = 6;
            }
            GridLayoutManager mLayoutManager = new GridLayoutManager(this, numberOfColumns);
            mSpecialIssueRecycler.setLayoutManager(mLayoutManager);
            mSpecialIssueRecycler.setPadding(15,15,15,0);
        }

        // Dims the grid and shows the wheel until onSpecialIssueCompleted closes it.
        displayProgress();

        // The task reports back through onSpecialIssueCompleted or onSpecialIssueFailed on this
        // activity.
        new GetMagazineSpecialIssuesTask(this,magazineId);
    }

    private void displayProgress(){
        // Fades the list to 30% opacity and the wheel in over the platform's long animation time.
        // The wheel is only made VISIBLE once its fade-in ends.
        mSpecialIssueRecycler.animate().alpha(0.3f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);
        mProgress.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void closeProgress(){
        // Skipped while finishing, so no animation is started on a closing screen. Otherwise it
        // reverses displayProgress and sets the wheel to GONE when its fade-out ends.
        if(!isFinishing()) {
            if (mSpecialIssueRecycler != null)
                mSpecialIssueRecycler.animate().alpha(1.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(null);

            if (mProgress != null) {
                mProgress.animate().alpha(0.0f).setDuration(getResources().getInteger(android.R.integer.config_longAnimTime)).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mProgress.setVisibility(View.GONE);
                    }
                });
            }
        }
    }


    /**
     * Builds a PurchaseData from the INAPP_PURCHASE_DATA extra plus the issue id, price, currency
     * and edition name stored when the payment began. The insert task answers through
     * onSingleIssueInserted.
     */
    private void checkGoogleInAppPurchase(Intent data) {

        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        UserDetails userDetails = dbHelper.getUserDetails();

        PurchaseData purchaseModel = new PurchaseData();
        purchaseModel.setIssueId(purchaseIssueId);
        purchaseModel.setUserId(userDetails.getUserID());
        purchaseModel.setPurchaseData(purchaseData);
        purchaseModel.setAndLocalPrice(andLocalPrice);
        purchaseModel.setAndLocalCurrency(andLocalCurrency);
        purchaseModel.setEditionName(mEditionName);

        flurryPaymentLog(getResources().getString(R.string.flurry_payment_type_single),purchaseData,getResources().getString(R.string.flurry_payment_mode_google));
        new InsertSingleIssuePurchaseTask(this,purchaseModel);
    }

    private void initGoogleInApp() {

        // When an inventory query succeeds and the user owns the fixed SKU, that purchase is
        // consumed with no completion listener. A failed query is only logged.
        IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                if (result.isFailure()) {
                    Log.e("Error","Failed to query inventory: " + result);
                    return;
                } else{
                    Purchase skuIDTest = inventory.getPurchase("com.evrorex.tier1");

                    if(skuIDTest != null){
                        mHelper.consumeAsync(skuIDTest, null);
                    }

                }
            }
        };

        // The helper is built with a key read from a string resource and set up asynchronously.
        mHelper = new IabHelper(this,getResources().getString(R.string.edit_text_name));

        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result)
                                       {
                                           result.isSuccess();
                                       }
                                   });

        // Each successful IAB purchase is consumed straight away, so the same product can be
        // bought again.
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result,
                                              Purchase purchase) {
                if (!result.isFailure() && purchase != null) {
                    mHelper.consumeAsync(purchase, null);
                }

            }
        };
    }

    private void initInApp(){
        // The billing client lifecycle comes from an application-scoped getInstance, so its client
        // is not tied to this activity.
        billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());
        billingClientLifecycle.createBillingClient(new BillingClientSetup() {
            @Override
            public void onSetupCompleted() {
                // nothing to do
            }
        });

    }

    private void disposeBillingHelper() {
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    @Override
    public void onSpecialIssueCompleted(IssueDetailsHolder issueDetailsHolder) {
        // All work is skipped if the activity is finishing. Otherwise the adapter is built, the
        // purchase lookup is started, and a price lookup covers every special issue.
        if(!isFinishing()) {
            closeProgress();
            mSpecialIssueAdapter = new HomeSpecialIssuesAdapter(this, issueDetailsHolder);
            mSpecialIssueRecycler.setAdapter(mSpecialIssueAdapter);
            new GetUserPurchases(this, dbHelper).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);

            forex = issueDetailsHolder.getForexPrice();

            GetPriceFromIdentifier identifier = new GetPriceFromIdentifier();
            identifier.setStartPosition(0);
            // The range is the whole list, from 0 to its size. onPriceCompleted passes the same
            // start and end back so the adapter updates exactly those items.
            identifier.setEndPosition(issueDetailsHolder.getSpecialIssueList().size());
            identifier.setSpecialIssue(true);
            identifier.setForexPrice(forex);
            identifier.setIssuesArrayList(issueDetailsHolder.getSpecialIssueList());
            new GetPriceFromIdentifierTask(this,mHelper,identifier);

            // Routes the adapter's taps to the reader, the payment start, or the description
            // dialog.
            mSpecialIssueAdapter.setiSpecialIssueAdapter(new HomeSpecialIssuesAdapter.ISpecialIssueAdapter() {
                @Override
                public void specialIssueReaderActivity(String editionId) {
                    startReaderActivity(editionId);
                }

                @Override
                public void specialIssueStartPurchase(boolean isPaymentThroughGoogle, Issues issue, String localPrice, String andLocalPrice, String andLocalCurrency) {
                    startSingleIssuePayment(isPaymentThroughGoogle, issue, localPrice, andLocalPrice, andLocalCurrency);
                }

                @Override
                public void specialIssueDesc(String editionName, String editionDesc) {
                    // Empty magazine title and description make showDescription render only the
                    // issue block.
                    showDescription("", "", editionName, editionDesc);
                }
            });
        }
    }

    @Override
    public void onSpecialIssueFailed() {
        if(!isFinishing()) {

        }
    }

    @Override
    public void onPriceCompleted(ArrayList<SingleIssuePrice> prices, boolean isSpecialIssue, int startIndex, int endIndex, String fragment) {
        if(!isFinishing()) {
            // The adapter may still be null if prices arrive before onSpecialIssueCompleted has
            // set it.
            if(mSpecialIssueAdapter != null)
                mSpecialIssueAdapter.updatePrice(prices,startIndex,endIndex);
        }
    }


    /**
     * Requires a logged-in user, meaning a user id that is non-null, non-empty and not "0"; anyone
     * else is sent to login in register mode. Google payment needs both the IAB helper and the
     * adapter's Google flag. Otherwise payment goes through PaymentActivity.
     */
    private void startSingleIssuePayment(boolean isPaymentThroughGoogle, Issues issueDetails,String price, String andLocPrice, String andCur) {

        if(!isFinishing()) {
            boolean paymentRequested = false;
            displayProgress();
            mEditionName = issueDetails.getEditionName();

            UserDetails userDetails = dbHelper.getUserDetails();
            if (userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {

                andLocalPrice = andLocPrice;
                andLocalCurrency = andCur;

                // Stores the payment mode in preferences, where the Flurry logging methods read it
                // back.
                SharedPreferenceUtility.getInstance(this).putString("purchase_type", getResources().getString(R.string.flurry_payment_mode_google));

                paymentRequested = true;
                purchaseIssueId = issueDetails.getEditionId();
                if (mHelper != null && isPaymentThroughGoogle) {
                    String priceIdentifier = issueDetails.getEditionPriceIdentifier();

                    // Requests SKU details for this identifier. They arrive through
                    // skuDetailsList, and startBillingFlow needs them once the server order is
                    // created.
                    getSingleIssueIdentifiers(issueDetails.getEditionPriceIdentifier());

                    String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                    InitPlaceOrderRequest initPlaceOrderRequest = new InitPlaceOrderRequest();
                    initPlaceOrderRequest.setDeviceId(androidId);
                    initPlaceOrderRequest.setSku(priceIdentifier);
                    initPlaceOrderRequest.setUserId(userDetails.getUserID());
                    initPlaceOrderRequest.setUserUniqueId(userDetails.getUuID());
                    initPlaceOrderRequest.setMagId(magazineId);
                    initPlaceOrderRequest.setIssueId(issueDetails.getEditionId());
                    initPlaceOrderRequest.setType("magazine_singleissue");
                    initPlaceOrderRequest.setApp("newsstand");
                    initPlaceOrderRequest.setDuration("");
                    initPlaceOrderRequest.setPackageName(getApplicationContext().getPackageName());
                    // Timestamp in whole seconds since the epoch.
                    initPlaceOrderRequest.setTimeStamp(String.valueOf(System.currentTimeMillis()/1000));
                    initPlaceOrderRequest.setCurrency(andCur);
                    initPlaceOrderRequest.setAmount(String.valueOf(andLocPrice));
                    initPlaceOrderRequest.setToken(SharedPreferenceUtility.getInstance(this).getString("auth_token",""));

                    InitPlaceOrderTask initPlaceOrderTask = new InitPlaceOrderTask();
                    initPlaceOrderTask.setContext(SpecialIssueActivity.this);
                    // The server order is created first. Its reply reaches
                    // onInitPlaceOrderCompleted or onInitPlaceOrderFailed, and only the completed
                    // path launches Play Billing.
                    initPlaceOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,initPlaceOrderRequest);

                } else {
                    SharedPreferenceUtility.getInstance(this).putString("purchase_type", getResources().getString(R.string.flurry_payment_mode_braintree));
                    // The product is computed in float precision, then rounded to two decimals
                    // through Math.round. For example, price "7" and rate "0.3" give about
                    // 2.1000001, which becomes 210 and then 2.1.
                    double amount = Float.parseFloat(andLocPrice) * Float.parseFloat(forex.getForexDcr());
                    amount = Math.round(amount * 100);
                    amount = amount / 100;

                    String editionPrice = String.valueOf(amount);

                    // The amount goes out as "USD" plus the converted price, alongside the
                    // original local price and currency. PaymentActivity is started for result,
                    // and that result is handled in onActivityResult.
                    Intent intent = new Intent(SpecialIssueActivity.this, PaymentActivity.class);
                    intent.putExtra("userId", userDetails.getUserID());
                    intent.putExtra("magId", magazineId + "");
                    intent.putExtra("issueId", issueDetails.getEditionId() + "");
                    intent.putExtra("subscDuration", "");
                    intent.putExtra("editionPrice", "USD" + " " + editionPrice);
                    intent.putExtra("subscription", "0");
                    intent.putExtra("itemId", "1");
                    intent.putExtra("isNewstand", "1");
                    intent.putExtra("priceIdentifier", "");
                    intent.putExtra("countryCode", userDetails.getCountry_Code() + "");
                    intent.putExtra("local_cur", forex.getCurrencyCodes() + "");
                    intent.putExtra("local_price", andLocPrice + "");
                    startActivityForResult(intent, SINGLE_ISSUE_PAYMENT_REQUEST_CODE);
                }
            }
            else {
                goToLoginActivity(true);
            }

            // The start event is logged only when a payment was actually requested, not when the
            // user was redirected to login.
            if(paymentRequested)
                flurryPurchaseStarted();

        }
    }

    private void flurryPaymentLog(String paymentType,String paymentReceipt,String paymentMode){
        new FlurryLogEvent(this).flurryPaymentGoogleInapp("SpecialIssueActivity",paymentType,paymentReceipt,paymentMode);
    }

    /**
     * Sets the flag that allows later cancellation logging. Logging errors are printed and ignored
     * so they cannot interrupt the purchase.
     */
    private void flurryPurchaseStarted() {
        isFlurryPaymentStarted = true;
        String paymentType = SharedPreferenceUtility.getInstance(this).getString("purchase_type","");
        try {
            new FlurryLogEvent(this).flurryPurchasingItem("SpecialIssueActivity",paymentType);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void flurryPurchaseSuccess(String purchaseData){
        String paymentType = SharedPreferenceUtility.getInstance(this).getString("purchase_type","");
        try {
            new FlurryLogEvent(this).flurryPurchasingSuccesfull("SpecialIssueActivity",paymentType,purchaseData);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Logs a failure with the current user id, but only after a purchase start was logged in this
     * activity instance.
     */
    private void flurryPurchaseCancelled(String reason,String purchaseData){
        if(isFlurryPaymentStarted) {
            String userId = dbHelper.getUserDetails().getUserID();
            String paymentType = SharedPreferenceUtility.getInstance(this).getString("purchase_type","");
            try {
                new FlurryLogEvent(this).flurryPurchasingFailed("SpecialIssueActivity",paymentType,reason,userId,purchaseData);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Started for result so a successful login returns to onActivityResult and refreshes
     * purchases.
     */
    private void goToLoginActivity(boolean isRegister) {
        Intent loginActivity = new Intent(this,LoginNewActivity.class);
        loginActivity.putExtra("isRegister",isRegister);
        startActivityForResult(loginActivity,LOGIN_REQUEST_CODE);
    }


    private void startReaderActivity(String editionId) {
        if(!isFinishing())
            startActivity(getReaderIntent(magazineId, editionId, getResources().getString(R.string.app_name), ""));
    }

    /**
     * Bookmark extras are added only for a non-empty page; startReaderActivity passes "", so the
     * reader opens without one. CLEAR_TOP reuses an existing reader activity already in the task.
     */
    private Intent getReaderIntent(String magazineId, String editionId, String magazineName, String page) {
        Intent magazineIntent = new Intent(this, PDFActivity.class);
        magazineIntent.putExtra("magazineName",magazineName);
        magazineIntent.putExtra("magazineId", magazineId);
        magazineIntent.putExtra("editionId", editionId+"");
        if(page!=null && !page.isEmpty()){
            magazineIntent.putExtra("user_selected", "bookmark");
            magazineIntent.putExtra("page", page);
        }
        magazineIntent.setAction(Intent.ACTION_VIEW);
        magazineIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return magazineIntent;
    }

    /**
     * Shows a title-less dialog with a transparent background. Its scroll area is capped at 75% of
     * screen height, so 1920 px gives a 1440 px maximum. The text is built as HTML.
     */
    private void showDescription(String magazine_title, String magDescription, String issueTitle, String issueDescription) {
        if(!isFinishing()) {
            final Dialog mIssueDescriptionDialog = new Dialog(this);
            mIssueDescriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mIssueDescriptionDialog.setCanceledOnTouchOutside(true);
            mIssueDescriptionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mIssueDescriptionDialog.setContentView(R.layout.issue_description);

            int screenHeight = getResources().getDisplayMetrics().heightPixels;

            AdjustSizeScroll view_desc_scroll_view = mIssueDescriptionDialog.findViewById(R.id.mag_description_scroll_view);
            view_desc_scroll_view.setVerticalScrollBarEnabled(false);
            view_desc_scroll_view.setHorizontalScrollBarEnabled(false);
            view_desc_scroll_view.setMaxHeight((int) (screenHeight * 0.75));
            TextView textView = mIssueDescriptionDialog.findViewById(R.id.mag_description_value);
            view_desc_scroll_view.scrollTo(0, 0);
            String details = "";

            // The magazine block is added only when a magazine title is given, and the issue block
            // only when the issue description is non-empty; with both empty the dialog shows no
            // text.
            if (!magazine_title.equalsIgnoreCase("")) {
                details += "<b>" + magazine_title + "</b> <br /> <br />";
                details += magDescription + "<br /> <br />";
            }

            if (!issueDescription.equalsIgnoreCase(""))
                details += "<b>" + issueTitle + "</b> <br /> <br />" + issueDescription;

            textView.setText(Html.fromHtml(details));
            LinearLayout btn = mIssueDescriptionDialog.findViewById(R.id.dummyBtnLayout);
            // The dummy layout acts as a close button that dismisses the dialog.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIssueDescriptionDialog.dismiss();
                }
            });

            mIssueDescriptionDialog.show();
        }
    }

    private void finishActivity(){
        finish();
    }


    /**
     * Loads purchase state off the UI thread. The weak reference lets a finished activity be
     * collected while the task runs.
     */
    private static class GetUserPurchases extends AsyncTask<String , Void, PurchaseNotifyModel>{

        private WeakReference<SpecialIssueActivity> activityRef;
        private DbHelper dbHelper;

        public GetUserPurchases(SpecialIssueActivity mainActivity, DbHelper dbHelper) {
            activityRef = new WeakReference<>(mainActivity);
            this.dbHelper = dbHelper;
        }

        @Override
        protected PurchaseNotifyModel doInBackground(String... strings) {

            UserDetails userDetails = dbHelper.getUserDetails();
            // Returns null when no user is logged in, and that null is still passed to the adapter
            // through notifyPurchases.
            if(userDetails != null && userDetails.getUserID() != null && !userDetails.getUserID().isEmpty() && !userDetails.getUserID().equals("0")) {

                // strings[0] is the magazine id passed to executeOnExecutor.
                ArrayList<String> singleIssueList = dbHelper.getPurchasedIssue(strings[0]);

                // Subscribed issues are derived from this magazine's stored issues together with
                // the user's subscriptions.
                ArrayList<String> subscribedList = new GetSubscriptionList().getSubscribedList(dbHelper, dbHelper.getMagazineIssue(strings[0], "0", ""), strings[0]);

                PurchaseNotifyModel notifyModel = new PurchaseNotifyModel();
                notifyModel.setSingleIssuePurchase(singleIssueList);
                notifyModel.setSubscribedIssueList(subscribedList);
                notifyModel.setUserDetails(userDetails);
                return notifyModel;
            }else
                return null;
        }

        @Override
        protected void onPostExecute(PurchaseNotifyModel purchaseNotifyModel) {
            super.onPostExecute(purchaseNotifyModel);
            // The result is delivered only if the activity is still referenced.
            if(activityRef != null && activityRef.get() != null) {
                activityRef.get().notifyPurchases(purchaseNotifyModel);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener; it finishes the activity.
        switch (v.getId()){
            case R.id.top_bar_back_arrow_button:
                finishActivity();
                break;

        }
    }

    private void notifyPurchases(PurchaseNotifyModel notifyModel){
        // Ends the progress started before the purchase lookup or sync, then lets the adapter mark
        // owned issues.
        closeProgress();
        if(mSpecialIssueAdapter != null)
            mSpecialIssueAdapter.notifyUserPurchase(notifyModel);
    }

    @Override
    public void skuDetails(SkuDetails skuDetails) {

    }

    /**
     * The product map is preferred. The subscription map is used only when products are null, and
     * when both are null the previous map stays.
     */
    @Override
    public void skuDetailsList(Map<String, SkuDetails> productDetails, Map<String, SkuDetails> subscriptionDetails) {
        if(productDetails != null){
            skuDetailsMap = productDetails;
        }else if(subscriptionDetails != null){
            skuDetailsMap = subscriptionDetails;
        }
    }

    @Override
    public void onInitPlaceOrderCompleted(InitPlaceOrderRequest initPlaceOrderRequest, InitPlaceOrderResponseNew initPlaceOrderResponse) {
        // The billing flow starts only when the server status equals "True", ignoring case, and
        // the order id is then recorded.
        if(initPlaceOrderResponse.getStatus().equalsIgnoreCase("True")){
            startBillingFlow(initPlaceOrderRequest,initPlaceOrderResponse);
            hawkUtil.insertOrder(initPlaceOrderResponse.getOrderId());
        }
    }

    /**
     * Launches Play Billing only if the SKU from the request has cached details. In every other
     * case, including an exception, the progress is closed and the order is deleted from the local
     * record.
     */
    private void startBillingFlow(InitPlaceOrderRequest initPlaceOrderRequest, InitPlaceOrderResponseNew initPlaceOrderResponse){
        try {
            if (skuDetailsMap != null && skuDetailsMap.size() > 0) {
                SkuDetails skuDetails = skuDetailsMap.get(initPlaceOrderRequest.getSku());
                if (skuDetails != null) {
                    SharedPreferenceUtility.getInstance(this).putString("order_sku_details", skuDetails.toString());
                    this.initPlaceOrderRequest = initPlaceOrderRequest;
                    this.initPlaceOrderResponse = initPlaceOrderResponse;
                    Log.e("initPlaceOrderResponse",initPlaceOrderResponse.toString());

                    closeProgress();

                    // The progress is closed before the billing UI opens. The extra string joins
                    // device id, user id and unique id with "|", for example "abc|42|u1", and is
                    // sent with the server order id.
                    billingClientLifecycle.launchBillingFlow(this,
                            skuDetails,initPlaceOrderRequest.getDeviceId() + "|" + initPlaceOrderRequest.getUserId()+"|"+initPlaceOrderRequest.getUserUniqueId(),
                            initPlaceOrderResponse.getOrderId());

                    // Records the SKU details against the order after launch, so the local order
                    // record holds what was bought.
                    hawkUtil.insertOrderSku(initPlaceOrderResponse.getOrderId(),skuDetails);

                }else{
                    paymentStarted = false;
                    closeProgress();
                    hawkUtil.deleteOrder(initPlaceOrderResponse.getOrderId());
                }

            }else{
                paymentStarted = false;
                closeProgress();
                hawkUtil.deleteOrder(initPlaceOrderResponse.getOrderId());
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("Billing_Error",e.getMessage());
            paymentStarted = false;
            closeProgress();
            hawkUtil.deleteOrder(initPlaceOrderResponse.getOrderId());
        }
    }

    /**
     * Shows the init-failure dialog; no order exists yet, so nothing is recorded.
     */
    @Override
    public void onInitPlaceOrderFailed() {
        closeProgress();
        paymentStarted = false;
        new CustomAlertDialog(false,this)
                .show(getSupportFragmentManager(),"Purchase Init Failure");
    }

    @Override
    public void onPurchaseSuccess(com.android.billingclient.api.Purchase purchase) {
        // Records the purchase against its order with state 1 when PURCHASED and 2 otherwise, then
        // branches on the same check.
        if(purchase != null){
            try {
                displayProgress();
                SharedPreferenceUtility.getInstance(this).putString("purchase_success_json", purchase.toString());
                hawkUtil.insertOrderPurchase(purchase.getOrderId(),purchase,purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED ?
                        1 : 2);
                if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                    paymentStarted = false;

                    // Dismisses a processing dialog left from an earlier pending state before
                    // continuing.
                    CustomAlertDialog dialog = (CustomAlertDialog) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                        dialog.dismiss();
                    }
                    // Only with a working connection is the purchase sent to the server and the
                    // order marked 4. Otherwise a pending-acknowledgement dialog lets the user
                    // resend it later through onInternetConnected.
                    if (Utility.isOnline(this) && Utility.isActiveNetworkConnectedAndWorking(this)) {
                        String authToken = SharedPreferenceUtility.getInstance(this).getString("auth_token", "");
                        new HandleTransactionTask(this, purchase, authToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        hawkUtil.updateOrderStatus(purchase.getOrderId(), 4);
                    } else {
                        new CustomAlertDialog(false, this, true, purchase)
                                .show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                    }

                } else {

                    // For a purchase not yet PURCHASED, shows a processing dialog for it while
                    // still reporting it to the server.
                    paymentStarted = false;
                    closeProgress();
                    List<com.android.billingclient.api.Purchase> purchaseList = new ArrayList<>();
                    purchaseList.add(purchase);
                    CustomAlertDialog dialog = (CustomAlertDialog) getSupportFragmentManager().findFragmentByTag("Purchase Processing");
                    if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                        dialog.dismiss();
                    }
                    new CustomAlertDialog(null, purchaseList, false, this)
                            .show(getSupportFragmentManager(), "Purchase Processing");

                    String authToken = SharedPreferenceUtility.getInstance(this).getString("auth_token", "");
                    new HandleTransactionTask(this, purchase, authToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }catch (Exception e){
                paymentStarted = false;
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPurchaseFailure(final BillingResult billingResult, final List<com.android.billingclient.api.Purchase> purchases) {

        closeProgress();
        // Marks the order failed (3) before deciding whether to keep it.
        hawkUtil.updateOrderStatus(initPlaceOrderResponse.getOrderId(),3);

        // For ITEM_ALREADY_OWNED, existing purchases are queried first. Only the in-app result
        // sets canRetryPayment from whether that query returned OK, and only then is the dialog
        // shown, whenever the callback runs.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            // Query existing purchases before showing the error dialog
            billingClientLifecycle.queryPurchases(new QueryPurchaseResult() {
                @Override
                public void onQueryPurchased(BillingResult listBillingResult, boolean isSubs) {
                    if(!isSubs) {
                        canRetryPayment = (listBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
                        callPurchaseFailureDialog(billingResult, purchases);
                    }
                }
            });
        }else {
            // Other failures delete the order when no retry is allowed or the user cancelled. For
            // example, a first ERROR failure keeps the order and offers a retry, while a second
            // one deletes it because canRetryPayment is cleared below.
            if(!canRetryPayment || billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
                hawkUtil.deleteOrder(initPlaceOrderResponse.getOrderId());
            }
            callPurchaseFailureDialog(billingResult,purchases);
        }

        canRetryPayment = false;
        paymentStarted = false;
        // Reports the failure to the server with the billing response code, its debug message and
        // device details, keyed by the server order id.
        if (initPlaceOrderResponse != null) {
            UserDetails userDetails = dbHelper.getUserDetails();
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            HandleTransaction transaction = new HandleTransaction();
            transaction.setMagOrderId(initPlaceOrderResponse.getOrderId());

            HandleTransaction.Error error = new HandleTransaction.Error();
            error.setErrorCode(String.valueOf(billingResult.getResponseCode()));
            error.setMessage(billingResult.getDebugMessage());
            transaction.setError(error);

            HandleTransaction.Device device = new HandleTransaction.Device();
            device.setDeviceId(androidId);
            device.setDeviceName(Build.MANUFACTURER + " " + Build.MODEL);
            device.setCountry(userDetails.getCountry_Code());
            device.setOs("Android");
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setAppVersion("");
            device.setAppVersionCode(String.valueOf(-1));
            transaction.setDevice(device);

            Log.e("handleTransaction", transaction.toString());

            String authToken = SharedPreferenceUtility.getInstance(this).getString("auth_token", "");
            new HandleTransactionTask(this, transaction, authToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * The billing result is passed to the dialog, enabling a retry, only when retry is allowed or
     * the user cancelled. Any open "Purchase Error" dialog is replaced by the new one.
     */
    public void callPurchaseFailureDialog(BillingResult billingResult, List<com.android.billingclient.api.Purchase> purchases){
        boolean passResult = false;
        if(canRetryPayment || billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
            passResult = true;
        CustomAlertDialog dialog = (CustomAlertDialog) getSupportFragmentManager().findFragmentByTag("Purchase Error");
        if(dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()){
            dialog.dismiss();
        }

        CustomAlertDialog dialogNew;
        // The cancel variant gets the SKU and order type from the last launched request; other
        // failures get the purchase list.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
            dialogNew = new CustomAlertDialog(passResult ?
                    billingResult : null, initPlaceOrderRequest.getSku(),initPlaceOrderRequest.getType(),false,this);
        else
            dialogNew = new CustomAlertDialog(passResult ?
                    billingResult : null, purchases, false, this);
        dialogNew.show(getSupportFragmentManager(), "Purchase Error");
    }

    @Override
    public void onHandleTransactionCompleted(Object data, JsonObject result) {
        closeProgress();
        paymentStarted = false;
        // The server reply's status decides success. Only purchase reports produce the Firebase
        // event and success dialog; failure reports end here.
        if (result.get("status").getAsBoolean()) {
            if (data instanceof com.android.billingclient.api.Purchase) {
                String paymentType = getResources().getString(R.string.app_name) + " - " + getString(R.string.flurry_payment_type_single);
                String itemId = mEditionName;
                // Parses the local price stored at payment start as the event value, with the
                // edition name as item id.
                new FireBaseLogEvent(this).fireBaseEventPurchaseSingleIssue(getString(R.string.app_name),"success","",paymentType, andLocalCurrency, Double.parseDouble(andLocalPrice), itemId);
                new CustomAlertDialog(getResources().getString(R.string.app_name), mEditionName, true, this).show(getSupportFragmentManager(), "Purchase Success");
            }
        }
    }

    @Override
    public void onHandleTransactionFailed(Object data) {
        closeProgress();
        if (data instanceof com.android.billingclient.api.Purchase) {
            com.android.billingclient.api.Purchase purchase = (com.android.billingclient.api.Purchase) data;
            // When a completed purchase could not be reported, the order is marked 6 and purchases
            // are synced from the server instead. The pending dialog is shown again only if one is
            // already visible.
            if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {
                paymentStarted = false;
                hawkUtil.updateOrderStatus(purchase.getOrderId(), 6);
                syncUserSingleIssue();
                CustomAlertDialog dialog = (CustomAlertDialog) getSupportFragmentManager().findFragmentByTag("Payment Acknowledgement Pending");
                if (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()) {
                    new CustomAlertDialog(false, this, true, purchase)
                            .show(getSupportFragmentManager(), "Payment Acknowledgement Pending");
                }
            }
        }
    }

    @Override
    public void onInternetNotConnected(com.android.billingclient.api.Purchase purchase) {
        // Shows a network dialog holding the purchase so it can be resent once connected.
        new CustomAlertDialog(purchase,false,true,this).
                show(getSupportFragmentManager(),"Check Network");
    }

    @Override
    public void onInternetConnected(com.android.billingclient.api.Purchase purchase) {
        // Resends the stored purchase to the server and marks its order 4, as the online branch of
        // onPurchaseSuccess does.
        paymentStarted = false;
        String authToken = SharedPreferenceUtility.getInstance(this).getString("auth_token", "");
        new HandleTransactionTask(this, purchase, authToken).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        hawkUtil.updateOrderStatus(purchase.getOrderId(), 4);
    }

    @Override
    public void onSubscriptionSyncSuccess() {
    }

    @Override
    public void onSingleIssueSyncSuccess() {
        // A finished single-issue sync is followed by a reload of purchases from the database,
        // unless finishing.
        if(!isFinishing())
            new GetUserPurchases(this, dbHelper).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,magazineId);
    }

    @Override
    public void onSingleIssueInserted(Flag flag, String purchaseData) {
        if(!isFinishing()) {

            // Flag "1" means the server stored the purchase, and purchases are synced. Any other
            // flag counts as a server failure, and a null flag counts as a network failure.
            if (flag != null) {
                if (flag.getFlag().equalsIgnoreCase("1")) {
                    syncUserSingleIssue();

                    flurryPurchaseSuccess(purchaseData);

                } else {
                    closeProgress();
                    displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
                    flurryPurchaseCancelled("Server Failure", "Flag: " + flag.getFlag() + ", Purchase Data: "+purchaseData);
                }
            } else {
                closeProgress();
                displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
                flurryPurchaseCancelled("Internet Failure", purchaseData);
            }
        }
    }

    @Override
    public void onSingleIssueInsertionFailed(String purchaseData) {
        if(!isFinishing()) {
            closeProgress();
            displayFailureMessage(getResources().getString(R.string.is_purchased_failed));
            flurryPurchaseCancelled("Internet Failure", purchaseData);
        }
    }

    private void displayFailureMessage(String message) {

        // Shows a long snackbar with centred white text on the activity's parent view.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.activity_special_issue_parent), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        snackbar.show();

    }

    private void getSingleIssueIdentifiers(String issueIdentifier){
        List<String> skuList = new ArrayList<>();

        skuList.add(issueIdentifier);

        SkuDetailsFetch skuDetailsFetch = new SkuDetailsFetch();
        // Queries details for the one identifier with this activity as listener, so they arrive in
        // skuDetailsList.
        skuDetailsFetch.querySkuDetails(billingClientLifecycle.getBillingClient(), issueIdentifier,this);

    }

    private void syncUserSingleIssue(){
        // Pulls single-issue purchases for this magazine from the server. Completion arrives in
        // onSingleIssueSyncSuccess, which reloads the grid's purchase state.
        new SyncUserData(this, null, dbHelper, magazineId, false).starSyncingSingleIssue();
    }

    @Override
    public void retryPayment() {
        // Relaunches billing with the stored order, without creating a new server order. It does
        // nothing until startBillingFlow has stored both.
        if(initPlaceOrderRequest != null && initPlaceOrderResponse != null){
            displayProgress();
            startBillingFlow(initPlaceOrderRequest,initPlaceOrderResponse);
        }
    }

    @Override
    public void showOfferPopup(final int position) {
        // The offer event is always logged. The dialog appears only when the show_offer_popup
        // preference is true, 5000 ms later on the main thread.
        new FireBaseLogEvent(this).fireBaseEventPurchase1yearOffer(getString(R.string.app_name));
        if(SharedPreferenceUtility.getInstance(SpecialIssueActivity.this).getBoolean("show_offer_popup",false)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    new CustomAlertDialog(getResources().getString(R.string.app_name), true, position, SpecialIssueActivity.this)
                            .show(getSupportFragmentManager(), "Purchase Offer");
                }
            }, 5000);
        }
    }

    /**
     * Runs a subscription or single-issue sync with its own listener. Only single-issue completion
     * reloads purchases.
     */
    private void syncUserPurchase(boolean isSubscription){
        SyncUserData syncTask = new SyncUserData(this, new SyncUserData.ISyncUserPurchase() {
            @Override
            public void onSubscriptionSyncSuccess() {

            }

            @Override
            public void onSingleIssueSyncSuccess() {
                if(!isFinishing())
                    new GetUserPurchases(SpecialIssueActivity.this, dbHelper).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, magazineId);
            }
        }, null, dbHelper, "20873", isSubscription);

        if(isSubscription)
            syncTask.starSyncingSubscriptions();
        else
            syncTask.starSyncingSingleIssue();
    }

    @Override
    public void onSubSyncCompleted(boolean syncSubscription) {
        // Shows progress, then either starts a subscription sync or goes straight to the
        // subscription success handler.
        displayProgress();
        if(syncSubscription){
            syncUserPurchase(true);
        }else{
            onSubscriptionSyncSuccess();
        }
    }

    @Override
    public void onIssueSyncCompleted(boolean syncIssue) {
        // Shows progress, then either starts a single-issue sync or goes straight to the
        // single-issue handler, which reloads purchases.
        displayProgress();
        if(syncIssue){
            syncUserPurchase(false);
        }else{
            onSingleIssueSyncSuccess();
        }
    }
}

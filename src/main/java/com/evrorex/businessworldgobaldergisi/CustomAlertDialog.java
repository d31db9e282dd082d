/*
 * Shows one of several purchase outcome popups in a dialog fragment and reports the user's choices
 * back to the host through the ISyncPurchase callbacks. The constructor used decides which flags
 * and billing data are set, and onCreateView picks one layout from them: success, user-cancelled
 * survey, pending countdown, network retry, acknowledgement pending, offer, or generic failure.
 * Each view wires its own buttons, and most paths end by calling one callback and then dismissing.
 * The survey, pending and success paths also use the DbHelper opened in onCreateView, for user
 * details and purchase syncing. Flags, names and purchases are saved to and restored from the
 * instance state so a recreated dialog rebuilds the same view.
 */
package com.evrorex.businessworldgobaldergisi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.evrorex.googleinapp.billing.TextViewClickMovement;
import com.newstand.db.DbHelper;
import com.newstand.model.UserDetails;
import com.newstand.tasks.PurchaseFailureSendReasonTask;
import com.newstand.tasks.SyncUserData;
import com.newstand.utils.SharedPreferenceUtility;
import com.newstand.utils.Utility;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomAlertDialog extends DialogFragment {

    /**
     * Root of whichever layout onCreateView inflated; each view builder assigns it as well as
     * returning it.
     */
    private View view;

    /**
     * Receives every result of this dialog; set by the constructors or, after recreation, from the
     * host in onAttach.
     */
    private ISyncPurchase iSyncPurchase;

    private RecyclerView recyclerView;

    /**
     * Index of the reason picked in the cancel survey, or -1 while none is picked; the Continue
     * handler and the adapter both read it.
     */
    private int prevPosition = -1;

    /**
     * Checkbox of the last picked reason row, so a new pick can uncheck it; null until the first
     * pick.
     */
    private CheckBox prevBtnRadio;

    private EditText edtReason;

    private TextView txtCancel;

    private TextView txtMagName;

    private Button btnStartReading;

    /**
     * With the flags below, selects the layout in onCreateView; isSuccess is checked first and
     * wins over all others.
     */
    private boolean isSuccess = false;

    private boolean isNotInternetConnected = false;

    private boolean isPaymentAcknowledgementPending = false;

    private String magName = "";
    private String issueName = "";

    /**
     * Only its response code is read: USER_CANCELED selects the survey, and any non-null value
     * shows the retry button on the failure view.
     */
    private BillingResult billingResult;
    /**
     * Checked for a first purchase in the PENDING state; the pending view and sentMail read that
     * purchase's order ID.
     */
    private List<Purchase> purchaseList;
    private DbHelper dbHelper;

    private String purchaseType;
    private String sku;

    private Purchase purchase;

    /**
     * Created only by the pending view and cancelled in onDestroyView.
     */
    private CountDownTimer countDownTimer;

    /*
     *
     * @param isSuccess True - when the purchase is successful else mark it as false for failure .*/
    public CustomAlertDialog(boolean isSuccess, Context iSyncPurchase) {
        this.isSuccess = isSuccess;
        this.iSyncPurchase = (ISyncPurchase) iSyncPurchase;
    }

    /**
     * Used when the system recreates the fragment; onAttach and onCreate then refill the callback
     * and state.
     */
    public CustomAlertDialog() {

    }

    /*
     *
     * @param isSuccess True - when the purchase is successful else mark it as false for failure .*/
    public CustomAlertDialog(BillingResult billingResult, String Sku, String purchaseType, boolean isSuccess, Context iSyncPurchase) {
        this.billingResult = billingResult;
        this.sku = Sku;
        this.isSuccess = isSuccess;
        this.purchaseType = purchaseType;
        this.iSyncPurchase = (ISyncPurchase) iSyncPurchase;

    }

    /**
     * Used when the purchase update returns a list; a first purchase in the PENDING state selects
     * the countdown view.
     */
    public CustomAlertDialog(BillingResult billingResult, List<Purchase> purchases, boolean isSuccess, Context iSyncPurchase) {
        this.billingResult = billingResult;
        this.purchaseList = purchases;
        this.isSuccess = isSuccess;
        this.iSyncPurchase = (ISyncPurchase) iSyncPurchase;
    }

    /*
     *
     * @param isSuccess True - when the purchase is successful else mark it as false for failure .
     *                                                        magName - used to display the mag name.*/
    public CustomAlertDialog(String magName, String issueName, boolean isSuccess, Context iSyncPurchase) {
        this.isSuccess = isSuccess;
        this.magName = magName;
        this.issueName = issueName;
        this.iSyncPurchase = (ISyncPurchase) iSyncPurchase;

    }

    /**
     * With isNotInternetConnected true and isSuccess false, this selects the network retry view,
     * which later hands purchase back to the host.
     */
    public CustomAlertDialog(Purchase purchase, boolean isSuccess, boolean isNotInternetConnected, Context iSyncPurchase) {
        this.isSuccess = isSuccess;
        this.purchase = purchase;
        this.isNotInternetConnected = isNotInternetConnected;
        this.iSyncPurchase = (ISyncPurchase) iSyncPurchase;

    }

    /**
     * Builds a PurchaseFailureSendReasonTask from the reason, purchase type, SKU, the device's
     * ANDROID_ID and the stored user details. One second later, on the main thread, it shows a
     * confirmation toast, passes the chosen reason index to showOfferPopup and dismisses the
     * dialog.
     */
    private void sendReason(final int pos, String reason) {
        String unique_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        PurchaseFailureSendReasonTask purchaseFailureSendReasonTask = new PurchaseFailureSendReasonTask(reason, purchaseType, sku, unique_id, dbHelper.getUserDetails());
        // The Handler is bound to the main looper, so the toast and dismiss run on the UI thread
        // whatever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), getResources().getString(R.string.feedback_submitted), Toast.LENGTH_SHORT).show();
                iSyncPurchase.showOfferPopup(pos);
                dismiss();
            }
        }, 1000);

    }

    private String currency;
    private String identifier;
    private boolean isOffer = false;
    private int selPosition = -1;
    /**
     * Selects the offer view when isOffer is true and isSuccess false; selPosition 0 also shows
     * the pay-via text.
     */
    public CustomAlertDialog(String magName, boolean isOffer, int selPosition, Context iSyncPurchase) {
        this.isOffer = isOffer;
        this.magName = magName;
        this.selPosition = selPosition;
        this.iSyncPurchase = (ISyncPurchase) iSyncPurchase;
    }
    private int responseCode;
    /**
     * Selects the acknowledgement-pending view only if purchase is non-null, and only when no
     * earlier branch in onCreateView matches.
     */
    public CustomAlertDialog(boolean isSuccess, Context iSyncPurchase,boolean isPaymentAcknowledgementPending ,Purchase purchase) {
        this.isSuccess = isSuccess;
        this.purchase = purchase;
        this.isPaymentAcknowledgementPending = isPaymentAcknowledgementPending;
        this.iSyncPurchase = (ISyncPurchase) iSyncPurchase;

    }
    /**
     * Makes the window full width and as tall as its content, and stops touches outside from
     * closing it; does nothing while no dialog exists.
     */
    private void setDialogDimension() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.setCanceledOnTouchOutside(false);
        }
    }


    /**
     * Opens the database helper first, because the survey, success and pending paths read it
     * later. The checks run in a fixed order, so the first match wins: a success flag beats
     * everything, and a USER_CANCELED result beats a pending purchase list.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        dbHelper = new DbHelper(getActivity());
        dbHelper.open();
        if (isSuccess) {
            view = getSuccessView(inflater, container);
        } else {
            if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

                view = getCancelView(inflater, container);
            } else {
                // Only the first purchase is checked; an empty or null list falls through to the
                // next checks.
                if (purchaseList != null && purchaseList.size() > 0 && purchaseList.get(0).getPurchaseState() == Purchase.PurchaseState.PENDING) {

                    view = getProcessingView(inflater, container);
                } else if (isNotInternetConnected) {

                    view = getCheckNetworkView(inflater, container);
                }else if (isPaymentAcknowledgementPending && purchase != null) {

                    view = getPaymentAcknowledgementPendingView(inflater, container);
                }else if (isOffer) {

                    view = getOfferView(inflater, container);
                } else {

                    // Reached when no flag or billing state matched, including a cancelled-less,
                    // non-pending billing result.
                    view = getFailureView(inflater, container);
                }

            }

        }
        return view;
    }

    /**
     * Builds the cancel survey: a single-choice list of fixed reasons, a free-text box used only
     * for the last reason, and a Continue button that submits the choice.
     */
    public View getCancelView(LayoutInflater inflater, ViewGroup container) {

        view = inflater.inflate(R.layout.purchase_cancel_lay, container);
        recyclerView = view.findViewById(R.id.recyclerview_reasons);
        edtReason = view.findViewById(R.id.edit_text_reason);
        final ProgressBar mProgressBar = view.findViewById(R.id.progress_bar);
        txtCancel = view.findViewById(R.id.txt_close);


        // Below API 21 the spinner is tinted through DrawableCompat; from 21 a colour filter on
        // the drawable does the same.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            Drawable drawable =  DrawableCompat.wrap(mProgressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.blue_popup));
            mProgressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(),R.color.blue_popup), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();

            }

        });
        final Button btnContinue = view.findViewById(R.id.btn_continue);

        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Back press cannot close this view; only the close text or a submitted reason ends it.
        getDialog().setCancelable(false);

        // The last entry must stay "Other", because the Continue handler and the adapter treat
        // index size - 1 as the free-text choice.
        final List<String> reasonsList = new ArrayList<>();
        reasonsList.add("Preferred payment mode unavailable");
        reasonsList.add("Technical issues");
        reasonsList.add("Too expensive");
        reasonsList.add("Switching to another app");
        reasonsList.add("Other");

        final ReasonsListAdapter reasonsAdapter = new ReasonsListAdapter(reasonsList);

        recyclerView.setAdapter(reasonsAdapter);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For "Other" (index 4) the typed text is sent instead of the label, and an empty
                // box only shows a toast.
                if (prevPosition == reasonsList.size() - 1) {
                    if (!edtReason.getText().toString().isEmpty()) {
                        // Hiding the button while the spinner shows stops a second submission
                        // during the one-second delay in sendReason.
                        btnContinue.setVisibility(View.INVISIBLE);
                        mProgressBar.setVisibility(View.VISIBLE);
                        sendReason(prevPosition, edtReason.getText().toString());
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.enter_feedback), Toast.LENGTH_SHORT).show();
                    }

                } else {

                    if (prevPosition != -1) {
                        btnContinue.setVisibility(View.INVISIBLE);
                        mProgressBar.setVisibility(View.VISIBLE);
                        // Stores true only for the first reason; for example picking "Too
                        // expensive" (index 2) stores false and submits "Too expensive" with
                        // position 2.
                        SharedPreferenceUtility.getInstance(getActivity()).setBoolean("show_offer_popup", prevPosition == 0);
                        sendReason(prevPosition, reasonsList.get(prevPosition));
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.select_reason), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return view;
    }

    /**
     * Binds the reason strings to checkbox rows and records each pick in the dialog's prevPosition
     * and prevBtnRadio fields.
     */
    public class ReasonsListAdapter extends RecyclerView.Adapter<ReasonsListAdapter.MyViewHolder> {

        private List<String> reasonsList;

        public ReasonsListAdapter(List<String> reasonsList) {
            this.reasonsList = reasonsList;

        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.purchase_cancel_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            holder.txtReason.setText(reasonsList.get(position));
            holder.txtReason.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps a single choice: tapping the same row re-checks its box, and tapping a
                    // different row unchecks the previously picked one.
                    if (prevPosition == -1 || prevPosition == position) {
                        if (prevPosition == position) {
                            prevBtnRadio.setChecked(true);
                        }
                    } else {
                        prevBtnRadio.setChecked(false);
                    }
                    // The text box shows only for the last reason and is cleared on every pick, so
                    // text typed under "Other" is dropped when another row is picked.
                    if (position == reasonsList.size() - 1) {
                        edtReason.setVisibility(View.VISIBLE);
                        edtReason.setText("");
                    } else if (position != reasonsList.size() - 1) {
                        edtReason.setVisibility(View.GONE);
                        edtReason.setText("");
                    }

                    // Saved after the checks above, so they compare against the previous pick.
                    prevPosition = position;
                    prevBtnRadio = holder.txtReason;
                }
            });
        }

        @Override
        public int getItemCount() {
            return reasonsList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private CheckBox txtReason;

            public MyViewHolder(View itemView) {
                super(itemView);

                txtReason = itemView.findViewById(R.id.checked_text_single_choice);
            }
        }



    }

    /**
     * Network retry view: Retry checks connectivity and, if online, hands purchase back through
     * onInternetConnected and closes; if offline it only re-enables the button and stays open.
     */
    public View getCheckNetworkView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.purchase_check_internet_layout, container);
        getDialog().setCancelable(false);
        final Button btnRetry = view.findViewById(R.id.btnRetry);
        final ProgressBar mProgressbar = view.findViewById(R.id.progress_bar);
        if (android.os.Build.VERSION.SDK_INT < 21) {
            Drawable drawable =  DrawableCompat.wrap(mProgressbar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.blue_popup));
            mProgressbar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            mProgressbar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(),R.color.blue_popup), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDialog is checked because the click may arrive after the dialog was
                // dismissed.
                if (iSyncPurchase != null && getDialog() != null) {
                    mProgressbar.setVisibility(View.VISIBLE);
                    // Button stays unclickable during the connectivity check so repeated taps
                    // don't start another.
                    btnRetry.setClickable(false);
                    if (Utility.isActiveNetworkConnectedAndWorking(getContext())) {
                        mProgressbar.setVisibility(View.GONE);
                        btnRetry.setClickable(true);
                        iSyncPurchase.onInternetConnected(purchase);
                        getDialog().dismiss();
                    } else {
                        mProgressbar.setVisibility(View.GONE);
                        btnRetry.setClickable(true);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Acknowledgement-pending view: Retry and close run the same check, calling
     * onInternetConnected when online and onInternetNotConnected when offline, and both dismiss
     * the dialog in either case.
     */
    public View getPaymentAcknowledgementPendingView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.purchase_payment_received_layout, container);
        getDialog().setCancelable(false);
        TextView txtCancel =  view.findViewById(R.id.close);
        final Button btnRetry = view.findViewById(R.id.btnRetry);
        final ProgressBar mProgressbar = view.findViewById(R.id.progress_bar);
        if (android.os.Build.VERSION.SDK_INT < 21) {
            Drawable drawable =  DrawableCompat.wrap(mProgressbar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.blue_popup));
            mProgressbar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            mProgressbar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(),R.color.blue_popup), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iSyncPurchase != null && getDialog() != null) {
                    mProgressbar.setVisibility(View.VISIBLE);
                    btnRetry.setClickable(false);
                    if (Utility.isActiveNetworkConnectedAndWorking(getContext())) {
                        mProgressbar.setVisibility(View.GONE);
                        btnRetry.setClickable(true);
                        iSyncPurchase.onInternetConnected(purchase);
                        getDialog().dismiss();
                    } else {
                        mProgressbar.setVisibility(View.GONE);
                        btnRetry.setClickable(true);
                        iSyncPurchase.onInternetNotConnected(purchase);
                        getDialog().dismiss();
                    }
                }
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iSyncPurchase != null && getDialog() != null) {
                    mProgressbar.setVisibility(View.VISIBLE);
                    txtCancel.setClickable(false);
                    if (Utility.isActiveNetworkConnectedAndWorking(getContext())) {
                        mProgressbar.setVisibility(View.GONE);
                        txtCancel.setClickable(true);
                        iSyncPurchase.onInternetConnected(purchase);
                        getDialog().dismiss();
                    } else {
                        mProgressbar.setVisibility(View.GONE);
                        txtCancel.setClickable(true);
                        iSyncPurchase.onInternetNotConnected(purchase);
                        getDialog().dismiss();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Success view: close reports a dismissal at once, while Start reading first syncs the user's
     * purchases and reports when the sync finishes.
     */
    public View getSuccessView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.purchase_success_layout, container);
        getDialog().setCancelable(false);
        txtCancel = view.findViewById(R.id.close);
        btnStartReading = view.findViewById(R.id.btnStartReading);
        TextView txtMessage = view.findViewById(R.id.txtMagName);
        final ProgressBar mProgressBar = view.findViewById(R.id.progress_bar);


        // An empty issueName gives the subscription message with magName; otherwise the issue
        // message names issueName.
        txtMessage.setText(Html.fromHtml(issueName.equals("") ? "for purchasing the " + "<b> <font color='#1253B5'>" + magName + "</font> </b> subscription" :
                "for purchasing the " + "<b> <font color='#1253B5'>" + issueName + "</font> </b> issue"));
        if (android.os.Build.VERSION.SDK_INT < 21) {
            Drawable drawable =  DrawableCompat.wrap(mProgressBar.getIndeterminateDrawable());
            DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.blue_popup));
            mProgressBar.setIndeterminateDrawable(DrawableCompat.unwrap(drawable));
        } else {
            mProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(),R.color.blue_popup), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The true argument marks that the user closed the popup; the sync callbacks pass
                // false instead.
                if (iSyncPurchase != null) {
                    if(issueName != null && !issueName.isEmpty())
                        iSyncPurchase.onIssueSyncCompleted(true);
                    else
                        iSyncPurchase.onSubSyncCompleted(true);
                    dismiss();
                }

            }

        });
        btnStartReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnStartReading.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                // Passes true, a subscription sync, only when issueName is empty; any issue name
                // gives a single-issue sync.
                syncUserPurchase(issueName != null && issueName.isEmpty());
            }
        });
        return view;
    }

    /**
     * Failure view: with a billing result the retry button is shown and the payment-failure text
     * used; without one the button is hidden and the try-again text shown.
     */
    public View getFailureView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.purchase_failure_layout, container);
        getDialog().setCancelable(false);

        txtCancel = view.findViewById(R.id.close);
        Button button = view.findViewById(R.id.btnRetry);
        TextView txtFailure = view.findViewById(R.id.failureText);

        if (billingResult != null) {
            button.setVisibility(View.VISIBLE);
            txtFailure.setText(R.string.payment_failure);
        } else {
            button.setVisibility(View.GONE);
            txtFailure.setText(R.string.payment_tryagain);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled right away so a second tap cannot call retryPayment twice.
                v.setClickable(false);
                if (iSyncPurchase != null && getDialog() != null) {
                    iSyncPurchase.retryPayment();
                    getDialog().dismiss();
                }
            }
        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }

        });
        return view;
    }

    /**
     * Pending view: counts down 30 seconds, then swaps the timer for the pending message with the
     * order ID and a tappable mail link. Only reached when purchaseList has a PENDING first
     * purchase, which the order ID lookup needs.
     */
    public View getProcessingView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.purchase_pending_layout, container);
        getDialog().setCancelable(false);
        TextView countdownText = view.findViewById(R.id.countdownText);
        TextView txtPaymentState = view.findViewById(R.id.txtPaymentState);
        TextView txtDesc = view.findViewById(R.id.txtDesc);
        TextView txtPendingDesc = view.findViewById(R.id.txtPendingDesc);
        TextView txtPendingMail = view.findViewById(R.id.txtPendingMail);
        TextView txtClose = view.findViewById(R.id.close);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        FrameLayout timerLayout = view.findViewById(R.id.timerLayout);
        ImageView imgPending = view.findViewById(R.id.imgPending);

        // 30000 ms total with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                // For example 29500 ms left gives 29 seconds, shown as "0:29" and set as the
                // progress value.
                long seconds = millisUntilFinished / 1000;
                countdownText.setText(String.format("0:%02d", seconds % 60));
                progressBar.setProgress((int) seconds);
            }

            public void onFinish() {
                timerLayout.setVisibility(View.GONE);
                txtDesc.setVisibility(View.GONE);
                imgPending.setVisibility(View.VISIBLE);
                txtPendingDesc.setVisibility(View.VISIBLE);
                txtPendingMail.setVisibility(View.VISIBLE);
                txtClose.setVisibility(View.VISIBLE);
                txtPendingMail.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {
                    @Override
                    public void onLinkClicked(String linkText, TextViewClickMovement.LinkType linkType) {

                        // Tapping a non-empty link opens the mail composer addressed to the tapped
                        // text.
                        if (!linkText.isEmpty()) {
                            sentMail(linkText);
                        }
                    }

                    @Override
                    public void onLongClick(String s) {

                    }
                }, getContext()));
                txtPendingDesc.setText(Html.fromHtml("Your payment for Order ID-" + "<b>" + purchaseList.get(0).getOrderId() + "</b> is pending." + getString(R.string.payment_pending_dec)));
                txtPaymentState.setText(getString(R.string.payment_pending));
            }
        }.start();

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * Opens a mail chooser addressed to mailId with a body holding the pending order ID, user,
     * store, version, device and OS details, then dismisses. Any exception, such as missing user
     * details, is printed and the dialog stays open.
     */
    public void sentMail(String mailId) {
        try {
            StringBuffer details = new StringBuffer();
            UserDetails userDetails=dbHelper.getUserDetails();
            details.append("OrderId:" + purchaseList.get(0).getOrderId() + "\n");

            // A signed-in user is shown as email and user ID; an empty or null user ID counts as a
            // guest.
            if (userDetails.getUserID() != null && !userDetails.getUserID().equals("")) {
                details.append("Email: " + userDetails.getUsrEmail() + " - " + userDetails.getUserID() + "\n");

            } else {
                details.append("Email: Guest" + "\n");
            }
            details.append("Store:" + userDetails.getStoreID() + "\n");

            try {
                details.append("Version: " + "8.0.8(813)" + "\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
            details.append("Build: " + Build.MANUFACTURER + " " + Build.MODEL + "\n");
            details.append("OS version: " + Build.VERSION.RELEASE + "\n");
            details.append("Device id: " + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID) + "\n");

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:")); // only email apps should handle this
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailId});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " Android application");
            intent.putExtra(Intent.EXTRA_TEXT, "<Enter your message here>" + "\n\n\n" + details.toString());
            // Starts the mail app in a new task, separate from this app's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(Intent.createChooser(intent, "Send Email..."));

            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Offer view: shows a fixed one-year price offer with the latest issue thumbnail and clears
     * the stored offer flag.
     */
    public View getOfferView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.purchase_offer, container);

        getDialog().setCancelable(false);
        txtCancel = view.findViewById(R.id.txtClose);
        ImageView imgLogo = view.findViewById(R.id.imgMagzLogo);
        TextView txtPayVia = view.findViewById(R.id.txtPayVia);
        TextView txtOffer = view.findViewById(R.id.txtOffer);
        TextView txtOldPrice = view.findViewById(R.id.txtOldPrice);
        TextView txtNewPrice = view.findViewById(R.id.txtNewPrice);

        // Position 0 is the first reason in the cancel survey, the same one that sets the offer
        // flag there.
        if(selPosition == 0){

            txtPayVia.setVisibility(View.VISIBLE);
        }
        txtOffer.setText(String.format("Get a %s", "1-year " + getString(R.string.app_name) + " Subscription"));
        txtOldPrice.setText(String.format("\u20b9%s", "3900"));
        txtNewPrice.setText(String.format("\u20b9%s", "3000"));
        // Cleared here, so the offer appears once for each time the survey sets the flag again.
        SharedPreferenceUtility.getInstance(getActivity()).setBoolean("show_offer_popup", false);

        // An empty stored URL makes the load fail and leaves the placeholder or error image.
        String imgUrl = SharedPreferenceUtility.getInstance(getActivity()).getString("latest_issue_thumb", "");


        // SIZE_ORIGINAL loads the image at full size, and ALL caches both the source and the
        // decoded result on disk.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.thumb_image).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        Glide.with(this)
                .load(imgUrl)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("TAG", "Error loading image", e);
                        return false; // important to return false so the error placeholder can be placed
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // False lets Glide set the loaded image into the target as usual.
                        return false;
                    }
                })
                .into(imgLogo);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }

        });
        return view;
    }

    /**
     * Starts a purchase sync; on success it reports with false, meaning not dismissed by the user,
     * and closes the dialog. Each callback is guarded by getDialog because the sync may finish
     * after the dialog has closed.
     */
    private void syncUserPurchase(boolean isSubs) {
        SyncUserData syncUserData = new SyncUserData(getContext(), new SyncUserData.ISyncUserPurchase() {
            @Override
            public void onSubscriptionSyncSuccess() {
                if (iSyncPurchase != null && getDialog() != null) {
                    iSyncPurchase.onSubSyncCompleted(false);
                    getDialog().dismiss();
                }
            }

            @Override
            public void onSingleIssueSyncSuccess() {
                if (iSyncPurchase != null && getDialog() != null) {
                    iSyncPurchase.onIssueSyncCompleted(false);
                    getDialog().dismiss();
                }
            }

        }, null, dbHelper, "20873", isSubs);

        // The same isSubs value is also passed to the SyncUserData constructor above.
        if (isSubs) { // for subscription
            syncUserData.starSyncingSubscriptions();
        } else { // for single issues
            syncUserData.starSyncingSingleIssue();
        }

    }

    /**
     * Commits allowing state loss, so showing the dialog after the host saved its state neither
     * throws nor is skipped; any IllegalStateException left is printed and ignored.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setDialogDimension();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    // A dialog that the system recreates (rotation, process restore) gets its host as the callback and its state back.
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (iSyncPurchase == null)
            iSyncPurchase = (ISyncPurchase) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isSuccess = savedInstanceState.getBoolean("isSuccess");
            isNotInternetConnected = savedInstanceState.getBoolean("isNotInternetConnected");
            isPaymentAcknowledgementPending = savedInstanceState.getBoolean("isPaymentAcknowledgementPending");
            isOffer = savedInstanceState.getBoolean("isOffer");
            selPosition = savedInstanceState.getInt("selPosition");
            magName = savedInstanceState.getString("magName");
            issueName = savedInstanceState.getString("issueName");
            sku = savedInstanceState.getString("sku");
            purchaseType = savedInstanceState.getString("purchaseType");
            // The key is present only when a billing result existed, so a missing key leaves
            // billingResult null. The rebuilt result holds just the response code.
            if (savedInstanceState.containsKey("responseCode"))
                billingResult = BillingResult.newBuilder().setResponseCode(savedInstanceState.getInt("responseCode")).build();
            purchaseList = toPurchases(savedInstanceState.getStringArrayList("purchaseList"));
            List<Purchase> saved = toPurchases(savedInstanceState.getStringArrayList("purchase"));
            // The single purchase was saved as a one-item list, so its first element is restored.
            purchase = saved == null ? null : saved.get(0);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSuccess", isSuccess);
        outState.putBoolean("isNotInternetConnected", isNotInternetConnected);
        outState.putBoolean("isPaymentAcknowledgementPending", isPaymentAcknowledgementPending);
        outState.putBoolean("isOffer", isOffer);
        outState.putInt("selPosition", selPosition);
        outState.putString("magName", magName);
        outState.putString("issueName", issueName);
        outState.putString("sku", sku);
        outState.putString("purchaseType", purchaseType);
        if (billingResult != null)
            outState.putInt("responseCode", billingResult.getResponseCode());
        outState.putStringArrayList("purchaseList", toStrings(purchaseList));
        // Wrapped in a one-item list so toStrings and toPurchases can handle it like the purchase
        // list.
        outState.putStringArrayList("purchase", purchase == null ? null : toStrings(Collections.singletonList(purchase)));
    }

    // Each purchase as its original JSON followed by its signature.
    private static ArrayList<String> toStrings(List<Purchase> purchases) {
        if (purchases == null)
            return null;
        ArrayList<String> strings = new ArrayList<>();
        for (Purchase p : purchases) {
            strings.add(p.getOriginalJson());
            strings.add(p.getSignature());
        }
        return strings;
    }

    /**
     * Reads the strings back in pairs, stepping by two. A JSONException stops the loop and returns
     * the purchases built so far.
     */
    private static List<Purchase> toPurchases(ArrayList<String> strings) {
        if (strings == null)
            return null;
        List<Purchase> purchases = new ArrayList<>();
        try {
            for (int i = 0; i < strings.size(); i += 2)
                purchases.add(new Purchase(strings.get(i), strings.get(i + 1)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return purchases;
    }

    /**
     * Host callbacks. The two sync methods get true when the user closed the success popup and
     * false after a sync succeeded.
     */
    public interface ISyncPurchase {
        void onSubSyncCompleted(boolean isDismissed);

        void onIssueSyncCompleted(boolean isDismissed);

        void retryPayment();

        /**
         * Both network methods get the purchase given to this dialog, which may be null after a
         * failed restore.
         */
        void onInternetConnected(Purchase purchase);
        void onInternetNotConnected(Purchase purchase);

        /**
         * Receives the index of the cancel reason just submitted.
         */
        void showOfferPopup(int pos);
    }


}

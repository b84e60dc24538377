/*
 * Shows the selected account's pending payments in a list and lets the user cancel one. Each time
 * the fragment resumes it registers with the Stitch service bus and requests the payment history.
 * The @Subscribe handler for that history fills `payments` and binds a PaymentItemAdapter, or
 * shows the no-payments label instead. A row's cancel button leads through a yes/no prompt to
 * cancelPayment, which remembers the chosen payment in deletedPayment. The cancel completion
 * handler then removes that payment from the list and rebinds it. Both requests are tracked under
 * tags read from string resources, so onResume can tell whether one is still running and show
 * progress again.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caltavik.sdkcore.util.DateTimeUtil;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.dto.Credentials;
import com.caltavik.stitchclientandroid.dto.request.PaymentHistoryRequest;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.CancelPaymentCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.PaymentHistoryCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.CancelPaymentRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.PaymentResponse;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.Payment;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.CurrencyUtils;
import com.mivimex.mobile.android.pacificorp.util.DateUtils;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.squareup.otto.Subscribe;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class PendingPaymentsFragment extends PacFragment {
    private ListView pendingPaymentsList;
    /**
     * Backs the adapter. Each successful history response replaces it with a new list. The cancel
     * handler removes from it in place and rebinds it.
     */
    private ArrayList<Payment> payments;
    private DialogNotifier dialog;
    private TextView headerView;
    /**
     * Set just before the cancel request is sent and read when its callback arrives. Only one
     * payment is held, so a second cancel sent before the first completes replaces it.
     */
    private Payment deletedPayment;
    private TextView noPaymentsLabel;
    /**
     * Shown in a separate info notification after a cancel succeeds.
     */
    private final String msgPaymentCanceled = "Payment has been canceled.";

    public PendingPaymentsFragment() {
        // Required empty public constructor
    }

    public static PendingPaymentsFragment newInstance() {
        PendingPaymentsFragment fragment = new PendingPaymentsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_pending_payments, container, false);
        pendingPaymentsList = v.findViewById(R.id.listview_pending_payments);
        headerView = v.findViewById(R.id.header);
        noPaymentsLabel = v.findViewById(R.id.label_no_payments);
        // A single notifier shows the progress, prompt and error dialogs and is dismissed in
        // onPause; it exists only once the view has been created.
        dialog = new DialogNotifier(getActivity());

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The field is only assigned in onCreateView, so it can still be null here.
        if (dialog != null) {
            dialog.dismiss();
        }

        // While unregistered, completion events are not delivered to this fragment; onResume
        // registers again and reloads the history.
        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the running-request check lets a completion posted after resume reach
        // the handlers below.
        StitchServiceBus.getInstance().register(this);
        // show progress while a request is still in flight
        if (PacificorpStitchManager.getInstance().isServiceRequestRunning(getCancelPaymentRequestTag())
                || PacificorpStitchManager.getInstance().isServiceRequestRunning(getPaymentHistoryRequestTag())) {
            dialog.progressBarDialog();
        }
        // The history is requested again on every resume, so returning to this screen always
        // refreshes the list.
        getPendingPayments();
    }

    /**
     * Builds a history request from the selected account, the username and the brand value, sends
     * it with a callback tagged by getPaymentHistoryRequestTag, and hands the callback to the
     * manager.
     */
    private void getPendingPayments() {
        dialog.progressBarDialog();
        PaymentHistoryRequest request = new PaymentHistoryRequest();
        request.setAccountId(StitchClientRequestFactory.getSelectedAccountSafely());
        request.setUserId(UserManager.getInstance().getUsername());
        request.setBrand(PacificorpApp.getBrandType().value());
        PaymentHistoryCallback callback = new PaymentHistoryCallback(getPaymentHistoryRequestTag());
        ((PacStitchClient) PacificorpStitchManager.getInstance()
                .getService(PacStitchClient.class))
                .getPaymentHistory(request, callback);
        // Registering the callback lets isServiceRequestRunning find it by tag when onResume runs.
        PacificorpStitchManager.getInstance().addActiveRequest(callback);
    }

    /**
     * Delivered through the Otto bus only while registered, that is, between onResume and onPause.
     */
    @Subscribe
    public void onPaymentHistoryRequestComplete(final PaymentHistoryCallback callback) {
        dialog.dismiss();
        if (!callback.hasError()) {
            try {
                // A fresh list drops the rows of any earlier load. A null payments list in the
                // response is treated as empty.
                payments = new ArrayList<>();
                if (((PaymentResponse) callback.getResponse()).getPayments() != null) {
                    payments.addAll(((PaymentResponse) callback.getResponse()).getPayments());
                }

                // For example, a response with 3 payments gives an adapter with 3 rows, with the
                // header shown and the empty label hidden.
                if (payments.size() > 0) {
                    PaymentItemAdapter adapter = new PaymentItemAdapter(
                            getActivity(),
                            R.layout.row_pending_payment,
                            payments);
                    pendingPaymentsList.setAdapter(adapter);
                    headerView.setVisibility(View.VISIBLE);
                    noPaymentsLabel.setVisibility(View.GONE);
                } else {
                    // An empty result clears the rows and swaps the header for the label.
                    pendingPaymentsList.setAdapter(null);
                    headerView.setVisibility(View.GONE);
                    noPaymentsLabel.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // A cast of a response that is not a PaymentResponse throws ClassCastException,
                // which is only logged, and the list keeps its previous state.
                Log.e("ifdebug", "Failed to get pending payments");
            }
        } else {
            // Shows the callback's error text with an "Ok" button and no listener.
            dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
        }
    }

    /**
     * The same resource string tags the callback and the isServiceRequestRunning check, so both
     * must read it. getResources needs the fragment to be attached.
     */
    private String getPaymentHistoryRequestTag() {
        return getResources().getString(R.string.get_payment_history_tag);
    }

    /**
     * Only "Yes" sends the cancel request. "No" just closes the prompt, and a failure to build or
     * show the dialog is only logged.
     */
    protected void cancelPaymentPrompt(final Payment payment) {
        try {
            dialog.makeYesNoDialog(
                    "Are you sure you want to cancel?",
                    "Yes",
                    "No",
                    new DialogInterface.OnClickListener() {
                        // Inside these listeners `dialog` is the DialogInterface parameter, not
                        // the DialogNotifier field.
                        public void onClick(DialogInterface dialog, int button) {
                            cancelPayment(payment);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int button) {
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            Log.e("ifdebug", "Failed to display error dialog");
        }
    }

    /**
     * Identifies the payment by its arrangement sequence and id, with credentials built from the
     * selected account, brand and username.
     */
    private void cancelPayment(Payment payment) {
        dialog.progressBarDialog();
        Credentials creds = new Credentials();
        creds.setAccountId(StitchClientRequestFactory.getSelectedAccountSafely());
        creds.setBrand(PacificorpApp.getBrandType().value());
        creds.setUserId(UserManager.getInstance().getUsername());

        CancelPaymentRequest request = new CancelPaymentRequest();
        request.setCredentials(creds);
        request.setPaymentArrangementSequence(payment.getArrangementSequence());
        request.setPaymentId(payment.getId());

        // Stored before sending so the completion handler knows which row to remove.
        deletedPayment = payment;
        CancelPaymentCallback callback = new CancelPaymentCallback(getCancelPaymentRequestTag());
        ((PacStitchClient) PacificorpStitchManager.getInstance()
                .getService(PacStitchClient.class))
                .cancelPayment(request, callback);
        // Tracked under the cancel tag so onResume can show progress again if the fragment resumes
        // before the cancel completes.
        PacificorpStitchManager.getInstance().addActiveRequest(callback);
    }

    @Subscribe
    public void onCancelPaymentRequestComplete(final CancelPaymentCallback callback) {
        dialog.dismiss();
        if (!callback.hasError()) {
            try {
                // ArrayList.remove(Object) matches by equals and leaves the list unchanged if
                // nothing matches. After a reload the list holds new objects, so the match then
                // depends on Payment.equals.
                payments.remove(deletedPayment);

                // A new adapter is bound over the updated list.
                PaymentItemAdapter adapter = new PaymentItemAdapter(
                        getActivity(),
                        R.layout.row_pending_payment,
                        payments);
                pendingPaymentsList.setAdapter(adapter);

                // The header is hidden only once the last row is gone. Otherwise it stays as the
                // history handler left it.
                if (payments.size() == 0) {
                    headerView.setVisibility(View.GONE);
                    noPaymentsLabel.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e("ifdebug", "Failed to update view");
            }

            // Shown after the success branch even when the view update above threw and was logged.
            DialogNotifier dialogNotifier = new DialogNotifier(getActivity());
            dialogNotifier.infoNotification(msgPaymentCanceled);

        } else {
            dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
        }
    }

    private String getCancelPaymentRequestTag() {
        return getResources().getString(R.string.cancel_payment_tag);
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_pending_payments);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        // This screen requires a logged-in user.
        return ViewAuthenticationType.AUTHENTICATED;
    }

    /**
     * Builds one row per payment. Each row shows a "date - amount" title, the payment method label
     * and a cancel button bound to that payment.
     */
    protected class PaymentItemAdapter extends ArrayAdapter<Payment> {

        private ArrayList<Payment> items;
        private Context context;

        public PaymentItemAdapter(Context context, int textViewResourceId, ArrayList<Payment> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // A new row is inflated on every call, and convertView is not reused. With a null
            // parent, the layout params from the row's root element are not applied.
            View v = inflater.inflate(R.layout.row_pending_payment, null);

            final Payment item = items.get(position);
            // If the item is null, the existing convertView is returned, and it may itself be
            // null.
            if (item != null && v != null && context != null) {

                // Parses the payment date with the hyphenated, year-first formatter and converts
                // it to a LocalDateTime at midnight, so it can be formatted with the full,
                // time-free pattern.
                LocalDateTime parsedLocalDate = DateUtils.parseDateWithFormat(
                        item.getDate(),
                        DateTimeUtil.getDateFormatterHyphenatedYearFirst()).toLocalDateTime(LocalTime.MIDNIGHT);

                String date = DateUtils.formatWithPattern(parsedLocalDate,
                        DateTimeUtil.getDateFormatterFullNoTime());

                // Always formatted as US currency. For example, an amount that asDouble turns into
                // 45.5 becomes "$45.50".
                String amount = NumberFormat.getCurrencyInstance(Locale.US)
                        .format(CurrencyUtils.asDouble(item.getAmount()));

                // For example, a formatted date followed by " - $45.50".
                String title = String.format("%s - %s", date, amount);

                TextView dateText = v.findViewById(R.id.label_title);
                TextView amountText = v.findViewById(R.id.label_subtitle);

                dateText.setText(title);
                amountText.setText(item.getPaymentMethodLabel());

                Button cancelButton = v.findViewById(R.id.button_cancel);
                cancelButton.setTag(item);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps rejected by ClickThrottling are ignored, so a quick double tap does
                        // not open two prompts.
                        if (!ClickThrottling.allowClick()) return;
                        cancelPaymentPrompt(item);
                    }
                });
                return v;
            }
            return convertView;
        }
    }
}

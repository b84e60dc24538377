/*
 * Shows the user's stored payment methods as a list that ends with an "Add Payment Method" row,
 * and lets the user edit, add or remove entries. onResume registers on the service bus and then
 * either fetches the list through getPendingPaymentMethods or reuses the list PaymentManager
 * already holds. Fetch and removal results come back through the two @Subscribe handlers, and each
 * handler ends by rebuilding the adapter through recreateListView. A confirmed long press sends a
 * removal keyed by the row's ACH sequence and saves its position in deletePosition. On success the
 * result handler removes that index from paymentMethods without fetching again.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caltavik.sdkcore.ui.ViewUtil;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.dto.Credentials;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.PaymentManager;
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetPaymentInfoCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.RemovePaymentMethodCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.GetPaymentInfoRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.RemovePaymentMethodRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.PaymentInfoResponse;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PaymentMethod;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.view.GenericRow;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodsFragment extends PacFragment {
    /**
     * Log tag used by every error log in this fragment.
     */
    private static final String TAG = "ifdebug";

    /**
     * The manager's list: taken after a successful fetch, or in onResume when the manager already
     * holds one. The adapter reads this list directly.
     */
    private ArrayList<PaymentMethod> paymentMethods;

    /**
     * Created in onCreateView and reused for the progress spinner, the remove confirmation and
     * fetch errors. onPause dismisses whatever it is showing.
     */
    private DialogNotifier dialog;

    private ListView listView;

    /**
     * Index of the row whose removal was last sent. When the result arrives, this entry is removed
     * from paymentMethods. Only one index is kept, so it always refers to the most recent removal.
     */
    private int deletePosition;

    /**
     * True from sending a removal until its result is handled here.
     */
    private boolean removePending;

    /**
     * Takes no arguments; the fragment loads its data in onResume.
     */
    public static PaymentMethodsFragment newInstance() {
        return new PaymentMethodsFragment();
    }

    /**
     * Wires the tap and long-press handlers only. The adapter is attached later by
     * recreateListView, once there is data to show.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_payment_methods, container, false);

        listView = view.findViewById(R.id.listview);
        // This one notifier serves the long-press prompt, the spinner and the fetch error.
        dialog = new DialogNotifier(getActivity());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                                                // Ignores the tap when ClickThrottling.allowClick
                                                // returns false.
                                                if (!ClickThrottling.allowClick())
                                                    return;
                                                // Positions at or past the list size are the add row
                                                // that the adapter appends. For example, with 2
                                                // methods, position 2 is the add row.
                                                if (position >= paymentMethods.size()) {
                                                    // Adding is blocked once the count reaches the
                                                    // maxsize_bank_accounts_number integer resource. For
                                                    // example, if that resource is 3 and 3 methods are
                                                    // listed, an error shows and no navigation happens.
                                                    if (paymentMethods.size() >= PaymentMethodsFragment.this.getResources().getInteger(R.integer.maxsize_bank_accounts_number)) {
                                                        new DialogNotifier(PaymentMethodsFragment.this.getActivity()).errorNotification(PaymentMethodsFragment.this.getString(R.string.payment_too_many_accounts_error));
                                                    } else {
                                                        navigate(R.id.action_paymentMethodsFragment_to_addPaymentMethodFragment, AddPaymentMethodFragment.newInstanceBundle(true));
                                                    }
                                                } else {
                                                    // Any other position is a direct index into
                                                    // paymentMethods.
                                                    editPaymentMethod(position);
                                                }
                                            }
                                        }
        );

        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // Any exception while building or showing the prompt is logged, not thrown.
                // Long-pressing the add row still shows the prompt, but deletePaymentMethod
                // ignores that out-of-range position.
                try {
                    dialog.makeYesNoDialog("Are you sure you want to remove?", "Yes", "No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deletePaymentMethod(position);
                        }
                    }, null).show();
                } catch (Exception e) {
                    Log.e(TAG, "Failed to display error dialog");
                }
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        // While unregistered from the bus, this fragment misses results, which is why onResume
        // checks removePending.
        super.onPause();

        if (dialog != null) {
            dialog.dismiss();
        }

        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering comes first, so a result posted from here on reaches the handlers below.
        StitchServiceBus.getInstance().register(this);

        // Shows the spinner again when a fetch or removal sent before a pause is still running.
        if (PacificorpStitchManager.getInstance().isServiceRequestRunning(getPaymentInfoRequestTag()) || PacificorpStitchManager.getInstance().isServiceRequestRunning(getRemovePaymentRequestTag())) {
            dialog.progressBarDialog();
        }

        // A null list means nothing is cached, so fetch it. PaymentsFragment clears the cache
        // before navigating here. A removal that finished while paused also fetches again.
        // Otherwise redraw without a network call.
        if (PaymentManager.getInstance().getPaymentMethods() == null
                || (removePending && !PacificorpStitchManager.getInstance().isServiceRequestRunning(getRemovePaymentRequestTag()))) {
            // Cleared before fetching, so a missed removal result causes only one refetch.
            removePending = false;
            getPendingPaymentMethods();
        } else {
            paymentMethods = PaymentManager.getInstance().getPaymentMethods();
            recreateListView();
        }
    }

    @Override
    public String getAnalyticsEventDescription() {
        // Label taken from the flurry_node_payment_methods string resource.
        return getString(R.string.flurry_node_payment_methods);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }


    //******* GET PENDING PAYMENTS *******//
    private void getPendingPaymentMethods() {
        // Sends an ACH payment-info request for the current user, brand and selected account.
        // onGetPaymentInfoComplete dismisses this spinner when the reply arrives. The callback
        // carries the same tag that onResume passes to isServiceRequestRunning.
        dialog.progressBarDialog();

        // Build request
        Credentials credentials = new Credentials();
        credentials.setUserId(UserManager.getInstance().getUsername());
        credentials.setBrand(PacificorpApp.getBrandType().value());
        credentials.setAccountId(StitchClientRequestFactory.getSelectedAccountSafely());

        GetPaymentInfoRequest request = new GetPaymentInfoRequest();
        request.setCredentials(credentials);
        request.setPaymentMode("ACH");

        // Build callback
        GetPaymentInfoCallback callback = new GetPaymentInfoCallback(getPaymentInfoRequestTag());

        // Send request
        ((PacStitchClient) PacificorpStitchManager.getInstance().getService(PacStitchClient.class)).getPaymentInfo(request, callback);

        // Add to running requests
        PacificorpStitchManager.getInstance().addActiveRequest(callback);
    }

    /**
     * On success, copies the returned methods into a new ArrayList, stores it in PaymentManager
     * and reads it back from there. On error, it shows the message, and tapping Ok pops this
     * screen.
     */
    @Subscribe
    public void onGetPaymentInfoComplete(GetPaymentInfoCallback callback) {
        dialog.dismiss();

        if (!callback.hasError()) {
            // An exception while reading the response, such as a null method list given to the
            // ArrayList constructor, is logged. The list is then redrawn with the previous
            // paymentMethods.
            try {
                PaymentInfoResponse response = (PaymentInfoResponse) callback.getResponse();
                List<PaymentMethod> returnedPaymentMethods = response.getPaymentMethods();
                ArrayList<PaymentMethod> tempPaymentMethods = new ArrayList<PaymentMethod>(returnedPaymentMethods);
                PaymentManager.getInstance().setPaymentMethods(tempPaymentMethods);

                // Keep a reference to the manager's refreshed list
                paymentMethods = PaymentManager.getInstance().getPaymentMethods();
            } catch (Exception e) {
                Log.e(TAG, "Failed to get payment data");
            }
            recreateListView();
        } else {
            dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    pop();
                }
            }).show();
        }
    }

    /**
     * Resolved from resources on each call, so the fragment must be attached to a context.
     */
    private String getPaymentInfoRequestTag() {
        return getResources().getString(R.string.get_payment_info_tag);
    }

    //******* DISPLAY PAYMENT METHODS *******//
    private void recreateListView() {
        // Builds a new adapter over the current paymentMethods each time instead of notifying the
        // old one. Any exception is logged and leaves the previous adapter in place.
        try {
            // References the currently visible items.
            PaymentMethodItemAdapter paymentMethodItemAdapter = new PaymentMethodItemAdapter(getActivity(), R.layout.row_pending_payment, paymentMethods);
            // Assign adapter to ListView
            listView.setAdapter(paymentMethodItemAdapter);
        } catch (Exception e) {
            Log.e(TAG, "Failed to recreate list view");
        }
    }

    //******* EDIT PAYMENT METHOD *******//
    private void editPaymentMethod(int selectedPosition) {
        // Out-of-range positions are ignored. A valid one is stored in PaymentManager as the
        // selected index before navigating to the update screen.
        if (selectedPosition >= 0 && selectedPosition < paymentMethods.size()) {

            PaymentManager.getInstance().setSelectedPaymentMethod(selectedPosition);

            // Go to update payment method screen
            navigate(R.id.action_paymentMethodsFragment_to_updatePaymentMethodFragment);
        }
    }


    //******* DELETE PAYMENT METHOD *******//
    private void deletePaymentMethod(int selectedPosition) {
        // Same bounds check as editing, so the add row's position sends nothing.
        if (selectedPosition >= 0 && selectedPosition < paymentMethods.size()) {
            dialog.progressBarDialog();

            // Both values are set before sending, so the result handler knows which row to drop,
            // and onResume knows a removal is outstanding.
            deletePosition = selectedPosition;
            removePending = true;

            // Get ach sequence
            String achSequence = paymentMethods.get(selectedPosition).getAchSequence();

            // Build request
            Credentials credentials = new Credentials();
            // Unlike the fetch, these credentials carry no account id.
            credentials.setUserId(UserManager.getInstance().getUsername());
            credentials.setBrand(PacificorpApp.getBrandType().value());

            RemovePaymentMethodRequest request = new RemovePaymentMethodRequest();
            request.setAchSequence(achSequence);
            request.setCredentials(credentials);

            // Build callback
            RemovePaymentMethodCallback callback = new RemovePaymentMethodCallback(getRemovePaymentRequestTag());

            // Send request
            ((PacStitchClient) PacificorpStitchManager.getInstance().getService(PacStitchClient.class)).removePaymentMethod(request, callback);

            // Add to running requests
            PacificorpStitchManager.getInstance().addActiveRequest(callback);
        }
    }

    /**
     * Clears removePending so onResume will not refetch. A successful removal is applied to the
     * local list, not reloaded from the server.
     */
    @Subscribe
    public void onRemovePaymentMethodRequestComplete(RemovePaymentMethodCallback callback) {
        removePending = false;
        dialog.dismiss();

        if (!callback.hasError()) {
            try {
                // An index outside the list throws IndexOutOfBoundsException, which is logged. The
                // list is redrawn either way.
                paymentMethods.remove(deletePosition);
            } catch (Exception e) {
                Log.e(TAG, "Failed to remove payment method");
            }

            recreateListView();
        } else {
            // On error nothing is removed, so the list stays as it was.
            ViewUtil.createErrorDialog(getActivity(), "Error", callback.getErrorMessage(), "Ok", null);
        }
    }

    private String getRemovePaymentRequestTag() {
        return getResources().getString(R.string.remove_payment_method_tag);
    }

    //******* LIST VIEW CUSTOM ADAPTER OBJECT *******//
    protected class PaymentMethodItemAdapter extends ArrayAdapter<PaymentMethod> {

        /**
         * The same list given to the ArrayAdapter superclass, read directly by getCount and
         * getView.
         */
        private ArrayList<PaymentMethod> items;

        private Context context;

        public PaymentMethodItemAdapter(Context context, int resource, ArrayList<PaymentMethod> items) {
            super(context, resource, items);
            this.items = items;
            this.context = context;
        }

        // One extra row for "Add Payment Method"
        @Override
        public int getCount() {
            // For example, 3 methods give 4 rows, and a null list gives only the add row.
            int count = 1;
            if (this.items != null) {
                count = this.items.size() + 1;
            }
            return count;
        }

        /**
         * True at or past items.size(), or at any position when items is null. This matches the
         * extra row counted in getCount.
         */
        public boolean isLastItem(int position) {
            return this.items == null || position >= this.items.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Without a context no row can be built, so the recycled view passed in is returned
            // unchanged.
            if(context == null) {
                return view;
            }
            // A new GenericRow is built on every call; the recycled view is not reused.
            GenericRow row = new GenericRow(context);

            if (isLastItem(position)) {
                row.setSubtitle("Add Payment Method");
                row.setSubtitleVisible(true);
                row.setIconVisible(true);
                row.setChevronVisible(true);
                row.setTitleVisible(false);
            } else {
                PaymentMethod pendingPayment = items.get(position);
                // A non-empty nickname is the only line shown. Without one, the institution name
                // becomes the title and the masked account number the subtitle.
                if (pendingPayment.getNickname() != null && pendingPayment.getNickname().length() > 0) {
                    row.setTitle(pendingPayment.getNickname());
                    row.setTitleVisible(true);
                    row.setSubtitleVisible(false);
                } else {
                    row.setTitle(pendingPayment.getFinInstName());
                    row.setTitleVisible(true);
                    row.setSubtitle(pendingPayment.getAccountNumberMasked());
                    row.setSubtitleVisible(true);
                }
                row.setChevronVisible(true);
                row.setIconVisible(false);
            }
            row.setAccountStatusVisible(false);

            return row;
        }
    }
}

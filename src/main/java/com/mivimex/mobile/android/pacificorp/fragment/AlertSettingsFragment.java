/*
 * Loads the user's push alert enrollments for the selected account, shows them as a checkbox list,
 * and turns each alert on or off through the Stitch client as its box is tapped. Creating the view
 * sends the status request. Its bus callback either hides the list when there are no enrollments
 * or fills it, with a listener that records the tapped box and its enrollment in shared fields.
 * Checking a box first registers a contact through NotificationsManager, once per fragment
 * instance, and then sends an add request; unchecking a box sends a remove request. When an add or
 * remove fails, the handler flips the last tapped box back and shows the error.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.dto.Credentials;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.NotificationsManager;
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AddNotificationCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetPushNotificationsStatusCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.RemoveNotificationCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.NotificationsRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.GetPushNotificationStatusResponse;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.Enrollment;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.view.EnrollmentsListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AlertSettingsFragment extends PacFragment {
    /**
     * Copy of the last non-empty status response; the row positions stored on checkbox tags index
     * into it.
     */
    private ArrayList<Enrollment> enrollments;
    /**
     * Set on each tap and read by the add or remove request; after several quick taps only the
     * last one is tracked.
     */
    private Enrollment currentItem;
    /**
     * Root view saved when the status request is sent, because the response handler shows or hides
     * the table inside it.
     */
    private View enrollmentView;
    private CheckBox currentCheckbox;

    private DialogNotifier dialog;
    /**
     * Set after the first successful contact registration so later checks go straight to the add
     * request; it starts false in each new fragment instance.
     */
    private boolean addContactSucceeded = false;

    public static AlertSettingsFragment newInstance() {
        AlertSettingsFragment fragment = new AlertSettingsFragment();

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert_settings, container, false);
        dialog = new DialogNotifier(getActivity());
        // The status request is sent while the view is being built, so the list fills in when the
        // bus callback arrives.
        submitGetPushNotificationStatusRequest(view);
        return view;
    }

    @Override
    public String getAnalyticsEventDescription(){
        return getString(R.string.flurry_node_alert_settings);
    }

    @Override
    public void onResume() {
        super.onResume();
        StitchServiceBus.getInstance().register(this);
        // Shows progress again if an add or remove request for this screen is still running when
        // the user returns.
        boolean getPushNotificationActive =
                PacificorpStitchManager.getInstance().isServiceRequestRunning(getAddPushNotificationRequestTag()) ||
                        PacificorpStitchManager.getInstance().isServiceRequestRunning(getRemoveNotificationRequestTag());
        if (getPushNotificationActive) dialog.progressBarDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != dialog) dialog.dismiss();
        // Unregistering stops bus callbacks while paused; the dialog is dismissed first.
        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }

    // shows or hides the enrollments table view
    private void setTableViewVisible(View view, boolean visible) {
        // A missing view or table is only logged, and visibility stays as it was.
        try {
            View tableView =  view.findViewById(R.id.table_view);
            tableView.setVisibility((visible) ? View.VISIBLE : View.GONE);
        } catch (Exception ex) {
            Log.e("ifdebug", "Failed to update view");
        }
    }

    private void updateTableView(View view) {
        try {
            EnrollmentsListView listView = (EnrollmentsListView) view.findViewById(R.id.listview);
            // The list is rebuilt from the stored enrollments, and every row checkbox shares one
            // listener.
            listView.reloadEnrollments(enrollments, makeCheckboxClickListener());
        } catch (Exception e) {
            Log.e("ifdebug", "Update enrollment list failed.");
            e.printStackTrace();
        }
    }

    /**
     * The root view is stored here because the response arrives later through the bus, not as a
     * result of this call.
     */
    private void submitGetPushNotificationStatusRequest(View view) {
        dialog.progressBarDialog();

        enrollmentView = view;

        Credentials credentials = new Credentials();
        credentials.setBrand(PacificorpApp.getOrgId());
        credentials.setUserId(UserManager.getInstance().getUsername());
        credentials.setAccountId(StitchClientRequestFactory.getSelectedAccountSafely());
        NotificationsRequest request = new NotificationsRequest();
        request.setCredentials(credentials);
        request.setAlertType("");

        GetPushNotificationsStatusCallback getPushNotificationsStatusCallback = new GetPushNotificationsStatusCallback(getPushNotificationStatusRequestTag());
        PacStitchClient client = PacificorpStitchManager.getInstance().getService(PacStitchClient.class);
        client.getPushNotificationStatus(request, getPushNotificationsStatusCallback);
        PacificorpStitchManager.getInstance().addActiveRequest(getPushNotificationsStatusCallback);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onGetPushNotificationStatusComplete(final GetPushNotificationsStatusCallback callback) {
        // The progress dialog is dismissed before either outcome is handled.
        dialog.dismiss();
        if (!callback.hasError()) {
            try {
                GetPushNotificationStatusResponse response = (GetPushNotificationStatusResponse) callback.getResponse();
                List<Enrollment> enrollments = response.getEnrollments();

                // An empty list hides the table and leaves the enrollments field unchanged; a
                // non-empty list is copied into a new ArrayList before the rows are rebuilt from
                // it.
                if (enrollments.size() == 0) {
                    // hide the table view
                    setTableViewVisible(enrollmentView, false);

                } else {
                    this.enrollments = new ArrayList<>(enrollments);
                    setTableViewVisible(enrollmentView, true);
                    updateTableView(enrollmentView);

                }
            } catch (Exception e) {
                Log.e("ifdebug", "Failed to update view");
            }
        } else {
            // A status failure shows the error and pops the screen when the user taps OK, since
            // there is nothing to edit.
            dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    pop();
                }
            }).show();
        }
    }

    private String getPushNotificationStatusRequestTag() {
        return getResources().getString(R.string.get_push_notification_status_tag);
    }

    private View.OnClickListener makeCheckboxClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickThrottling.allowClick()) {
                    return;
                }
                currentCheckbox = (CheckBox) v;
                // The tag is read as the row position in enrollments; for example, a tag of 2
                // selects enrollments.get(2).
                int POSITION = (int)currentCheckbox.getTag();
                currentItem = enrollments.get(POSITION);
                Log.d("ifdebug", "POSITION: " + POSITION);

                updatePushNotificationStatus();
            }
        };
    }

    private void updatePushNotificationStatus() {
        // A CheckBox toggles before its click listener runs, so checked here means the user is
        // turning the alert on.
        if (currentCheckbox.isChecked()) {
            if (addContactSucceeded) {
                submitAddPushNotification();
            } else {
                // Contact registration runs before the first add; on success the flag is set so
                // registration is not repeated.
                NotificationsManager.addContact(getActivity(), new NotificationsManager.AddContactListener() {
                    @Override
                    public void addContactSuccess() {
                        try {
                            addContactSucceeded = true;
                            submitAddPushNotification();
                        } catch (Exception ex) {
                            Log.e("ifdebug", "Add contact timed out (on success).");
                        }
                    }

                    @Override
                    public void addContactError(String msg) {
                        // On failure the table is hidden, the screen is popped and an error dialog
                        // is shown.
                        setTableViewVisible(getView(), false);
                        pop();
                        dialog.makeInfoNotification(getActivity().getString(R.string.error_add_contact_failed), "Error", "Ok", null).show();
                    }
                });
            }
        } else submitRemovePushNotification();
    }

    private void submitAddPushNotification() {
        dialog.progressBarDialog();

        // The tapped enrollment's type names the alert to turn on, and the account comes from the
        // currently selected account.
        String ALERT_TYPE = currentItem.getType();
        Credentials credentials = new Credentials();
        credentials.setBrand(PacificorpApp.getOrgId());
        credentials.setUserId(UserManager.getInstance().getUsername());
        credentials.setAccountId(StitchClientRequestFactory.getSelectedAccountSafely());
        NotificationsRequest request = new NotificationsRequest();
        request.setCredentials(credentials);
        request.setAlertType(ALERT_TYPE);

        AddNotificationCallback addPushNotificationsCallback = new AddNotificationCallback(getAddPushNotificationRequestTag());
        PacStitchClient client = PacificorpStitchManager.getInstance().getService(PacStitchClient.class);
        client.addPushNotification(request, addPushNotificationsCallback);
        PacificorpStitchManager.getInstance().addActiveRequest(addPushNotificationsCallback);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onAddPushNotificationComplete(final AddNotificationCallback callback) {
        dialog.dismiss();
        // The box already shows the requested state, so flipping it returns the box to how it was
        // before the tap.
        if (callback.hasError()) {
            // set checkbox again to opposite of whatever it is now
            currentCheckbox.setChecked(!currentCheckbox.isChecked());
            this.dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
        }
    }

    private String getAddPushNotificationRequestTag() {
        return getResources().getString(R.string.add_push_notification_tag);
    }

    /**
     * Same request shape as the add call, but sent to the remove endpoint under its own tag.
     */
    private void submitRemovePushNotification() {
        dialog.progressBarDialog();

        String ALERT_TYPE = currentItem.getType();
        Credentials credentials = new Credentials();
        credentials.setBrand(PacificorpApp.getOrgId());
        credentials.setUserId(UserManager.getInstance().getUsername());
        credentials.setAccountId(StitchClientRequestFactory.getSelectedAccountSafely());
        NotificationsRequest request = new NotificationsRequest();
        request.setCredentials(credentials);
        request.setAlertType(ALERT_TYPE);

        RemoveNotificationCallback removePushNotificationsCallback = new RemoveNotificationCallback(getRemoveNotificationRequestTag());
        PacStitchClient client = PacificorpStitchManager.getInstance().getService(PacStitchClient.class);
        client.removePushNotification(request, removePushNotificationsCallback);
        PacificorpStitchManager.getInstance().addActiveRequest(removePushNotificationsCallback);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onRemovePushNotificationComplete(final RemoveNotificationCallback callback) {
        dialog.dismiss();
        // As with add, a failed remove flips the last tapped box back to its state before the tap.
        if (callback.hasError()) {
            // set checkbox again to opposite of whatever it is now
            currentCheckbox.setChecked(!currentCheckbox.isChecked());
            this.dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
        }
    }

    /**
     * Tag shared with the running-request check in onResume.
     */
    private String getRemoveNotificationRequestTag() {
        return getResources().getString(R.string.remove_push_notification_tag);
    }
}

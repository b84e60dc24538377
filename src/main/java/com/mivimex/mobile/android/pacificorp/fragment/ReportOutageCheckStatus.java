/*
 * Shows the outage status of the selected service point and lets the user submit or confirm an
 * outage report, optionally asking for outage alerts. When the view is created, updateViewElements
 * reads the GetOutageStatusResponse cached in ServicePointsManager. From it, the fragment fills
 * the detail fields, picks the known- or unknown-outage container and button label, and enables
 * submitting based on eligibility. Whenever the alerts checkbox is shown, it is checked and
 * NotificationsManager.addContact starts; the addContactSucceeded flag later decides whether the
 * user may keep the checkbox checked. A submit click copies the checkbox state into
 * enableOutageAlertsChecked, which is saved with the instance state, and sends the report. The bus
 * subscriber then navigates to the confirmation screen with that flag, or shows the error.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caltavik.sdkcore.ui.ViewUtil;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.SubmitOutageReportCallback;
import com.caltavik.stitchclientandroid.dto.Credentials;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.NotificationsManager;
import com.mivimex.mobile.android.pacificorp.manager.ServicePointsManager;
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.SubmitOutageReportRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.GetOutageStatusResponse;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.EnergyAccount;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.ServicePoint;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceButton;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.util.PacUtil;
import com.mivimex.mobile.gcm.CommonUtilities;
import com.squareup.otto.Subscribe;

public class ReportOutageCheckStatus extends PacFragment {
    /**
     * Becomes true only in addContactSuccess; no code in this class sets it back to false. It
     * stays false while the add-contact call is pending or after it fails.
     */
    private boolean addContactSucceeded = false;
    private DialogNotifier dialog;
    /**
     * Copied from the checkbox when submit is clicked and read by the completion handler. It is
     * saved with the instance state so the value survives recreation while the request is in
     * flight.
     */
    private boolean enableOutageAlertsChecked;
    private static final String STATE_ENABLE_OUTAGE_ALERTS_CHECKED = "enableOutageAlertsChecked";

    public static ReportOutageCheckStatus newInstance() {
        ReportOutageCheckStatus fragment = new ReportOutageCheckStatus();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Defaults to false when the key is missing.
            enableOutageAlertsChecked = savedInstanceState.getBoolean(STATE_ENABLE_OUTAGE_ALERTS_CHECKED, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_ENABLE_OUTAGE_ALERTS_CHECKED, enableOutageAlertsChecked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_report_outage_check_status, container, false);
        // Click listeners do not fire on setChecked, so the checkbox changes made by
        // updateViewElements do not run the checkbox listener.
        view.findViewById(R.id.btn_submit_outage_report)
                .setOnClickListener(makeSubmitOutageOnClickListener());
        view.findViewById(R.id.checkbox)
                .setOnClickListener(makeCheckboxClickListener());

        // init DialogNotifier
        dialog = new DialogNotifier(getActivity());

        // Needs the cached outage status response to be present, because the response is used
        // without a null check.
        updateViewElements(view);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (dialog != null) {
            dialog.dismiss();
        }

        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StitchServiceBus.getInstance().register(this);
        // show progress while a request is still in flight
        if (PacificorpStitchManager.getInstance().isServiceRequestRunning(getSubmitOutageRequestTag())) {
            dialog.progressBarDialog();
        }
    }

    private void updateViewElements(View view) {
        TextView accountNumberView = view.findViewById(R.id.account_number);
        TextView nicknameView = view.findViewById(R.id.nickname);
        TextView accountIdentifierView = view.findViewById(R.id.account_identifier);
        TextView addressView = view.findViewById(R.id.address);

        TextView knownOutageDetailsView = view.findViewById(R.id.known_outage_details);
        TextView outageCauseView = view.findViewById(R.id.outage_cause);
        TextView outageCrewStatusView = view.findViewById(R.id.outage_crew_status);
        TextView outageEstimatedTimeView = view.findViewById(R.id.outage_estimated_time_to_restore);
        TypefaceButton submitOutageReportButton = view.findViewById(R.id.btn_submit_outage_report);

        PacUtil.setupAddressHeader(view.findViewById(R.id.account_and_name_header),
                accountNumberView, nicknameView, accountIdentifierView, addressView);

        String outageDefaultDescription = getString(R.string.report_outage_not_aware_of_outage);

        // Must be non-null here, and its values drive the containers, the detail fields and the
        // submit button.
        GetOutageStatusResponse response = ServicePointsManager.getInstance().getOutageStatusResponse();
        updateContainers(view, response.isKnownOutageFlag(), response.getProvideCallbackOptionsFlag());

        // getOutageDetails never returns null, so this field always shows the "aware of outage"
        // text and never the default.
        updateField(knownOutageDetailsView, getOutageDetails(response.getLastCallDateTimeDisplay()), outageDefaultDescription);
        updateField(outageCauseView, response.getDirectCauseDesc(), outageDefaultDescription);
        updateField(outageCrewStatusView, response.getStatusDesc(), outageDefaultDescription);
        updateField(outageEstimatedTimeView, response.getEstimatedRepairTimeDisplay(), outageDefaultDescription);

        // Ineligible responses leave the submit button disabled.
        submitOutageReportButton.setEnabled(response.isEligible());
    }

    private void updateField(TextView view, String value, String defaultValue) {
        // Only null falls back to the default, and an empty string is shown as empty.
        view.setText(value == null ? defaultValue : value);
    }

    /**
     * Returns the "aware of outage" base text, followed by the
     * lastCallDateTimeDisplay when it is neither null nor empty.
     */
    private String getOutageDetails(String lastCallDateTime) {
        String baseText = getString(R.string.report_outage_aware_of_outage_base);
        // With base text B, date-time label L and last call T, the result is "B L T."; a null or
        // empty T gives just "B".
        return lastCallDateTime == null || lastCallDateTime.length() <= 0
                ? baseText
                : baseText + String.format(" %s %s.", getString(R.string.report_outage_aware_of_outage_date_time), lastCallDateTime);
    }

    private void setOutageAlertsChecked(View view, boolean checked) {

        // getView() can return null once the view is gone, and the resulting exception is caught
        // and logged.
        try {
            ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(checked);
        } catch (Exception e) {
            Log.e("ifdebug", "Could not find checkbox");
        }
    }

    private boolean getOutageAlertsChecked(View view) {
        // Stays false if the checkbox can't be read, so the report is then sent without alerts.
        boolean checked = false;

        try {
            checked = ((CheckBox) view.findViewById(R.id.checkbox)).isChecked();
        } catch (Exception e) {
            // no action - set default
        }
        return checked;
    }

    /**
     * Decides between three cases. A known outage without callback options hides the checkbox and
     * unchecks it. A known outage with callback options shows it checked. An unknown outage always
     * shows it checked. Whenever the checkbox is shown, a contact registration starts.
     */
    private void updateContainers(View view, boolean isKnownOutage, boolean showReceiveOutagesFlag) {
        LinearLayout knownOutageContainer = view.findViewById(R.id.known_outage_container);
        LinearLayout unknownOutageContainer = view.findViewById(R.id.unknown_outage_container);
        LinearLayout receiveOutagesFlagContainer = view.findViewById(R.id.receive_outages_flag_container);
        TypefaceButton submitOutageReportButton = view.findViewById(R.id.btn_submit_outage_report);

        if (isKnownOutage) {
            knownOutageContainer.setVisibility(View.VISIBLE);
            unknownOutageContainer.setVisibility(View.GONE);
            // The button label depends only on the known-outage flag.
            submitOutageReportButton.setText("Confirm Power Outage");
        } else {
            knownOutageContainer.setVisibility(View.GONE);
            unknownOutageContainer.setVisibility(View.VISIBLE);
            submitOutageReportButton.setText("Submit Outage Report");
        }

        // called to show/hide Receive Alerts checkbox
        if (isKnownOutage && !showReceiveOutagesFlag) {
            // hide checkbox and make sure it's not checked
            receiveOutagesFlagContainer.setVisibility(View.GONE);
            setOutageAlertsChecked(view, false);
        } else {
            receiveOutagesFlagContainer.setVisibility(View.VISIBLE);
            // The box is checked before the contact registration finishes, and addContactError
            // unchecks it again if the registration fails.
            setOutageAlertsChecked(view, true);

            // register the contact for notifications
            NotificationsManager.addContact(getActivity(), makeAddContactsListener());
        }
    }

    /**
     * The result decides the checkbox state: success sets addContactSucceeded, and an error
     * unchecks the box and shows the error message.
     */
    private NotificationsManager.AddContactListener makeAddContactsListener() {
        return new NotificationsManager.AddContactListener() {
            @Override
            public void addContactSuccess() {
                try {
                    addContactSucceeded = true;
                    Log.d(CommonUtilities.getTag(), "Contact added successfully");
                } catch (Exception e) {
                    Log.e("ifdebug", "Add contact timed out (on success).");
                }
            }

            @Override
            public void addContactError(String error) {
                try {
                    // uncheck the alerts checkbox
                    setOutageAlertsChecked(getView(), false);
                    Log.d(CommonUtilities.getTag(), "Add contact failed");

                    // Shows the error text passed in by NotificationsManager.
                    ViewUtil.createErrorDialog(getActivity(), "Error", error, "Ok", null);
                } catch (Exception e) {
                    Log.e("ifdebug", "Add contact timed out (on failure).");
                }
            }
        };
    }

    @Override
    public String getAnalyticsEventDescription() {
        // The analytics label depends on login state, even though getAuthenticationType always
        // reports AUTHENTICATED.
        if (UserManager.getInstance().isLoggedIn()) {
            return getString(R.string.flurry_node_report_outage_check_status);
        } else {
            return getString(R.string.flurry_node_report_outage_check_status_unauth);
        }
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }

    private View.OnClickListener makeSubmitOutageOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickThrottling.allowClick()) return;
                // The checkbox state is read at click time, not when the view was built.
                boolean checked = getOutageAlertsChecked(getView());
                // read again in onSubmitOutageRequestComplete
                enableOutageAlertsChecked = checked;
                submitOutageReportRequest(checked);
            }
        };
    }

    private View.OnClickListener makeCheckboxClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CheckBox toggles itself before this listener runs. If the contact was not added,
                // any click leaves the box unchecked and shows an error, so alerts can't be turned
                // on before addContactSuccess.
                if (!ClickThrottling.allowClick()) return;

                // uncheck the checkbox if the contact could not be added
                if (!addContactSucceeded) {
                    setOutageAlertsChecked(getView(), false);
                    DialogNotifier dialog = new DialogNotifier(getActivity());
                    dialog.errorNotification(getString(R.string.error_add_contact_failed));
                }
            }
        };
    }

    /**
     * Needs a selected energy account and a selected service point with an address; neither is
     * null-checked.
     */
    private void submitOutageReportRequest(boolean enableOutageAlertsChecked) {
        dialog.progressBarDialog();

        GetOutageStatusResponse outageStatusResponse = ServicePointsManager.getInstance().getOutageStatusResponse();
        ServicePoint selectedServicePoint = ServicePointsManager.getInstance().getSelectedItem();

        String username = UserManager.getInstance().getUsername();
        String accountNumber = StitchClientRequestFactory.getSelectedAccountSafely();
        EnergyAccount energyAccount = UserManager.getInstance().getSelectedEnergyAccount();
        // Starts from the base credentials for the username, then adds the selected account and
        // the energy account's phone number.
        Credentials credentials = StitchClientRequestFactory.makeBaseCredentials(username);
        credentials.setAccountId(accountNumber);
        credentials.setPhone(energyAccount.getPhoneNumber());

        SubmitOutageReportRequest request = new SubmitOutageReportRequest();
        request.setCreatorName(UserManager.getInstance().getCreatorName());
        request.setCredentials(credentials);
        // The service sequence and point id come from the cached outage status response, while the
        // US state comes from the selected service point's address.
        request.setServiceSeq(outageStatusResponse.getServiceSeq());
        request.setServicePointId(outageStatusResponse.getServicePointId());
        request.setUsState(selectedServicePoint.getAddress().getState());
        request.setSmsPhoneNumber(energyAccount.getPhoneNumber());
        request.setEmailAddress(UserManager.getInstance().getUserEmail());
        // The alerts choice reaches the server as the mobile callback flag.
        request.setMobileCallbackFlag(enableOutageAlertsChecked);

        // Unlike the payment callbacks, this callback also takes the manager instance along with
        // the tag.
        SubmitOutageReportCallback callback = new SubmitOutageReportCallback(PacificorpStitchManager.getInstance(), getSubmitOutageRequestTag());
        ((PacStitchClient) PacificorpStitchManager.getInstance()
                .getService(PacStitchClient.class))
                .submitOutageReport(request, callback);
        PacificorpStitchManager.getInstance().addActiveRequest(callback);
    }

    @Subscribe
    public void onSubmitOutageRequestComplete(final SubmitOutageReportCallback callback) {
        dialog.dismiss();

        if (!callback.hasError()) {
            // Uses the stored field rather than the checkbox, so the value still holds after
            // recreation.
            Bundle arguments = ReportOutageConfirmation.newInstanceBundle(enableOutageAlertsChecked);
            // The arguments bundle is passed here directly, because the matching Directions action
            // supplies no arguments of its own.
            navigate(R.id.action_reportOutageCheckStatus_to_reportOutageConfirmation, arguments);
        } else {
            dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
        }
    }

    /**
     * The same string is used to tag the callback and to check in onResume whether the request is
     * still running.
     */
    private String getSubmitOutageRequestTag(){
        return getResources().getString(R.string.submit_outage_tag);
    }
}

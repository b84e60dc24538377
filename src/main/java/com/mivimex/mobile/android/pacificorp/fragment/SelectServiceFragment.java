/*
 * Fragment that lists the account's service points and, in the outage flow, checks whether a
 * tapped point may report an outage. On start it requests service points when the user is logged
 * in, and their result fills the shared ServicePointsManager before the list reloads. In the
 * outage flow a tap records the selection and sends an outage status request; an eligible result
 * is stored in the manager and the fragment navigates to the outage report. Results arrive as Otto
 * events, so the fragment is registered on the bus only between onResume and onPause, and one
 * progress dialog spans each request.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.dto.Credentials;
import com.caltavik.stitchclientandroid.dto.request.GetOutageStatusRequest;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.ConfigurationManagerAdapter;
import com.mivimex.mobile.android.pacificorp.manager.ServicePointsManager;
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetOutageStatusCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetServicePointsCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.GetServicePointRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.GetServicePointsResponse;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.ServicePoint;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.view.ServicePointsListView;
import com.squareup.otto.Subscribe;

/**
 * Allows the user to select a service location number to use for
 * energy usage queries or outage requests.  We depend on the results
 * from and energy account.
 */
public class SelectServiceFragment extends PacFragment implements AdapterView.OnItemClickListener {

    /**
     * Selects what a tap does: OUTAGES checks outage eligibility, while USAGE ignores taps.
     */
    enum NavType {OUTAGES, USAGE}
    /**
     * This is the Bundle key for the NavType, and onItemClick reads it back, so the arguments must
     * contain it.
     */
    private static final String NAV_TYPE_KEY = "NAV_TYPE_KEY";

    private ServicePointsListView listView;
    /**
     * The dialog is created in onCreateView and reused for the progress, info and error dialogs of
     * every request.
     */
    private DialogNotifier dialog;

    /**
     * Use this to create the fragment, because onItemClick depends on the NavType argument it
     * sets.
     */
    public static SelectServiceFragment newInstance(NavType navType) {
        Bundle bundle = newInstanceBundle(navType);
        SelectServiceFragment selectServiceFragment = new SelectServiceFragment();
        selectServiceFragment.setArguments(bundle);
        return selectServiceFragment;
    }

    /**
     * The bundle holds only the NavType argument, so callers can also pass it straight to
     * navigation.
     */
    public static Bundle newInstanceBundle(NavType navType) {
        //Build arguments for this view so that the component we send to account
        //knows where to navigate to next
        Bundle bundle = new Bundle();
        bundle.putSerializable(NAV_TYPE_KEY, navType);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_service, container, false);
        listView = (ServicePointsListView) view.findViewById(R.id.listview);
        dialog = new DialogNotifier(getActivity());
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A logged-in user gets a fresh service point request; otherwise the list is reloaded
        // without sending one.
        if(UserManager.getInstance().isLoggedIn()) {
            submitServicePointRequest();
        } else {
            listView.reloadServicePoints();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
        }
        // After unregistering, results that complete while the fragment is paused are not
        // delivered to its handlers.
        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the running-request check lets a result that finishes afterwards
        // still reach the handler that dismisses the dialog.
        StitchServiceBus.getInstance().register(this);
        //If we see that the request is running when viewed from an
        //account instance, we need this listener to show the dialog:
        if(PacificorpStitchManager.getInstance().isServiceRequestRunning(getOutageStatusRequestTag())) {
            // onPause dismissed the dialog, so it is shown again while an outage status request
            // with this tag is still in progress.
            dialog.progressBarDialog();
        }
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_select_service);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //If we can't allow the click, ignore it.
        if(!ClickThrottling.allowClick()) {
            return;
        }

        //Depending on which select service fragment we're at,
        //submit the appropriate kind of request.
        NavType navType = (NavType) getArguments().getSerializable(NAV_TYPE_KEY);
        // The arguments must hold a NavType, because a missing bundle or a null value here would
        // throw.
        switch (navType) {
            case OUTAGES:
                // The selection is recorded before the item is read, so it changes even when the
                // position yields no service point.
                ServicePointsManager.getInstance().setSelectedItem(i);
                ServicePoint servicePoint = ServicePointsManager.getInstance().getItem(i);
                if(servicePoint != null) {
                    String outageServicePointId = servicePoint.getId();
                    // A null result means reporting is enabled; any other value is the message
                    // shown in the Disabled dialog.
                    if(ConfigurationManagerAdapter.isOutageReportingDisabled() == null) {
                        submitOutageStatusRequest(outageServicePointId);
                    } else {
                        dialog.makeInfoNotification(ConfigurationManagerAdapter.isOutageReportingDisabled(), "Disabled", "Ok",null).show();
                    }
                } else {
                    Log.e("ifdebug", "No service point");
                }
                break;
            case USAGE:
                break;
        }
    }

    /**
     * Handle tap on the outages->account->serviceLocation flow
     * We call the getOutageStatus method to determine whether the service
     * location for the account is eligible for reporting outages.
     */

    private void submitOutageStatusRequest(String servicePointId) {
        // The tap is logged and the progress dialog shown before dispatch, and
        // onGetOutageStatusComplete dismisses the dialog.
        logAnalyticsEvent(R.string.flurry_event_tap_outage_service_point_selection);
        dialog.progressBarDialog();

        Credentials credentials = new Credentials();
        credentials.setUserId(UserManager.getInstance().getUsername());
        credentials.setBrand(PacificorpApp.getOrgId());
        // The account id comes from the request factory's selected account, not from the energy
        // account used for the service point request.
        credentials.setAccountId(StitchClientRequestFactory.getSelectedAccountSafely());

        GetOutageStatusRequest getOutageStatusRequest = new GetOutageStatusRequest();
        getOutageStatusRequest.setCredentials(credentials);
        getOutageStatusRequest.setId(servicePointId);

        // The callback carries the outage status tag, which onResume uses to tell whether this
        // request is still running.
        GetOutageStatusCallback callback = new GetOutageStatusCallback(getOutageStatusRequestTag());
        PacStitchClient pacStitchClient = PacificorpStitchManager.getInstance().getService(PacStitchClient.class);
        pacStitchClient.getOutageStatus(getOutageStatusRequest, callback);
        PacificorpStitchManager.getInstance().addActiveRequest(callback);
    }

    @Subscribe
    public void onGetOutageStatusComplete(GetOutageStatusCallback callback) {
        // The dialog is dismissed first so that every outcome below replaces the progress dialog;
        // this handler does not check the callback's tag.
        dialog.dismiss();
        if(!callback.hasError()) {
            logAnalyticsEvent(R.string.flurry_event_outage_status_get_succeeded);
            // Any exception while reading the response or navigating is logged, and the user
            // is told that reporting cannot proceed.
            try {
                if (callback.getResponse().getEligible()) {
                    // The response is stored in the shared ServicePointsManager before navigating,
                    // because this action carries no arguments to the next screen.
                    ServicePointsManager.getInstance().setOutageStatusResponse(callback.getResponse());
                    navigate(R.id.action_selectServiceFragment_to_reportOutageCheckStatus);
                } else {
                    dialog.errorNotification(getString(R.string.report_outage_unable_to_proceed));
                }
            } catch (Exception e) {
                Log.e("ifdebug", "Failed to ipdate view");
                dialog.errorNotification(getString(R.string.report_outage_unable_to_proceed));
            }
        } else {
            // On failure the service's own error message is shown with an OK button that has no
            // click listener.
            logAnalyticsEvent(R.string.flurry_event_outage_status_get_failed);
            dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok",null).show();
        }
    }

    /**
     * The tag is read from resources, so every instance of this fragment produces the same tag.
     */
    private String getOutageStatusRequestTag() {
        return getResources().getString(R.string.get_outage_status_tag);
    }

    /**
     * This needs a logged-in user with a selected energy account, and the account number sent is
     * the account summary's customer account.
     */
    private void submitServicePointRequest() {
        dialog.progressBarDialog();
        String userId = UserManager.getInstance().getUsername();
        String accountId = UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount();
        GetServicePointRequest getServicePointRequest = new GetServicePointRequest();
        getServicePointRequest.setUserId(userId);
        getServicePointRequest.setAccountId(accountId);
        getServicePointRequest.setBrand(PacificorpApp.getOrgId());

        // The result comes back as a GetServicePointsCallback event on the bus, handled by
        // onGetServicePointsRequestComplete.
        GetServicePointsCallback servicePointsCallback = new GetServicePointsCallback(getServicePointsRequestTag());
        PacStitchClient pacStitchClient = PacificorpStitchManager.getInstance().getService(PacStitchClient.class);
        pacStitchClient.getServicePoints(getServicePointRequest, servicePointsCallback);
        PacificorpStitchManager.getInstance().addActiveRequest(servicePointsCallback);
    }

    @Subscribe
    public void onGetServicePointsRequestComplete(GetServicePointsCallback callback) {
        dialog.dismiss();
        if (!callback.hasError()) {
            GetServicePointsResponse getServicePointsResponse = (GetServicePointsResponse) callback.getResponse();
            // This replaces the shared list of service points, and onItemClick later looks items
            // up by position in this same manager.
            ServicePointsManager.getInstance().setItems(getServicePointsResponse.getServicePoints());
            listView.reloadServicePoints();
        } else {
            // On error, pressing OK pops this fragment off the back stack; the lambda's dialog
            // parameter shadows the dialog field.
            DialogInterface.OnClickListener click = (dialog, which) -> pop();
            dialog.makeInfoNotification(
                    callback.getErrorMessage(),
                    "Error",
                    "Ok",
                    click).show();
        }
    }

    /**
     * This tag is built from resources the same way as the outage status tag.
     */
    private String getServicePointsRequestTag() {
        return getResources().getString(R.string.get_service_points_tag);
    }
}

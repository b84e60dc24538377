/*
 * Lists the user's metered agreements (service points) and opens the usage graph for the one
 * tapped. onCreateView sends a Stitch request tagged with the service-points tag and shows a
 * progress dialog. The result arrives as an Otto bus event, which is received only between
 * onResume and onPause. The service points are stored in ServicePointsManager and the list view is
 * reloaded. With the USAGE nav type a tap builds a usage graph URL and navigates to a web view,
 * while OUTAGES does nothing.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mivimex.mobile.android.pacificorp.manager.ServicePointsManager;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetMeteredAgreementsCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.GetServicePointRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.GetServicePointsResponse;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.ServicePoint;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.view.MeteredAgreementsListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that displays a list of the user's metered agreements to choose from
 */
public class SelectMeteredAgreementFragment extends PacFragment implements AdapterView.OnItemClickListener {

    /**
     * Argument keys: the nav type is stored as a Serializable enum, and the user id and account
     * number are stored as strings.
     */
    protected final static String NAV_TYPE_KEY = "NAV_TYPE_KEY";
    protected final static String USER_ID = "userId";
    protected static final String ACCOUNT_NUMBER = "accountNumber";
    enum NavType {
        OUTAGES,
        USAGE
    }
    MeteredAgreementsListView listView;
    private DialogNotifier dialog;

    public static SelectMeteredAgreementFragment newInstance(NavType navType, String username, String accountNumber) {
        Bundle args = new Bundle();
        args.putSerializable(NAV_TYPE_KEY, navType);
        args.putString(USER_ID, username);
        args.putString(ACCOUNT_NUMBER, accountNumber);
        SelectMeteredAgreementFragment fragment = new SelectMeteredAgreementFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The no-argument constructor sets default arguments: USAGE, the current username and the
     * selected account's number. newInstance then replaces them by calling setArguments again. A
     * selected energy account must exist when this runs, or the lookup chain fails.
     */
    public SelectMeteredAgreementFragment() {
        Bundle args = new Bundle();
        args.putSerializable(NAV_TYPE_KEY, NavType.USAGE);
        args.putString(USER_ID, UserManager.getInstance().getUsername());
        args.putString(ACCOUNT_NUMBER, UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount());
        this.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_agreement, container, false);
        listView = view.findViewById(R.id.listview);
        // The dialog is created before the request is sent, because submitMeteredAgreementsRequest
        // shows it at once.
        dialog = new DialogNotifier(getActivity());
        listView.setOnItemClickListener(this);
        submitMeteredAgreementsRequest();
        return view;
    }

    private void submitMeteredAgreementsRequest() {
        dialog.progressBarDialog();


        GetServicePointRequest request = new GetServicePointRequest();
        // Both ids come from the arguments, so the request follows whatever newInstance or the
        // constructor stored.
        request.setUserId(getArguments().getString(USER_ID));
        request.setAccountId(getArguments().getString(ACCOUNT_NUMBER));
        request.setBrand(PacificorpApp.getOrgId());

        // onResume checks the same tag to decide whether to show the progress dialog again, so
        // both places must use this string.
        GetMeteredAgreementsCallback callback = new GetMeteredAgreementsCallback(getString(R.string.get_service_points_tag));
        PacStitchClient client = (PacStitchClient)PacificorpStitchManager.getInstance().getService(PacStitchClient.class);
        client.getMeteredAgreements(request, callback);
        // Registering the callback as active is what lets isServiceRequestRunning report it as in
        // flight.
        PacificorpStitchManager.getInstance().addActiveRequest(callback);
    }

    @Subscribe
    public void onGetMeteredAgreementsRequestComplete(GetMeteredAgreementsCallback callback) {
        // The dialog is dismissed first, so the progress bar closes whether the result is a
        // success or an error.
        dialog.dismiss();
        if (!callback.hasError()) {
            // The service points are copied into a new list before ServicePointsManager keeps
            // them.
            ArrayList<ServicePoint> servicePointList = new ArrayList<>(((GetServicePointsResponse) callback.getResponse()).getServicePoints());
            ServicePointsManager spm = ServicePointsManager.getInstance();
            spm.setMeteredAgreements(servicePointList);

            // look the list view up again from the current view hierarchy
            listView = getView().findViewById(R.id.listview);
            listView.reloadServicePoints();
        } else {
            // On error the callback's message is shown as-is in an info dialog, and the list is
            // left unchanged.
            dialog.makeInfoNotification(callback.getErrorMessage(), "Error","Ok", null).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // dialog is null if the fragment pauses before onCreateView has run.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Once unregistered, result events are not delivered to this fragment until onResume
        // registers it again.
        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StitchServiceBus.getInstance().register(this);
        // If the tagged request is still running after a pause, the progress dialog is shown again
        // while waiting for its event.
        if (PacificorpStitchManager.getInstance().isServiceRequestRunning(getString(R.string.get_service_points_tag))) {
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (!ClickThrottling.allowClick()) return;

        // The nav type is read from the arguments on each tap.
        NavType navType = (NavType) getArguments().getSerializable(NAV_TYPE_KEY);
        switch (navType) {
            // OUTAGES taps are accepted but cause no navigation.
            case OUTAGES:
                break;
            case USAGE:
                String url = ConfigManager.getInstance((PacificorpApp)PacificorpApp.getContext()).getConfig().getFeatureByName("usageGraph").getUrl();
                ServicePoint servicePoint = (ServicePoint) listView.getAdapter().getItem(position);
                String agreementId = servicePoint.getAgreementId();
                // Built as the feature URL, a slash, the current username, a dash and the
                // agreement id, e.g. base B, user U and agreement A give "B/U-A". It uses the
                // current username, not the USER_ID argument.
                String graphUrl = url + "/" + UserManager.getInstance().getUsername() + "-" + agreementId;
                navigate(R.id.action_selectMeteredAgreementFragmentUsage_to_webViewFragment, WebViewFragment.newInstanceBundle(graphUrl, getString(R.string.flurry_user_viewed_usage_graph), getString(R.string.usage__title)));
                break;
        }
    }

    /**
     * Returns the outage-status request tag from resources.
     */
    private String getOutageStatusRequestTag() {
        return getResources().getString(R.string.get_outage_status_tag);
    }
}

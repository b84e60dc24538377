/*
 * Shows the screen that confirms an outage report, with the account header and an optional "we
 * will contact you" note. The note's visibility comes from a boolean passed through the fragment
 * arguments. That boolean is read in onCreate, before onCreateView builds the layout from it. Two
 * buttons either start a new report or finish the flow through an info dialog.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.util.PacUtil;
import com.mivimex.mobile.android.pacificorp.view.PacBar;

public class ReportOutageConfirmation extends PacFragment implements View.OnClickListener {

    /**
     * Bundle key shared by both factory methods and read back in onCreate, so all three must use
     * this same constant.
     */
    private static final String RECEIVE_ALERTS_KEY = "RECEIVE_ALERTS_KEY";
    /**
     * Stays false unless onCreate finds arguments; it decides whether the contact note is shown.
     */
    public boolean receiveAlerts;

    public ReportOutageConfirmation() {
    }

    public static ReportOutageConfirmation newInstance(boolean receiveAlerts) {
        ReportOutageConfirmation frag = new ReportOutageConfirmation();
        Bundle args = new Bundle();
        args.putBoolean(RECEIVE_ALERTS_KEY, receiveAlerts);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Builds the same arguments as newInstance but without a fragment, for callers that navigate
     * by destination id and pass a bundle.
     */
    public static Bundle newInstanceBundle(boolean receiveAlerts) {
        Bundle args = new Bundle();
        args.putBoolean(RECEIVE_ALERTS_KEY, receiveAlerts);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // With no arguments the field keeps its default of false, so the contact note is hidden.
        if (arguments != null) {
            this.receiveAlerts = arguments.getBoolean(RECEIVE_ALERTS_KEY, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_outage_confirmation, container, false);
        view.findViewById(R.id.btn_new_report).setOnClickListener(this);
        view.findViewById(R.id.btn_done).setOnClickListener(this);

        // Depends on receiveAlerts, which onCreate has already set because the framework calls
        // onCreate before onCreateView.
        updateViewElements(view);
        return view;
    }

    @Override
    protected void setupAppBar(View view) {
        super.setupAppBar(view);

        PacBar pacBar = view.findViewById(com.mivimex.mobile.android.pacificpower.R.id.pac_bar);

        // If the layout has no such bar, the activity's action bar is left unchanged.
        if (pacBar != null) {
            setHasOptionsMenu(false);
            ((AppCompatActivity) getActivity()).setSupportActionBar(pacBar.getToolbar());
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

    }

    private void updateViewElements(View view) {
        TextView tvAccountNumber = view.findViewById(R.id.account_number);
        TextView tvNickname = view.findViewById(R.id.nickname);
        TextView tvAccountIdentifier = view.findViewById(R.id.account_identifier);
        TextView tvAddress = view.findViewById(R.id.address);

        TextView tvWeWillContactYouView = view.findViewById(R.id.we_will_contact_you);
        PacUtil.setupAddressHeader(view.findViewById(R.id.account_and_name_header), tvAccountNumber, tvNickname, tvAccountIdentifier, tvAddress);
        // GONE rather than INVISIBLE, so the hidden note takes no layout space.
        tvWeWillContactYouView.setVisibility(receiveAlerts ? View.VISIBLE : View.GONE);

    }

    @Override
    public String getAnalyticsEventDescription() {
        // Picks one of two analytics labels, so reports tell signed-in and signed-out visits
        // apart.
        if (UserManager.getInstance().isLoggedIn()) {
            return getString(R.string.flurry_node_report_outage_confirmation);
        }
        return getString(R.string.flurry_node_report_outage_confirmation_unauth);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }

    @Override
    public void onClick(View v) {

        // Drops taps that the shared throttle rejects, so a quick double tap cannot start two
        // navigations.
        if (!ClickThrottling.allowClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.btn_new_report:
                // Signed-out users go back through popFlow to the unauthenticated outage screen
                // and are then navigated to it. Signed-in users only go back through popFlow to
                // the check-status screen.
                if (!UserManager.getInstance().isLoggedIn()) {
                    popFlow(R.id.outageUnauthFragment);
                    navigate(R.id.outageUnauthFragment);
                } else {
                    popFlow(R.id.reportOutageCheckStatus);
                }
                break;
            case R.id.btn_done:

                try {
                    // The return to the outage hub happens only when the dialog's button is
                    // pressed, not when Done is tapped. The hub itself stays.
                    new DialogNotifier(getActivity()).makeInfoNotification(getString(R.string.report_outage_confirmation), (DialogInterface dialog, int which) -> {
                        popFlow(R.id.outageHubFragment, false);
                    }).show();
                } catch (Exception e) {
                    // If the dialog cannot be built or shown, the failure is only logged and
                    // tapping Done has no other effect.
                    Log.e("ifdebug", "Failed to display error dialog");
                }
                break;
        }
    }
}

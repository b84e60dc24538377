/*
 * Shows a titled two-row list and acts on a tap by its position. The report row goes to service
 * selection for signed-in users and to the unauthenticated outage screen otherwise. The map row
 * checks the configuration before opening map selection, and the fragment acts as its own item
 * click listener.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.ConfigurationManagerAdapter;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.view.PacBar;

/**
 * The power outages hub, opened from the drawer, the dashboard and sign-in. One row reports or
 * checks an outage, the other opens the outage map.
 */
public class OutageHubFragment extends PacFragment implements AdapterView.OnItemClickListener {

    /**
     * These indices must match the order of the rows array built in onCreateView, or taps go to
     * the wrong destination.
     */
    private static final int ROW_REPORT_OUTAGE = 0;
    private static final int ROW_OUTAGE_MAP = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_outage_hub, container, false);
        // The bar's id comes from the com.mivimex.mobile.android.pacificpower R class, not from
        // this package's R.
        PacBar pacBar = rootView.findViewById(com.mivimex.mobile.android.pacificpower.R.id.pac_bar);
        pacBar.setTitleText(getString(R.string.outage_hub__title));

        // Row positions follow ROW_REPORT_OUTAGE and ROW_OUTAGE_MAP.
        String[] rows = {getString(R.string.outage_hub__report_outage), getString(R.string.outage_hub__outage_map)};
        ListView listview = rootView.findViewById(R.id.listview);
        // ArrayAdapter puts each string into the R.id.title view of a row_outage_hub_item row.
        listview.setAdapter(new ArrayAdapter<>(getContext(), R.layout.row_outage_hub_item, R.id.title, rows));
        listview.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (position == ROW_REPORT_OUTAGE) {
            // Signed-in users pick one of their own service points; others look theirs up first.
            if (UserManager.getInstance().isLoggedIn()) {
                // The bundle from newInstanceBundle carries NavType.OUTAGES, which marks this
                // selection as being for outages.
                navigate(R.id.selectServiceFragment, SelectServiceFragment.newInstanceBundle(SelectServiceFragment.NavType.OUTAGES));
            } else {
                navigate(R.id.outageUnauthFragment);
            }
        } else if (position == ROW_OUTAGE_MAP) {
            // A disabled outage map shows the config's message instead.
            String disabledMessage = ConfigurationManagerAdapter.isOutageMapDisabled();
            // Only null lets the map open; any returned text is shown instead.
            if (disabledMessage != null) {
                new DialogNotifier(getActivity()).infoNotification(disabledMessage);
            } else {
                navigate(R.id.outageMapSelectionFragment);
            }
        }
    }

    @Override
    public String getAnalyticsEventDescription() {
        return "Power Outages";
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.UNAUTHENTICATED;
    }
}

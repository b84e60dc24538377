/*
 * Shows a list of outage map locations taken from the app config, with a footer whose linked
 * phrase opens an explanatory web page. onCreateView registers the outage map feature in the
 * shared Config, binds its locations to the list, and passes the footer to setupOutageInfo, which
 * attaches a clickable span. Tapping a row logs an analytics event and navigates to the map screen
 * with that location's URL. Tapping the link navigates to the web view with the feature's own URL.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.model.features.OutageMapFeature;
import com.dalvito.android.cfgmgr.model.AdditionalFeature;
import com.dalvito.android.cfgmgr.model.Config;

public class OutageMapSelectionFragment extends PacFragment implements AdapterView.OnItemClickListener {

    public static OutageMapSelectionFragment newInstance() {
        return new OutageMapSelectionFragment();
    }

    /* =========================== Overrides =========================== */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_outage_map_selection, container, false);

        ListView listview = rootView.findViewById(R.id.listview);
        // The feature is added to the shared Config every time the view is created, just before it
        // is looked up under the same name. getFeatureByName must return an OutageMapFeature here,
        // or the cast below fails.
        Config config = ConfigManager.getInstance((PacificorpApp) PacificorpApp.getContext()).getConfig();
        config.add(new AdditionalFeature("outageMap", OutageMapFeature.class));

        OutageMapFeature feature = (OutageMapFeature) config.getFeatureByName("outageMap");

        // ArrayAdapter puts each location's toString text into the R.id.title TextView of the row
        // layout.
        ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.row_outage_hub_item, R.id.title, feature.getLocations());
        View footerView = inflater.inflate(R.layout.outage_map_selection_footer, null, false);

        // Adding the footer before setAdapter keeps this working on older platform versions, which
        // required that order.
        listview.addFooterView(footerView);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);

        setupOutageInfo(feature, footerView);

        return rootView;
    }

    /* =========================== Private Methods =========================== */

    private void setupOutageInfo(final OutageMapFeature feature, View footerView) {
        final ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The link's tap is logged first, then the web view opens with the feature URL, an
                // analytics description and an empty title.
                logAnalyticsEvent(R.string.flurry_node_outage_map_understanding);

                navigate(R.id.action_outageMapSelectionFragment_to_webViewFragment,
                        WebViewFragment.newInstanceBundle(feature.getUrl(), getString(R.string.flurry_event_tap_understanding_the_map), ""));
            }
        };

        TextView outageInfo = footerView.findViewById(R.id.outage_map_info);

        final String stringText = getString(R.string.outage_map_info_text);
        final String stringLinkedPart = getString(R.string.outage_map_info_text_substring);

        SpannableString spannableString = new SpannableString(stringText);

        // The linked phrase must occur inside the full text, or indexOf gives -1 and setSpan
        // rejects the range. For example, with text "See Understanding the map" and phrase
        // "Understanding the map", start is 4 and end is 4 + 21 = 25.
        int startSpan = stringText.indexOf(stringLinkedPart);
        int endSpan = startSpan + stringLinkedPart.length();
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the phrase from joining the
        // link.
        spannableString.setSpan(clickableSpan, startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        outageInfo.setText(spannableString);
        // LinkMovementMethod passes taps on the text to the ClickableSpan; without it the span is
        // only styled and never clicked.
        outageInfo.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /* ================================== Overrides ================================= */

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_outage_map_selection);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        // The screen can be opened without signing in.
        return ViewAuthenticationType.UNAUTHENTICATED;
    }

    /* ================================== AdapterView.OnItemClickListener Overrides ================================= */

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i is resolved through the AdapterView, so the item is the adapter's Location
        // for that row.
        OutageMapFeature.Location location = (OutageMapFeature.Location) adapterView.getItemAtPosition(i);

        logAnalyticsEvent("User selected to view outage map for: " + location.getLocation());

        navigate(R.id.action_outageMapSelectionFragment_to_outageMapFragment, OutageMapFragment.newInstanceBundle(location.getUrl()));
    }

}

package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;

/**
 * Shows the outage map page of one location, picked in OutageMapSelectionFragment. It is the web
 * view screen with the location's URL.
 */
public class OutageMapFragment extends WebViewFragment {

    public static Bundle newInstanceBundle(String url) {
        return WebViewFragment.newInstanceBundle(url, "Outage Map", "Outage Map");
    }
}

package com.caltavik.stitchclientandroid.manager;

import android.content.Context;

/**
 * Gives the password half of the Stitch Basic authorization. The real key is hidden in a bundled
 * asset at the given positions; this build holds no decoder for it, so the key is empty.
 */
public class ProxyAuthDelegate {

    public ProxyAuthDelegate(Context context, int[] keyPositions) {
    }

    public String authKey() {
        return "";
    }
}

package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the removeEnrollmentsWithNotifiId service method of stitch.
 */
public class RemoveEnrollmentsCallback extends StitchCallback {

    public RemoveEnrollmentsCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

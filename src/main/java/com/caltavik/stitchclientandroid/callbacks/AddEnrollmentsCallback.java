package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the addEnrollments service method of stitch.
 */
public class AddEnrollmentsCallback extends StitchCallback {

    public AddEnrollmentsCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

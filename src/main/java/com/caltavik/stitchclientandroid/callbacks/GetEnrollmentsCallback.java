package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the getEnrollments service method of stitch.
 */
public class GetEnrollmentsCallback extends StitchCallback {

    public GetEnrollmentsCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

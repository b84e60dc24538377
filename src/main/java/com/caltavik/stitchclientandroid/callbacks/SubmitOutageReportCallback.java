package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the submitOutageReport service method of stitch.
 */
public class SubmitOutageReportCallback extends StitchCallback {

    public SubmitOutageReportCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

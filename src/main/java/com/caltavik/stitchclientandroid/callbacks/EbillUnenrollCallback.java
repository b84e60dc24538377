package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the eBillUnenroll service method of stitch.
 */
public class EbillUnenrollCallback extends StitchCallback {

    public EbillUnenrollCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

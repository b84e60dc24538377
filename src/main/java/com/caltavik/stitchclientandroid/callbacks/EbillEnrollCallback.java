package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the ebillEnroll service method of stitch.
 */
public class EbillEnrollCallback extends StitchCallback {

    public EbillEnrollCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

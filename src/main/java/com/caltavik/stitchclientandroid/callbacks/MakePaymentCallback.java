package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the makePayment service method of stitch.
 */
public class MakePaymentCallback extends StitchCallback {

    public MakePaymentCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

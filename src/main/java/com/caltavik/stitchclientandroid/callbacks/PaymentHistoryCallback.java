package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the getPaymentHistory service method of stitch.
 */
public class PaymentHistoryCallback extends StitchCallback {

    public PaymentHistoryCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

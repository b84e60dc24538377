package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.caltavik.stitchclientandroid.dto.response.PaymentInfoResponse;

/**
 * Response callback for calls to the getPaymentInfo service method of stitch.
 */
public class GetPaymentInfoCallback extends StitchCallback<PaymentInfoResponse> {

    public GetPaymentInfoCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.caltavik.stitchclientandroid.dto.response.GetBillResponse;

/**
 * Response callback for calls to the getBill and getBillPdf service method of stitch.
 */
public class GetBillCallback extends StitchCallback<GetBillResponse> {

    public GetBillCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

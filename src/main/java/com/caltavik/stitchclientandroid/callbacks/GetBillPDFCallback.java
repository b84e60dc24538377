package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import retrofit.client.Response;

/**
 * Response callback for calls to the getPDF service method of stitch.
 */
public class GetBillPDFCallback extends StitchCallback<Response> {

    public GetBillPDFCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

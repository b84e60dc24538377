package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.caltavik.stitchclientandroid.dto.response.GetOutageStatusResponse;

/**
 * Response callback for calls to the getOutageStatus service method of stitch.
 */
public class GetOutageStatusCallback extends StitchCallback<GetOutageStatusResponse> {

    public GetOutageStatusCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the getLoginToken service method of stitch.
 */
public class GetLoginTokenCallback extends StitchCallback {

    public GetLoginTokenCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the verifyIdentity service method of stitch.
 */
public class VerifyIndentityCallback extends StitchCallback {

    public VerifyIndentityCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the recoverUserId service method of stitch.
 */
public class RecoverUserIdCallback extends StitchCallback {

    public RecoverUserIdCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the changePassword service method of stitch.
 */
public class ChangePasswordCallback extends StitchCallback {

    public ChangePasswordCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the recoverPassword service method of stitch.
 */
public class RecoverPasswordCallback extends StitchCallback {

    public RecoverPasswordCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

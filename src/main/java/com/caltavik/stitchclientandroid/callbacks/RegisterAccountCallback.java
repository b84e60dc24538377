package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the registerAccount service method of stitch.
 */
public class RegisterAccountCallback extends StitchCallback {

    public RegisterAccountCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

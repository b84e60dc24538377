package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the createNewUser service method of stitch.
 */
public class CreateNewUserCallback extends StitchCallback {

    public CreateNewUserCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

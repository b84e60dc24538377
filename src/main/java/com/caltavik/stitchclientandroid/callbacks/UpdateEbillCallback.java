package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the updateEbillInformation service method of stitch.
 */
public class UpdateEbillCallback extends StitchCallback {

    public UpdateEbillCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

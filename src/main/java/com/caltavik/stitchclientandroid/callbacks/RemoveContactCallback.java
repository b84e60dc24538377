package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the removeContact service method of stitch.
 */
public class RemoveContactCallback extends StitchCallback {

    public RemoveContactCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

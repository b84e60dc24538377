package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the deleteMessage service method of stitch.
 */
public class DeleteMessageCallback extends StitchCallback {

    public DeleteMessageCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

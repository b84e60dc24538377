package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the uploadPhotos service method of stitch.
 */
public class UploadOutagePhotosCallback extends StitchCallback {

    public UploadOutagePhotosCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

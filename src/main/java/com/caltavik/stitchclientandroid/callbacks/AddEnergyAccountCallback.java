package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the addEnergyAccount service method of stitch.
 */
public class AddEnergyAccountCallback extends StitchCallback {

    public AddEnergyAccountCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

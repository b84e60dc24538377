package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the addMeterReading service method of stitch.
 */
public class AddMeterReadCallback extends StitchCallback {

    public AddMeterReadCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

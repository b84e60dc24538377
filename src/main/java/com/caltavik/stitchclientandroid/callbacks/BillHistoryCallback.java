package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the getBillHistory service method of stitch.
 */
public class BillHistoryCallback extends StitchCallback {

    public BillHistoryCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

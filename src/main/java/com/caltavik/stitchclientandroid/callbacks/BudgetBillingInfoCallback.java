package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the budgetBillingInfo service method of stitch.
 */
public class BudgetBillingInfoCallback extends StitchCallback {

    public BudgetBillingInfoCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

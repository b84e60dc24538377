package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Response callback for calls to the budgetBillingEnroll service method of stitch.
 */
public class BudgetBillingEnrollmentCallback extends StitchCallback {

    public BudgetBillingEnrollmentCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

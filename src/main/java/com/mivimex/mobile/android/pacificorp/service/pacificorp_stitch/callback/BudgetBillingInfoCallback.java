/*
 * Types the result as BudgetBillingInfo and builds the callback around the instance returned by
 * PacificorpStitchManager.getInstance().
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.BudgetBillingInfo;

/**
 * Response callback for calls to the getBudgetBillingInfo service method of stitch.
 *
 */

public class BudgetBillingInfoCallback extends StitchCallback<BudgetBillingInfo> {

	/**
	 * Takes a single string and forwards it unchanged; the caller never supplies the manager for
	 * the super call.
	 */
	public BudgetBillingInfoCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
}

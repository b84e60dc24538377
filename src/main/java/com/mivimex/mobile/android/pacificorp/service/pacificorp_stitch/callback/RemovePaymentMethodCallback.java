package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;

/**
 * Response callback for calls to the removePaymentMethod service method of stitch.
 *
 */

public class RemovePaymentMethodCallback extends StitchCallback {

	/**
	 * Raw StitchCallback, so the result has no declared type; the manager is the
	 * PacificorpStitchManager singleton.
	 */
	public RemovePaymentMethodCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

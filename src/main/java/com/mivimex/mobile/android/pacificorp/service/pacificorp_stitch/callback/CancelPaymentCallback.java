package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;

/**
 * Response callback for calls to the cancelPayment service method of stitch.
 *
 */

public class CancelPaymentCallback extends StitchCallback {

	/**
	 * Raw StitchCallback, so the response body has no declared type; uses the
	 * PacificorpStitchManager singleton.
	 */
	public CancelPaymentCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

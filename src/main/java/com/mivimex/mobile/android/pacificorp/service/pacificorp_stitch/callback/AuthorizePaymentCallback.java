package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.Payment;

/**
 * Response callback for calls to the authorizePayment service method of stitch.
 *
 */

public class AuthorizePaymentCallback extends StitchCallback<Payment> {

	/**
	 * Delivers a Payment model; the manager is fixed to the PacificorpStitchManager singleton, so
	 * the caller cannot substitute another one.
	 */
	public AuthorizePaymentCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

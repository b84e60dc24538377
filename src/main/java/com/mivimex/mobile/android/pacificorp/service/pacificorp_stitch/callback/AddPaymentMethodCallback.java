package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PaymentMethod;

/**
 * Response callback for calls to the addPaymentMethod service method of stitch.
 *
 */

public class AddPaymentMethodCallback extends StitchCallback<PaymentMethod> {

	/**
	 * Always binds the PacificorpStitchManager singleton; the string is passed where the
	 * enrollment callbacks pass host.
	 */
	public AddPaymentMethodCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

/*
 * Types the result as PaymentInfoResponse and pairs the caller's string with the manager from
 * PacificorpStitchManager.getInstance().
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.PaymentInfoResponse;

/**
 * Response callback for calls to the getPaymentInfo service method of stitch.
 *
 */

public class GetPaymentInfoCallback extends StitchCallback<PaymentInfoResponse> {

	/**
	 * The final modifier only stops the parameter from being reassigned, and the value goes to
	 * StitchCallback unchanged.
	 */
	public GetPaymentInfoCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

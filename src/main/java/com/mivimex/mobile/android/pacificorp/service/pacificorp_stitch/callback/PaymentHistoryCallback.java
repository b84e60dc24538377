/*
 * Types the result as the single object PaymentResponse, unlike BillHistoryCallback's list type,
 * and takes its manager from PacificorpStitchManager.getInstance().
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.PaymentResponse;

/**
 * Response callback for calls to the getPaymentHistory service method of stitch.
 *
 */

public class PaymentHistoryCallback extends StitchCallback<PaymentResponse> {

	/**
	 * Forwards the caller's string unchanged.
	 */
	public PaymentHistoryCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

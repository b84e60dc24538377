package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;

/**
 * Response callback for calls to the getBill service method of stitch.
 *
 */

public class GetBillCallback extends StitchCallback<String> {

	/**
	 * Typed to String, so the bill arrives as text rather than a parsed model.
	 */
	public GetBillCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

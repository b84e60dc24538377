/*
 * Types the result as ValidateAccountResponse and binds the callback to the manager returned by
 * PacificorpStitchManager.getInstance().
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.ValidateAccountResponse;

/**
 * Response callback for calls to the validateAccount service method of stitch.
 *
 */

public class ValidateAccountCallback extends StitchCallback<ValidateAccountResponse> {

	/**
	 * The string parameter named manager is the only input and becomes the second StitchCallback
	 * argument unchanged.
	 */
	public ValidateAccountCallback(String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

/*
 * Types the result as PacUserResponse, which AuthenticateUserCallback and
 * UserAccountDetailsCallback also use, so one response class serves all three calls.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse;

/**
 * Response callback for calls to the getUserInformation service method of stitch.
 *
 */

public class GetUserInformationCallback extends StitchCallback<PacUserResponse> {

	/**
	 * Only the string is caller-supplied; getInstance() provides the manager.
	 */
	public GetUserInformationCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

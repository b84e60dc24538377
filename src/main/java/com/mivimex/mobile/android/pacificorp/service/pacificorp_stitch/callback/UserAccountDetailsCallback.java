/*
 * Types the result as PacUserResponse and looks up the manager through
 * PacificorpStitchManager.getInstance() each time an instance is constructed.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse;

/**
 * Response callback for calls to the getUserAccountDetails service method of stitch.
 *
 */

public class UserAccountDetailsCallback extends StitchCallback<PacUserResponse> {

	/**
	 * The string is the only input and goes to StitchCallback unchanged.
	 */
	public UserAccountDetailsCallback(String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

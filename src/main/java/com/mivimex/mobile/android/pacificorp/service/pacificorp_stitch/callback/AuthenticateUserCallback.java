package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse;

/**
 * Response callback for calls to the authenticateUser service method of stitch.
 *
 */

public class AuthenticateUserCallback extends StitchCallback<PacUserResponse>
{

	/**
	 * Shares PacUserResponse with the getUserInformation and getUserAccountDetails callbacks, so a
	 * change to that model affects all three.
	 */
	public AuthenticateUserCallback(String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

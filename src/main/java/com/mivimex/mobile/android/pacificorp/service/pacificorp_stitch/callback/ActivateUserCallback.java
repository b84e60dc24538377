package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;

/**
 * Response callback for calls to the activateUser service method of stitch.
 *
 */

public class ActivateUserCallback extends StitchCallback {

	/**
	 * Raw StitchCallback, so no response type is bound; the string goes where the enrollment
	 * callbacks pass host.
	 */
	public ActivateUserCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

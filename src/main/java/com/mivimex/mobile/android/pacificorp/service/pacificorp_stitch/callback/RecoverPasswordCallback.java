package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;

/**
 * Response callback for calls to the recoverPassword service method of stitch.
 *
 */

public class RecoverPasswordCallback extends StitchCallback {

	/**
	 * Raw StitchCallback, so no result type is bound; the manager is the PacificorpStitchManager
	 * singleton.
	 */
	public RecoverPasswordCallback(String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

/*
 * Fixes the payload type to RecoverUserIdResponse, whereas RecoverPasswordCallback declares no
 * type argument, and uses the manager from PacificorpStitchManager.getInstance().
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.RecoverUserIdResponse;

/**
 * Response callback for calls to the recoverUserId service method of stitch.
 *
 */

public class RecoverUserIdCallback extends StitchCallback<RecoverUserIdResponse> {

	/**
	 * The caller provides only the string.
	 */
	public RecoverUserIdCallback(String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

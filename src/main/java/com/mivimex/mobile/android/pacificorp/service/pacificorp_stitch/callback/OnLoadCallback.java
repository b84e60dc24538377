/*
 * Types the result as OnLoadResponse; it never calls PacificorpStitchManager.getInstance(), so the
 * caller must supply the StitchServiceManager along with the string.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.OnLoadResponse;

/**
 * Callback for the onLoad method in Stitch.
 *
 */
public class OnLoadCallback extends StitchCallback<OnLoadResponse> {

	/**
	 * Both arguments go straight to StitchCallback.
	 */
	public OnLoadCallback(StitchServiceManager manager, String host) {
		super(manager, host);
	}
	
}

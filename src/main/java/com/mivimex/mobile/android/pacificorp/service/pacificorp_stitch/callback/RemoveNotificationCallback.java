package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;

/**
 * Response callback for calls to the removeNotification service method of stitch.
 *
 */

public class RemoveNotificationCallback extends StitchCallback {

	/**
	 * Raw StitchCallback, so no response type is bound; always uses the PacificorpStitchManager
	 * singleton.
	 */
	public RemoveNotificationCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

/*
 * Declared without a type argument, and the caller supplies both the StitchServiceManager and the
 * string.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Callback for the removeEnrollment method in Stitch.
 *
 */
public class RemoveEnrollmentCallback extends StitchCallback {

	/**
	 * Both arguments go straight to StitchCallback.
	 */
	public RemoveEnrollmentCallback(StitchServiceManager manager, String host) {
		super(manager, host);
	}

}

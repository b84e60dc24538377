/*
 * Built on the manager from PacificorpStitchManager.getInstance() and declared without a type
 * argument, so no result class is fixed here.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;

public class RegisterDeviceCallback extends StitchCallback {

	/**
	 * Forwards its string unchanged.
	 */
	public RegisterDeviceCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

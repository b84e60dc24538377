/*
 * Types the result as the library's Enrollment, and leaves the caller to choose the
 * StitchServiceManager instead of using PacificorpStitchManager.getInstance().
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Callback for the addEnrollment method in Stitch.
 *
 */
public class AddEnrollmentCallback extends StitchCallback<Enrollment> {

	/**
	 * Both arguments go unchanged to the StitchCallback constructor, so the callback uses
	 * whichever manager the caller passes.
	 */
	public AddEnrollmentCallback(StitchServiceManager manager, String host) {
		super(manager, host);
	}

}

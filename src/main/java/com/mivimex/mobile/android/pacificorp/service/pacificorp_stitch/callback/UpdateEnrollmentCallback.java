/*
 * Types the result as the library's Enrollment, as AddEnrollmentCallback does, and leaves the
 * StitchServiceManager to the caller.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

/**
 * Callback for the updateEnrollment method in Stitch.
 *
 */
public class UpdateEnrollmentCallback extends StitchCallback<Enrollment> {

	/**
	 * Both arguments go to StitchCallback unchanged.
	 */
	public UpdateEnrollmentCallback(StitchServiceManager manager, String host) {
		super(manager, host);
	}
	
}

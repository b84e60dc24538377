/*
 * Types the result as GetPushNotificationStatusResponse, built on the manager from
 * PacificorpStitchManager.getInstance().
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.GetPushNotificationStatusResponse;

/**
 * The class name says Notifications while the response type says Notification, so search for both
 * spellings when tracing this call.
 */
public class GetPushNotificationsStatusCallback extends StitchCallback<GetPushNotificationStatusResponse> {

	/**
	 * Forwards the caller's string unchanged.
	 */
	public GetPushNotificationsStatusCallback(String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

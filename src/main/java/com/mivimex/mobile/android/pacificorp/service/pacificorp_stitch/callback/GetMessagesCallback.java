package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;

import retrofit.client.Response;

/**
 * Response callback for calls to the getMessages service method of stitch.
 *
 */

public class GetMessagesCallback extends StitchCallback<Response> {

	/**
	 * Typed to Retrofit's Response, so handlers get the whole HTTP response and must read the body
	 * themselves.
	 */
	public GetMessagesCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

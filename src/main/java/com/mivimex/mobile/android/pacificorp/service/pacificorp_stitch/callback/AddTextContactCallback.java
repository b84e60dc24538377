/*
 * Fixes the addTextContact payload type to AddTextContactResponse and pairs the caller's string
 * with the manager from PacificorpStitchManager.getInstance().
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.AddTextContactResponse;

/**
 * Response callback for calls to the addTextContact service method of stitch.
 *
 */

public class AddTextContactCallback extends StitchCallback<AddTextContactResponse> {

	/**
	 * The string named manager is only forwarded as the second StitchCallback argument, and its
	 * meaning is left to StitchCallback.
	 */
	public AddTextContactCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

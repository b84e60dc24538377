/*
 * Types the result as GetOutageStatusResponse and fixes the manager to the instance returned by
 * PacificorpStitchManager.getInstance().
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.GetOutageStatusResponse;

/**
 * Callback for the getOutageStatus method in Stitch.
 *
 */
public class GetOutageStatusCallback extends
		StitchCallback<GetOutageStatusResponse> {

	/**
	 * This parameter is named host, while most sibling callbacks name the same second argument
	 * manager; both fill the same StitchCallback slot.
	 */
	public GetOutageStatusCallback(String host) {
		super(PacificorpStitchManager.getInstance(), host);
	}
}

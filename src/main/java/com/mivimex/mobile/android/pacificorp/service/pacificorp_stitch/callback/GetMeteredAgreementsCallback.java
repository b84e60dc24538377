/*
 * Uses GetServicePointsResponse as its result type, the same type as GetServicePointsCallback, so
 * both calls expect one response shape and changes to that class reach both.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.GetServicePointsResponse;

/**
 * Response callback for calls to the getMeteredAgreements service method of stitch.
 *
 */

public class GetMeteredAgreementsCallback extends StitchCallback<GetServicePointsResponse> {

	/**
	 * Only the string comes from the caller, and it is passed through unchanged.
	 */
	public GetMeteredAgreementsCallback(String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

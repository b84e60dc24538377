/*
 * Types the result as GetServicePointsResponse, the type GetMeteredAgreementsCallback also uses,
 * so edits to that response class affect both callbacks.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.GetServicePointsResponse;

/**
 * Response callback for calls to the getServicePoints service method of stitch.
 *
 */

public class GetServicePointsCallback extends StitchCallback<GetServicePointsResponse> {

	/**
	 * Sends the string as StitchCallback's second argument, next to the manager from
	 * getInstance().
	 */
	public GetServicePointsCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

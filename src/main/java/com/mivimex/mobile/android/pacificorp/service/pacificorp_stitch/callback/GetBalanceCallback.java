package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.AccountBalance;

/**
 * Response callback for calls to the getBalance service method of stitch.
 *
 */

public class GetBalanceCallback extends StitchCallback<AccountBalance> {

	/**
	 * Delivers an AccountBalance model; the manager is always the PacificorpStitchManager
	 * singleton and the string is the second argument.
	 */
	public GetBalanceCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

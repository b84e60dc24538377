/*
 * The generic parameter is the list type ArrayList<BillHistory> itself, not a single BillHistory,
 * and the manager comes from PacificorpStitchManager.getInstance().
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.BillHistory;

import java.util.ArrayList;

/**
 * Response callback for calls to the getBillHistory service method of stitch.
 *
 */

public class BillHistoryCallback extends StitchCallback<ArrayList<BillHistory>> {

	/**
	 * getInstance() runs on every construction, so each new callback takes whatever instance it
	 * returns at that moment.
	 */
	public BillHistoryCallback(final String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}

}

/*
 * Types the add-contact result as the library's Contact and binds the callback to the instance
 * returned by PacificorpStitchManager.getInstance().
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback;

import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;

public class AddContactCallback extends StitchCallback<Contact>
{

	/**
	 * The caller supplies only the string; the manager is never passed in.
	 */
	public AddContactCallback(String manager) {
		super(PacificorpStitchManager.getInstance(), manager);
	}
	
}

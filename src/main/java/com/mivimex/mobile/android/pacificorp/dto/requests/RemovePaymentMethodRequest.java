/*
 * Credentialed request that names a payment method to remove by its ACH sequence string.
 */
package com.mivimex.mobile.android.pacificorp.dto.requests;

import com.mivimex.mobile.android.pacificorp.dto.NeedsCredentials;

public class RemovePaymentMethodRequest extends NeedsCredentials {
	private String achSequence;

	public String getAchSequence() {
		return achSequence;
	}

	public void setAchSequence(String achSequence) {
		this.achSequence = achSequence;
	}
	
}

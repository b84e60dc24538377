/*
 * Credentialed request that carries a single alert-type string, which the class stores unchecked.
 */
package com.mivimex.mobile.android.pacificorp.dto.requests;

import com.mivimex.mobile.android.pacificorp.dto.NeedsCredentials;

public class NotificationRequest extends NeedsCredentials {
	private String alertType;

	public String getAlertType() {
		return alertType;
	}

	public void setAlertType(String alertType) {
		this.alertType = alertType;
	}
	
}

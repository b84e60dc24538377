package com.mivimex.mobile.android.pacificorp.dto;

/**
 * Billing address of a card payment sent to the payment processor; the app fills in only the
 * postal code.
 */
public class WUAddress {
	private String postalCode;

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
}

package com.mivimex.mobile.android.pacificorp.dto;

import com.mivimex.mobile.android.pacificorp.util.AddressFormatter;

/**
 * A street address (address1, address2, city, state, postalCode) with the getters the screens
 * read. The full address is the one-line form AddressFormatter makes.
 */
public class Address extends com.mivimex.mobile.core.model.selfservice.Address {

	public String getState() {
		return state;
	}

	public String getFullAddress() {
		return AddressFormatter.format(this);
	}
}

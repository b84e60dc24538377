/*
 * Builds a one-line postal address as street, city, state and postal code; a null field prints as
 * "null".
 */
package com.mivimex.mobile.android.pacificorp.util;

import com.mivimex.mobile.core.model.selfservice.Address;

public class AddressFormatter {
    public static String format(Address address) {
        return String.format("%s, %s, %s %s", address.address1, address.city, address.state, address.postalCode);
    }
}

/*
 * Holds a postal address in public mutable fields, with no validation.
 */
package com.mivimex.mobile.core.model.selfservice;

public class Address {
	public String address1;
	public String address2;
	public String city;
	public String state;
	public String postalCode;
}

/*
 * A plain mutable bean with one getter and one setter per field. Nothing is validated or
 * defaulted, so every field, including the nested WUPayment and WUAddress objects, stays null
 * until a caller sets it.
 */
package com.mivimex.mobile.android.pacificorp.dto.requests;

import com.mivimex.mobile.android.pacificorp.dto.WUPayment;
import com.mivimex.mobile.android.pacificorp.dto.WUAddress;

/**
 * A card payment for the payment processor: who pays (names, email), for which utility account
 * and operating company ("PP" or "RMP"), the charge and the billing address. accountType is
 * "RESIDENTIAL" or "COMMERCIAL".
 */
public class WUInsertPaymentRequest {
	private String accountType;
	private String emailAddress;
	private String fullName;
	private String firstName;
	/**
	 * fullName is kept apart from firstName and lastName, and nothing here derives one from the
	 * others, so callers set all three.
	 */
	private String lastName;
	private String utilityAccountNum;
	private String operatingCompany;
	private WUPayment payment;
	private WUAddress address;

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getUtilityAccountNum() {
		return utilityAccountNum;
	}

	public void setUtilityAccountNum(String utilityAccountNum) {
		this.utilityAccountNum = utilityAccountNum;
	}

	public String getOperatingCompany() {
		return operatingCompany;
	}

	public void setOperatingCompany(String operatingCompany) {
		this.operatingCompany = operatingCompany;
	}

	public WUPayment getPayment() {
		return payment;
	}

	/**
	 * The setter stores the given WUPayment itself, so later changes to that object still show up
	 * in this request; setAddress works the same way.
	 */
	public void setPayment(WUPayment payment) {
		this.payment = payment;
	}

	public WUAddress getAddress() {
		return address;
	}

	public void setAddress(WUAddress address) {
		this.address = address;
	}
}

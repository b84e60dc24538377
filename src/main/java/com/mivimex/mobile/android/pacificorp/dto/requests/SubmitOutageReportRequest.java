/*
 * Credentialed request for an outage report. It holds the reporter's name, service site and
 * sequence identifiers, a state, an email address, an SMS phone number and four callback flags.
 * Each field has a plain get/set pair, and the class never links the flags to the contact fields.
 */
package com.mivimex.mobile.android.pacificorp.dto.requests;

import com.mivimex.mobile.android.pacificorp.dto.NeedsCredentials;

public class SubmitOutageReportRequest extends NeedsCredentials {
	private String creatorName;
	/**
	 * The site identifier and service sequence are both strings and are stored without checks.
	 */
	private String serviceDeliverySiteIdn;
	private String serviceSeq;
	private String state;
	private String emailAddress;
	/**
	 * Storing an email address or SMS number does not switch on the matching flag, and setting a
	 * flag does not require the contact value.
	 */
	private String smsPhoneNumber;
	/**
	 * The flags are primitive booleans, so an unset flag reads as false rather than null. The four
	 * are independent, so any combination, including all false, is allowed.
	 */
	private boolean mobileCallbackFlag;
	private boolean telephoneCallbackFlag;
	private boolean emailCallbackFlag;
	private boolean smsCallbackFlag;

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getServiceDeliverySiteIdn() {
		return serviceDeliverySiteIdn;
	}

	public void setServiceDeliverySiteIdn(String serviceDeliverySiteIdn) {
		this.serviceDeliverySiteIdn = serviceDeliverySiteIdn;
	}

	public String getServiceSeq() {
		return serviceSeq;
	}

	public void setServiceSeq(String serviceSeq) {
		this.serviceSeq = serviceSeq;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getSmsPhoneNumber() {
		return smsPhoneNumber;
	}

	public void setSmsPhoneNumber(String smsPhoneNumber) {
		this.smsPhoneNumber = smsPhoneNumber;
	}

	public boolean isMobileCallbackFlag() {
		return mobileCallbackFlag;
	}

	public void setMobileCallbackFlag(boolean mobileCallbackFlag) {
		this.mobileCallbackFlag = mobileCallbackFlag;
	}

	public boolean isTelephoneCallbackFlag() {
		return telephoneCallbackFlag;
	}

	public void setTelephoneCallbackFlag(boolean telephoneCallbackFlag) {
		this.telephoneCallbackFlag = telephoneCallbackFlag;
	}

	public boolean isEmailCallbackFlag() {
		return emailCallbackFlag;
	}

	public void setEmailCallbackFlag(boolean emailCallbackFlag) {
		this.emailCallbackFlag = emailCallbackFlag;
	}

	public boolean isSmsCallbackFlag() {
		return smsCallbackFlag;
	}

	public void setSmsCallbackFlag(boolean smsCallbackFlag) {
		this.smsCallbackFlag = smsCallbackFlag;
	}
}

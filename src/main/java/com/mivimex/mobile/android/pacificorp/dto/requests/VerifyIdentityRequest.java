/*
 * Credentialed request that carries identity details as strings. These are an account password, a
 * nickname, a driver's license number and state, a social security number, a tax ID and a date of
 * birth. The class pairs each with a getter and setter and does not require any of them.
 */
package com.mivimex.mobile.android.pacificorp.dto.requests;

import com.mivimex.mobile.android.pacificorp.dto.NeedsCredentials;

public class VerifyIdentityRequest extends NeedsCredentials {
	private String custAcctPassword;
	private String nickname;
	/**
	 * The license number and its state are separate fields, so setting one does not check or fill
	 * in the other.
	 */
	private String drivingLicenseNo;
	private String drivingLicenseState;
	private String socialSecurityNo;
	private String taxId;
	/**
	 * The date of birth is an unparsed string, so its format is left to whoever builds the
	 * request.
	 */
	private String dob;
	
	public String getCustAcctPassword() {
		return custAcctPassword;
	}
	public void setCustAcctPassword(String custAcctPassword) {
		this.custAcctPassword = custAcctPassword;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getDrivingLicenseNo() {
		return drivingLicenseNo;
	}
	public void setDrivingLicenseNo(String drivingLicenseNo) {
		this.drivingLicenseNo = drivingLicenseNo;
	}
	public String getDrivingLicenseState() {
		return drivingLicenseState;
	}
	public void setDrivingLicenseState(String drivingLicenseState) {
		this.drivingLicenseState = drivingLicenseState;
	}
	public String getSocialSecurityNo() {
		return socialSecurityNo;
	}
	public void setSocialSecurityNo(String socialSecurityNo) {
		this.socialSecurityNo = socialSecurityNo;
	}
	public String getTaxId() {
		return taxId;
	}
	public void setTaxId(String taxId) {
		this.taxId = taxId;
	}
	public String getDob() {
		return dob;
	}
	public void setDob(String dob) {
		this.dob = dob;
	}
	
}

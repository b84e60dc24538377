/*
 * Extends CredentialsRequest with identity details: an account password, a nickname, a driving
 * licence number and state, a social security number, a date of birth and a tax id. Every field is
 * a String that the setters store and the getters return as given, with no format checks, masking
 * or validation.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;

public class VerifyIdentityRequest extends CredentialsRequest{
    /**
     * This is an ordinary String field, so the value stays on the object until a setter replaces
     * it.
     */
    private String custAcctPassword;
    private String nickname;
    private String drivingLicenseNo;
    private String drivingLicenseState;
    private String socialSecurityNo;
    /**
     * dob is a plain String, so its date format is whatever the caller supplies, and nothing here
     * parses it.
     */
    private String dob;
    private String taxId;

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

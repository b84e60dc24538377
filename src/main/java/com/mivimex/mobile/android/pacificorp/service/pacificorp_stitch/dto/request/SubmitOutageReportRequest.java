/*
 * Carries one outage report on top of CredentialsRequest: a callback number, optional coordinates,
 * site identifiers, two state strings and a set of callback preference flags. Every accessor
 * stores or returns its field unchanged, with no validation and no checks across fields. The email
 * and SMS flags each sit beside a matching address or number field, but nothing here links them.
 * Setting a flag leaves its partner field as it was, so a caller must fill both.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;

public class SubmitOutageReportRequest extends CredentialsRequest{

    private String callbackNumber;
    /**
     * Latitude and longitude are boxed Double, so a report can leave its position unset as null
     * instead of 0.0, which is itself a real coordinate.
     */
    private Double latitude;
    private Double longitude;
    private String creatorName;
    /**
     * These three identifiers share their names with fields in GetOutageStatusResponse, and all of
     * them are held as plain strings.
     */
    private String serviceDeliverySiteIdn;
    private String servicePointId;
    private String serviceSeq;
    /**
     * state and usState are independent fields, and setting one never changes the other.
     */
    private String state;
    private String usState;
    /**
     * Primitive flags default to false, so a flag that was never set reads as false, never as
     * null.
     */
    private boolean mobileCallbackFlag;
    private boolean telephoneCallbackFlag;
    private boolean emailCallbackFlag;
    private String emailAddress;
    private boolean smsCallbackFlag;
    private String smsPhoneNumber;

    public String getCallbackNumber() {
        return callbackNumber;
    }

    public void setCallbackNumber(String callbackNumber) {
        this.callbackNumber = callbackNumber;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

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

    public String getServicePointId() {
        return servicePointId;
    }

    public void setServicePointId(String servicePointId) {
        this.servicePointId = servicePointId;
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

    public String getUsState() {
        return usState;
    }

    public void setUsState(String usState) {
        this.usState = usState;
    }

    /**
     * Boolean accessors use the is prefix, the JavaBeans form for primitive boolean properties.
     */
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

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public boolean isSmsCallbackFlag() {
        return smsCallbackFlag;
    }

    public void setSmsCallbackFlag(boolean smsCallbackFlag) {
        this.smsCallbackFlag = smsCallbackFlag;
    }

    public String getSmsPhoneNumber() {
        return smsPhoneNumber;
    }

    public void setSmsPhoneNumber(String smsPhoneNumber) {
        this.smsPhoneNumber = smsPhoneNumber;
    }

}

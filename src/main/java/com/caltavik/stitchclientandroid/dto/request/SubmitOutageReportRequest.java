/*
 * Request bean for reporting a power outage; it extends CredentialsRequest, inheriting whatever
 * that type carries, and adds the creator name, a service sequence, the PowerState, a location and
 * how the reporter wants to be called back. Each callback channel has its own Boolean flag, and
 * the email and SMS flags sit beside the address or number they relate to. Every field is a boxed
 * or reference type, so any of them can be null, meaning not set, rather than false or zero.
 */
package com.caltavik.stitchclientandroid.dto.request;

import com.caltavik.stitchclientandroid.dto.PowerState;

public class SubmitOutageReportRequest extends CredentialsRequest {
    private String creatorName;
    private String serviceSeq;
    private PowerState state;
    /**
     * Boxed Booleans give three states: true, false, or null when the flag was never set; code
     * that unboxes them must handle null first.
     */
    private Boolean mobileCallbackFlag;
    private Boolean telephoneCallbackFlag;
    private Boolean emailCallbackFlag;
    /**
     * Nothing here ties emailAddress to emailCallbackFlag or smsPhoneNumber to smsCallbackFlag, so
     * either can be set without the other.
     */
    private String emailAddress;
    private Boolean smsCallbackFlag;
    private String smsPhoneNumber;
    private String callbackNumber;
    /**
     * Latitude and longitude are separate nullable Doubles with no range check, so one may be set
     * without the other.
     */
    private Double latitude;
    private Double longitude;
    private String servicePointId;

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getServiceSeq() {
        return serviceSeq;
    }

    public void setServiceSeq(String serviceSeq) {
        this.serviceSeq = serviceSeq;
    }

    public PowerState getState() {
        return state;
    }

    public void setState(PowerState state) {
        this.state = state;
    }

    public Boolean getMobileCallbackFlag() {
        return mobileCallbackFlag;
    }

    public void setMobileCallbackFlag(Boolean mobileCallbackFlag) {
        this.mobileCallbackFlag = mobileCallbackFlag;
    }

    public Boolean getTelephoneCallbackFlag() {
        return telephoneCallbackFlag;
    }

    public void setTelephoneCallbackFlag(Boolean telephoneCallbackFlag) {
        this.telephoneCallbackFlag = telephoneCallbackFlag;
    }

    public Boolean getEmailCallbackFlag() {
        return emailCallbackFlag;
    }

    public void setEmailCallbackFlag(Boolean emailCallbackFlag) {
        this.emailCallbackFlag = emailCallbackFlag;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public Boolean getSmsCallbackFlag() {
        return smsCallbackFlag;
    }

    public void setSmsCallbackFlag(Boolean smsCallbackFlag) {
        this.smsCallbackFlag = smsCallbackFlag;
    }

    public String getSmsPhoneNumber() {
        return smsPhoneNumber;
    }

    public void setSmsPhoneNumber(String smsPhoneNumber) {
        this.smsPhoneNumber = smsPhoneNumber;
    }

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

    public String getServicePointId() {
        return servicePointId;
    }

    public void setServicePointId(String servicePointId) {
        this.servicePointId = servicePointId;
    }
}

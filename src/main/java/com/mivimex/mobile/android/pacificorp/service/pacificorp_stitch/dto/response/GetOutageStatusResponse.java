/*
 * Holds an outage status result and lets Android pass it between components through a Parcel.
 * Values arrive through the three-argument constructor and the setters. writeToParcel flattens all
 * twenty fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order. Nullable Boolean fields travel as one byte holding 0, 1 or 2. The
 * nullable Integer count travels as a presence byte, followed by the int only when a count is
 * present.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response;

import android.os.Parcel;
import android.os.Parcelable;

public class GetOutageStatusResponse implements Parcelable {

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to allocate typed arrays.
     * Both delegate directly, so all decoding lives in the Parcel constructor.
     */
    public static final Parcelable.Creator<GetOutageStatusResponse> CREATOR = new Parcelable.Creator<GetOutageStatusResponse>() {
        @Override
        public GetOutageStatusResponse createFromParcel(Parcel source) {
            return new GetOutageStatusResponse(source);
        }

        @Override
        public GetOutageStatusResponse[] newArray(int size) {
            return new GetOutageStatusResponse[size];
        }
    };
    /**
     * Subclasses and classes in this package can read the protected fields directly, while the
     * private fields below are reachable only through accessors. Wrapper types such as Integer and
     * Boolean can hold null, and the parcel code preserves that null.
     */
    protected String etr;
    protected String comments;
    protected String cause;
    protected Integer customersAffected;
    protected Boolean reported;
    protected String startedAt;
    protected String crewStatus;
    protected String etrComments;
    protected String confidence;
    private Boolean eligible;
    private String directCauseDesc;
    /**
     * This flag is primitive, so it is never null and is parcelled as a plain 0 or 1 byte.
     */
    private boolean knownOutageFlag;
    private String address;
    private String servicePointId;
    private Boolean provideCallbackOptionsFlag;
    private String lastCallDateTimeDisplay;
    private String estimatedRepairTimeDisplay;
    private String statusDesc;
    private String serviceDeliverySiteIdn;
    private String serviceSeq;

    /**
     * Sets only these three fields, and every other field starts null until its setter runs.
     */
    public GetOutageStatusResponse(String directCauseDesc, boolean knownOutageFlag, String address) {
        this.directCauseDesc = directCauseDesc;
        this.knownOutageFlag = knownOutageFlag;
        this.address = address;
    }

    /**
     * Returns the Boolean as stored, so the result can be null. getEligible returns the same
     * field.
     */
    public Boolean isEligible() {
        return eligible;
    }

    public void setEligible(Boolean eligible) {
        this.eligible = eligible;
    }

    public boolean isKnownOutageFlag() {
        return knownOutageFlag;
    }

    public void setKnownOutageFlag(boolean knownOutageFlag) {
        this.knownOutageFlag = knownOutageFlag;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDirectCauseDesc() {
        return directCauseDesc;
    }

    public void setDirectCauseDesc(String directCauseDesc) {
        this.directCauseDesc = directCauseDesc;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    /**
     * Unboxes the Integer field to int, so a null count throws NullPointerException here. A null
     * count occurs, for example, after the Parcel constructor reads a 0 presence byte.
     */
    public int getCustomersAffected() {
        return customersAffected;
    }

    public void setCustomersAffected(int customersAffected) {
        this.customersAffected = customersAffected;
    }

    /**
     * Unboxes reported the same way, while getReported returns the field without unboxing and so
     * can yield null.
     */
    public boolean isReported() {
        return reported;
    }

    public void setReported(boolean reported) {
        this.reported = reported;
    }

    public String getEtr() {
        return etr;
    }

    public void setEtr(String etr) {
        this.etr = etr;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(String startedAt) {
        this.startedAt = startedAt;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * Unlike the int overload, this Integer overload can store null. A call with a plain int
     * literal resolves to the int version.
     */
    public void setCustomersAffected(Integer customersAffected) {
        this.customersAffected = customersAffected;
    }

    public Boolean getReported() {
        return reported;
    }

    public void setReported(Boolean reported) {
        this.reported = reported;
    }

    public String getCrewStatus() {
        return crewStatus;
    }

    public void setCrewStatus(String crewStatus) {
        this.crewStatus = crewStatus;
    }

    public String getEtrComments() {
        return etrComments;
    }

    public void setEtrComments(String etrComments) {
        this.etrComments = etrComments;
    }

    public String getConfidence() {
        return confidence;
    }

    public void setConfidence(String confidence) {
        this.confidence = confidence;
    }

    public String getServicePointId() {
        return servicePointId;
    }

    public void setServicePointId(String servicePointId) {
        this.servicePointId = servicePointId;
    }

    public Boolean getEligible() {
        return eligible;
    }

    public Boolean getProvideCallbackOptionsFlag() {
        return provideCallbackOptionsFlag;
    }

    public void setProvideCallbackOptionsFlag(Boolean provideCallbackOptionsFlag) {
        this.provideCallbackOptionsFlag = provideCallbackOptionsFlag;
    }

    public String getLastCallDateTimeDisplay() {
        return lastCallDateTimeDisplay;
    }

    public void setLastCallDateTimeDisplay(String lastCallDateTimeDisplay) {
        this.lastCallDateTimeDisplay = lastCallDateTimeDisplay;
    }

    public String getEstimatedRepairTimeDisplay() {
        return estimatedRepairTimeDisplay;
    }

    public void setEstimatedRepairTimeDisplay(String estimatedRepairTimeDisplay) {
        this.estimatedRepairTimeDisplay = estimatedRepairTimeDisplay;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor must mirror this write order exactly. Adding, removing or reordering
     * a write without the matching read shifts every later value, for example so that a String is
     * read where a byte was written. The flags argument is ignored.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Packs the three-state Boolean into one byte: null writes 2, true writes 1 and false
        // writes 0.
        dest.writeByte(this.eligible == null ? (byte) 2 : this.eligible ? (byte) 1 : (byte) 0);
        dest.writeString(this.directCauseDesc);
        dest.writeByte(this.knownOutageFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.address);
        dest.writeString(this.etr);
        dest.writeString(this.comments);
        dest.writeString(this.cause);
        // A presence byte comes before the int so that null survives the trip. A count of 42 is
        // written as byte 1 followed by int 42, while null is written as byte 0 alone.
        if (this.customersAffected == null) {
            dest.writeByte(((byte) 0)); //False, null check
        } else {
            dest.writeByte(((byte) 1)); //True, null check
            dest.writeInt(this.customersAffected);
        }
        dest.writeByte(this.reported == null ? (byte) 2 : this.reported ? (byte) 1 : (byte) 0);
        dest.writeString(this.startedAt);
        dest.writeString(this.crewStatus);
        dest.writeString(this.etrComments);
        dest.writeString(this.confidence);
        dest.writeString(this.servicePointId);
        // Uses the same 0, 1 or 2 scheme as eligible and reported.
        dest.writeByte(this.provideCallbackOptionsFlag == null ? (byte) 2 : this.provideCallbackOptionsFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.lastCallDateTimeDisplay);
        dest.writeString(this.estimatedRepairTimeDisplay);
        dest.writeString(this.statusDesc);
        dest.writeString(this.serviceDeliverySiteIdn);
        dest.writeString(this.serviceSeq);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them. The constructor is
     * protected, so subclasses and this package can call it, and CREATOR reaches it from inside
     * the class.
     */
    protected GetOutageStatusResponse(Parcel in) {
        byte tmpEligible = in.readByte();
        // Byte 2 restores null, 0 restores false and any other value restores true, so a written
        // byte 1 comes back as Boolean.TRUE.
        this.eligible = tmpEligible == 2 ? null : tmpEligible != 0;
        this.directCauseDesc = in.readString();
        this.knownOutageFlag = in.readByte() != 0;
        this.address = in.readString();
        this.etr = in.readString();
        this.comments = in.readString();
        this.cause = in.readString();
        // When the presence byte is 0, no int follows in the parcel, so this branch skips readInt.
        if (in.readByte() == 0) //False, null check
        {
            this.customersAffected = null;
        } else {
            this.customersAffected = in.readInt();
        }
        byte tmpReported = in.readByte();
        this.reported = tmpReported == 2 ? null : tmpReported != 0;
        this.startedAt = in.readString();
        this.crewStatus = in.readString();
        this.etrComments = in.readString();
        this.confidence = in.readString();
        this.servicePointId = in.readString();
        byte tmpProvideCallbackOptionsFlag = in.readByte();
        this.provideCallbackOptionsFlag = tmpProvideCallbackOptionsFlag == 2 ? null : tmpProvideCallbackOptionsFlag != 0;
        this.lastCallDateTimeDisplay = in.readString();
        this.estimatedRepairTimeDisplay = in.readString();
        this.statusDesc = in.readString();
        this.serviceDeliverySiteIdn = in.readString();
        this.serviceSeq = in.readString();
    }
}

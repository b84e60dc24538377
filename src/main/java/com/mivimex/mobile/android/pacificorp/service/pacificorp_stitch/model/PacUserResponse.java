/*
 * Holds a user's profile, MFA and SMS status, ids, state token and energy accounts, and copies
 * them through an Android Parcel. writeToParcel writes ten string values and then a flag byte with
 * the account list, and the Parcel constructor reads them back in the same order. The two enums
 * travel as their constant names. The fields have package access, and PacUser reuses both the
 * constructor and writeToParcel through inheritance.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PacUserResponse implements Parcelable {

    public enum MfaStatus {
        NOT_SET, ENABLED, DISABLED
    }

    public enum SmsPhoneNumberStatus {
        NOT_SET, ENABLED, PENDING
    }

    String id;

    String email;

    String firstName;

    String lastName;

    MfaStatus mfaStatus;

    SmsPhoneNumberStatus smsPhoneNumberStatus;

    String deviceId;

    String oneLoginId;

    String stateToken;

    String smsPhoneNumber;

    List<EnergyAccount> energyAccounts;

    public String getSmsPhoneNumber() {
        return smsPhoneNumber;
    }

    public void setSmsPhoneNumber(String smsPhoneNumber) {
        this.smsPhoneNumber = smsPhoneNumber;
    }

    public String getStateToken() {
        return stateToken;
    }

    public void setStateToken(String stateToken) {
        this.stateToken = stateToken;
    }

    public SmsPhoneNumberStatus getSmsPhoneNumberStatus() {
        return smsPhoneNumberStatus;
    }

    public void setSmsPhoneNumberStatus(SmsPhoneNumberStatus smsPhoneNumberStatus) {
        this.smsPhoneNumberStatus = smsPhoneNumberStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOneLoginId() {
        return oneLoginId;
    }

    public void setOneLoginId(String oneLoginId) {
        this.oneLoginId = oneLoginId;
    }

    public MfaStatus getMfaStatus() {
        return mfaStatus;
    }

    public void setMfaStatus(MfaStatus status) {
        this.mfaStatus = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<EnergyAccount> getEnergyAccounts() {
        return energyAccounts;
    }

    public void setEnergyAccounts(List<EnergyAccount> energyAccounts) {
        this.energyAccounts = energyAccounts;
    }

    public PacUserResponse() {
    }

    protected PacUserResponse(Parcel in) {
        id = in.readString();
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        String mfa = in.readString();
        // valueOf takes the stored constant name, so renaming a constant makes valueOf throw
        // IllegalArgumentException for a parcel written with the old name.
        mfaStatus = mfa == null ? null : MfaStatus.valueOf(mfa);
        String sms = in.readString();
        smsPhoneNumberStatus = sms == null ? null : SmsPhoneNumberStatus.valueOf(sms);
        deviceId = in.readString();
        oneLoginId = in.readString();
        stateToken = in.readString();
        smsPhoneNumber = in.readString();
        // The flag byte separates a null list (0x00) from a present one (0x01). An empty list is
        // written with flag 0x01 and comes back as an empty ArrayList, not null.
        if (in.readByte() == 0x01) {
            energyAccounts = new ArrayList<EnergyAccount>();
            // readList appends each element that writeList stored, using the EnergyAccount class
            // loader so the elements can be rebuilt as EnergyAccount objects.
            in.readList(energyAccounts, EnergyAccount.class.getClassLoader());
        } else {
            energyAccounts = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        // A null status enum is written as a null string and read back as null.
        dest.writeString(mfaStatus == null ? null : mfaStatus.toString());
        dest.writeString(smsPhoneNumberStatus == null ? null : smsPhoneNumberStatus.toString());
        dest.writeString(deviceId);
        dest.writeString(oneLoginId);
        dest.writeString(stateToken);
        dest.writeString(smsPhoneNumber);
        if (energyAccounts == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(energyAccounts);
        }
    }

    public static final Creator<PacUserResponse> CREATOR = new Creator<PacUserResponse>() {
        @Override
        public PacUserResponse createFromParcel(Parcel in) {
            return new PacUserResponse(in);
        }

        @Override
        public PacUserResponse[] newArray(int size) {
            return new PacUserResponse[size];
        }
    };
}

/*
 * Parcelable response wrapping a list of EnergyAccount entries. The public no-argument constructor
 * leaves the list null so it can be filled through the setter. The protected Parcel constructor
 * reads the one-byte marker that writeToParcel writes first. A marker of 0x00 restores null, and
 * 0x01 means the list follows and is read into a new ArrayList, so writer and reader must keep
 * this marker-then-list order.
 */
package com.caltavik.stitchclientandroid.dto.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltavik.stitchclientandroid.dto.EnergyAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * Response model. Contains a list of energy accounts.
 */
public class UserResponse implements Parcelable {

    List<EnergyAccount> energyAccounts;

    public List<EnergyAccount> getEnergyAccounts() {
        return energyAccounts;
    }

    public void setEnergyAccounts(List<EnergyAccount> energyAccounts) {
        this.energyAccounts = energyAccounts;
    }

    public UserResponse() {

    }

    protected UserResponse(Parcel in) {
        // An empty list is written with marker 0x01, so it comes back empty rather than null.
        if (in.readByte() == 0x01) {
            energyAccounts = new ArrayList<EnergyAccount>();
            in.readList(energyAccounts, EnergyAccount.class.getClassLoader());
        } else {
            energyAccounts = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (energyAccounts == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(energyAccounts);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls createFromParcel to rebuild an instance from a Parcel and newArray to allocate
     * arrays of this type.
     */
    public static final Parcelable.Creator<UserResponse> CREATOR = new Parcelable.Creator<UserResponse>() {
        @Override
        public UserResponse createFromParcel(Parcel in) {
            return new UserResponse(in);
        }

        @Override
        public UserResponse[] newArray(int size) {
            return new UserResponse[size];
        }
    };
}

/*
 * Pairs a bill's id with its date, both as text, and lets Android copy the pair through a Parcel.
 * writeToParcel and the Parcel constructor move the two strings in the same order: uniqueID, then
 * date.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BillHistory implements Parcelable {
    private String uniqueID;
    private String date;

    public BillHistory() {
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Must read in exactly the order writeToParcel writes; swapping the two reads would put the
     * date into uniqueID. A null string comes back as null.
     */
    protected BillHistory(Parcel in) {
        uniqueID = in.readString();
        date = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueID);
        dest.writeString(date);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BillHistory> CREATOR = new Creator<BillHistory>() {
        @Override
        public BillHistory createFromParcel(Parcel in) {
            return new BillHistory(in);
        }

        @Override
        public BillHistory[] newArray(int size) {
            return new BillHistory[size];
        }
    };
}

/*
 * Gives the user type its own Parcel CREATOR, so objects rebuilt from a Parcel are PacUser rather
 * than PacUserResponse instances.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adds no fields. All state and parcel writing come from PacUserResponse.
 */
public class PacUser extends PacUserResponse {

    public static final Parcelable.Creator<PacUser> CREATOR = new Parcelable.Creator<PacUser>() {
        @Override
        public PacUser createFromParcel(Parcel in) {
            return new PacUser(in);
        }

        @Override
        public PacUser[] newArray(int size) {
            return new PacUser[size];
        }
    };

    public PacUser() {
        super();
    }

    /**
     * Hands the whole read to the parent, so the read order is the one defined in PacUserResponse.
     */
    protected PacUser(Parcel in) {
        super(in);
    }
}

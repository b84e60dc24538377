package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model;

import android.os.Parcel;

/**
 * Adds no fields. All state and parceling come from PacUserResponse.
 */
public class PacUser extends PacUserResponse {

    public PacUser() {
        super();
    }

    protected PacUser(Parcel in) {
        super(in);
    }
}

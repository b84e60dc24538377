package com.mivimex.mobile.gcm.model;

/**
 * The push registration of this device: the token the messaging service gave it. The id is null
 * when no registration is stored.
 */
public class GcmRegistration {
    private String regId;

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }
}

/*
 * Extends CredentialsRequest with a PacUser and a verification URL string.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser;

public class CreateNewUserRequest extends CredentialsRequest {
    private PacUser user;
    private String verificationUrl;


    public PacUser getUser() {
        return user;
    }

    public void setUser(PacUser user) {
        // Stores the reference, not a copy, so later changes to that PacUser object show through
        // this request.
        this.user = user;
    }

    public String getVerificationUrl() {
        return verificationUrl;
    }

    public void setVerificationUrl(String verificationUrl) {
        this.verificationUrl = verificationUrl;
    }



}

/*
 * Extends CredentialsRequest with a single achSequence string. The setter stores it as given and
 * the getter returns it, and it stays null until set.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;

public class RemovePaymentMethodRequest extends CredentialsRequest{
    private String achSequence;

    public String getAchSequence() {
        return achSequence;
    }

    public void setAchSequence(String achSequence) {
        this.achSequence = achSequence;
    }
}

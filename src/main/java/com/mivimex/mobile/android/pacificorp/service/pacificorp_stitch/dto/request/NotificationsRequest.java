/*
 * Extends CredentialsRequest with one alertType string, which is stored and returned unchanged and
 * stays null until set.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;

public class NotificationsRequest  extends CredentialsRequest {
    private String alertType;

    public String getAlertType() {
        return alertType;
    }

    public void setAlertType(String alertType) {
        this.alertType = alertType;
    }
}

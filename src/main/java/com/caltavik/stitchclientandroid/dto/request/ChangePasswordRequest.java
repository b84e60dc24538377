package com.caltavik.stitchclientandroid.dto.request;

/**
 * Sets a new password. The credentials carry the old password, or the email when a recovery
 * security token stands in for it.
 */
public class ChangePasswordRequest extends CredentialsRequest {

    private String securityToken;
    private String newPassword;

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}

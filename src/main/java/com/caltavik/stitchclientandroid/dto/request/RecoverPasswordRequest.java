package com.caltavik.stitchclientandroid.dto.request;

/**
 * Starts a password recovery: the server mails the verification URL, which carries the security
 * token, to the given email.
 */
public class RecoverPasswordRequest extends CredentialsRequest {

    private String email;
    private String securityToken;
    private String verificationUrl;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getVerificationUrl() {
        return verificationUrl;
    }

    public void setVerificationUrl(String verificationUrl) {
        this.verificationUrl = verificationUrl;
    }
}

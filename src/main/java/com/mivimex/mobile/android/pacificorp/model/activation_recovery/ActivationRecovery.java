package com.mivimex.mobile.android.pacificorp.model.activation_recovery;

/**
 * One pending account activation or password recovery, kept (as JSON) until it is used or it
 * expires. It is created with the token the server sent and an expiry date
 * ("yyyy-MM-dd HH:mm:ss"); the deep link later adds the code token and the email.
 */
public class ActivationRecovery {
    private String token;
    private String userId;
    private String expirationDate;
    private String pacCodeToken;
    private String email;

    public ActivationRecovery(String token, String userId, String expirationDate) {
        this.token = token;
        this.userId = userId;
        this.expirationDate = expirationDate;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getPacCodeToken() {
        return pacCodeToken;
    }

    public void setPacCodeToken(String pacCodeToken) {
        this.pacCodeToken = pacCodeToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

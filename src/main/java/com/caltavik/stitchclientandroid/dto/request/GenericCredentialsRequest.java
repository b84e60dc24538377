/*
 * Holds the request fields as plain strings that subclasses fill through the setters, as
 * AuthenticateUserRequest does for brand, user id and password. BillHistoryRequest,
 * BudgetBillingInfoRequest, PaymentHistoryRequest and UserAccountDetailsRequest add nothing, so
 * these eight fields are all they hold.
 */
package com.caltavik.stitchclientandroid.dto.request;

/**
 * A request that carries the caller's credentials as its own top-level fields. Every field stays
 * null until set.
 */
public class GenericCredentialsRequest implements Request {

    private String userId;
    private String password;
    /**
     * Per AuthenticateUserRequest, stands in for userId and password when signing in with an
     * authorization code.
     */
    private String token;
    private String brand;
    private String accountId;
    private String email;
    private String phone;
    /**
     * Setters store values as given, with no trimming, format check or rejection of empty strings.
     */
    private String postalCode;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }
}

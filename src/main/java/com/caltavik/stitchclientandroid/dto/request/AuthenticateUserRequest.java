package com.caltavik.stitchclientandroid.dto.request;

/**
 * Signs a user in, either with user id and password or with the token of an authorization code.
 */
public class AuthenticateUserRequest extends GenericCredentialsRequest {

    public AuthenticateUserRequest() {
    }

    public AuthenticateUserRequest(String brand, String userId, String password) {
        setBrand(brand);
        setUserId(userId);
        setPassword(password);
    }
}

package com.caltavik.stitchclientandroid.dto.request;

import com.caltavik.stitchclientandroid.dto.Credentials;

/**
 * A request whose caller is named by a nested credentials object.
 */
public class CredentialsRequest implements Request {

    private Credentials credentials;

    public Credentials getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials credentials) {
        this.credentials = credentials;
    }
}

package com.caltavik.stitchclientandroid.dto.request;

/**
 * Asks for the outage status of one service point, named by its id.
 */
public class GetOutageStatusRequest extends CredentialsRequest {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

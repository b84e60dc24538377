/*
 * Request body for registering this device for push notifications, on top of the credentials in
 * CredentialsRequest. It carries the push token and channel plus three strings describing the
 * device and app. Every field is a plain String that starts null, and the setters store values
 * unchanged.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;

/**
 * Registers this device's push token with the notification service, with a description of the
 * device and the app version.
 */
public class RegisterDeviceRequest extends CredentialsRequest {
    /**
     * The token identifies the device to the notification service; channel names the kind of
     * contact it is registered as.
     */
    private String deviceToken;
    private String channel;
    /**
     * deviceType, operatingSystem and applicationVersion only describe the device; nothing in this
     * class derives or checks them.
     */
    private String deviceType;
    private String operatingSystem;
    private String applicationVersion;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    public void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public String getApplicationVersion() {
        return applicationVersion;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }
}

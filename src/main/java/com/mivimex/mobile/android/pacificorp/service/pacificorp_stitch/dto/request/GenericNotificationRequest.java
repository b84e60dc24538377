/*
 * Extends CredentialsRequest with a channel string and a device token string, both stored and
 * returned unchanged.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;

public class GenericNotificationRequest extends CredentialsRequest {

    private String channel;
    private String deviceToken;

    public String getChannel() {
        return channel;
    }

    /**
     * The parameter is named channelType, but it fills the channel field that getChannel returns.
     */
    public void setChannel(String channelType) {
        this.channel = channelType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

}

/*
 * Plain mutable bean holding a device token and a channel type, both null until set; it declares
 * no constructor, so only the implicit no-argument one exists.
 */
package com.caltavik.stitchclientandroid.dto.request;

public class GetMessagesRequest {
    private String deviceToken;
    private String channelType;

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}

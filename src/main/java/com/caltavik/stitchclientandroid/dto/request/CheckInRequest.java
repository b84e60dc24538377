/*
 * Mutable request bean carrying a device token, a channel type and a set of earlier device tokens;
 * it holds no logic, and every field starts null until its setter is called.
 */
package com.caltavik.stitchclientandroid.dto.request;

import java.util.Set;

public class CheckInRequest {

    private String deviceToken;
    private String channelType;
    /**
     * A Set, so repeated earlier tokens collapse to one entry; the getter hands back the same
     * instance the caller passed to the setter.
     */
    private Set<String> previousDeviceTokens;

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

    public Set<String> getPreviousDeviceTokens() {
        return previousDeviceTokens;
    }

    public void setPreviousDeviceTokens(Set<String> previousDeviceTokens) {
        this.previousDeviceTokens = previousDeviceTokens;
    }
}

package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;

public class GenericNotificationRequest extends CredentialsRequest {

    private String channelType;
    private String deviceToken;

    /**
     * The accessors say channel while the field is channelType, so getter-based and field-based
     * serialization see different property names.
     */
    public String getChannel() {
        return channelType;
    }

    public void setChannel(String channelType) {
        this.channelType = channelType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

}

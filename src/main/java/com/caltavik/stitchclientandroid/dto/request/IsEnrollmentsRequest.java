/*
 * Request bean carrying a list of account ids together with a device token and a channel type;
 * each field is set through its own setter and read back unchanged, and all start null.
 */
package com.caltavik.stitchclientandroid.dto.request;

import java.util.List;

public class IsEnrollmentsRequest {
    /**
     * The list reference is kept as given, so later changes to the caller's list show through this
     * request.
     */
    private List<String> accountIds;

    private String deviceToken;

    private String channelType;



    public List<String> getAccountIds() {
        return accountIds;
    }

    public void setAccountIds(List<String> accountIds) {
        this.accountIds = accountIds;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }
}

package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;

/**
 * Ends an alert enrollment on one channel. id is the enrollment's refId; it may be null when the
 * enrollment is not in the cached onLoad data.
 */
public class RemoveEnrollmentRequest extends CredentialsRequest {
    private String channelType;
    private String id;
    private String programCode;

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProgramCode() {
        return programCode;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }
}

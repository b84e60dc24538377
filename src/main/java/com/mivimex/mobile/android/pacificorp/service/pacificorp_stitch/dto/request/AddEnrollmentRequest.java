package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;
import com.caltavik.stitchclientandroid.dto.notifi.collections.EnrollmentVariables;

/**
 * Enrolls the account in an alert program on one channel, with the program's variable (e.g. a
 * threshold) if it has one.
 */
public class AddEnrollmentRequest extends CredentialsRequest {
    private String channelType;
    private String programCode;
    private EnrollmentVariables variables;

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getProgramCode() {
        return programCode;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public EnrollmentVariables getVariables() {
        return variables;
    }

    public void setVariables(EnrollmentVariables variables) {
        this.variables = variables;
    }
}

/*
 * Request body for changing an existing alert enrollment, on top of the credentials in
 * CredentialsRequest. Unlike the add and remove requests, it carries no channel type.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;
import com.caltavik.stitchclientandroid.dto.notifi.collections.EnrollmentVariables;

/**
 * Changes the variables of an existing alert enrollment, named by its refId (id).
 */
public class UpdateEnrollmentRequest extends CredentialsRequest {
    /**
     * All three fields start null; id and programCode together pick the enrollment, and variables
     * holds the new values.
     */
    private String id;
    private String programCode;
    private EnrollmentVariables variables;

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

    public EnrollmentVariables getVariables() {
        return variables;
    }

    public void setVariables(EnrollmentVariables variables) {
        this.variables = variables;
    }
}

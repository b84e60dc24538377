/*
 * Holds one enrollment as plain bean state: each getter returns its field and each setter stores
 * the given value without checks, so an unset field keeps its default of 0, false or null.
 */
package com.caltavik.stitchclientandroid.dto.notifi;

import com.caltavik.stitchclientandroid.dto.notifi.collections.EnrollmentVariables;

/**
 * A contact enrolled in an alert program, with the program's variables (e.g. a threshold).
 */
public class Enrollment {

    private long refId;
    private String programCode;
    /**
     * An int, the same type as Contact's id.
     */
    private int contactId;
    private boolean active;
    /**
     * Null until set; the setter keeps the given map itself, so later changes to that map show
     * here.
     */
    private EnrollmentVariables variables;

    public long getRefId() {
        return refId;
    }

    public void setRefId(long refId) {
        this.refId = refId;
    }

    public String getProgramCode() {
        return programCode;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public EnrollmentVariables getVariables() {
        return variables;
    }

    public void setVariables(EnrollmentVariables variables) {
        this.variables = variables;
    }
}

package com.mivimex.mobile.gcm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * One alert message, as a push payload carries it and as notifications/getMessages lists it:
 * its text and when it was created (epoch milliseconds or an ISO-8601 date-time in JSON).
 * Two messages are the same alert when both values are equal. Other fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GcmMessage {
    private String message;
    private Date createdAt;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof GcmMessage)) {
            return false;
        }
        GcmMessage other = (GcmMessage) o;
        return (message == null ? other.message == null : message.equals(other.message))
                && (createdAt == null ? other.createdAt == null : createdAt.equals(other.createdAt));
    }

    @Override
    public int hashCode() {
        return (message == null ? 0 : message.hashCode()) * 31 + (createdAt == null ? 0 : createdAt.hashCode());
    }
}

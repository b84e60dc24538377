package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response;

import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.Enrollment;

import java.util.List;

/**
 * The push alerts of the account, each with its current on/off state.
 */
public class GetPushNotificationStatusResponse {
    private List<Enrollment> enrollments;

    public List<Enrollment> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(List<Enrollment> enrollments) {
        this.enrollments = enrollments;
    }
}

package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;

/**
 * Response callback for calls to the updateEnrollment service method of stitch.
 */
public class UpdateEnrollmentCallback extends StitchCallback<Enrollment> {

    public UpdateEnrollmentCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.caltavik.stitchclientandroid.dto.response.UserResponse;

/**
 * Response callback for calls to the getUserDetails service method of stitch.
 */
public class UserAccountDetailsCallback extends StitchCallback<UserResponse> {

    public UserAccountDetailsCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.caltavik.stitchclientandroid.dto.response.UserResponse;

/**
 * Response callback for calls to the authenticateUser service method of stitch.
 */
public class AuthenticateUserCallback extends StitchCallback<UserResponse> {

    public AuthenticateUserCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import retrofit.client.Response;

/**
 * Response callback for calls to the getMessages service method of stitch.
 */
public class GetMessagesCallback extends StitchCallback<Response> {

    public GetMessagesCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

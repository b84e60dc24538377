package com.caltavik.stitchclientandroid.callbacks;

import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.caltavik.stitchclientandroid.dto.notifi.Contact;

/**
 * Response callback for calls to the addContactWithoutLookup and updateContact service method of stitch.
 */
public class AddContactCallback extends StitchCallback<Contact> {

    public AddContactCallback(StitchServiceManager manager, String tag) {
        super(manager, tag);
    }
}

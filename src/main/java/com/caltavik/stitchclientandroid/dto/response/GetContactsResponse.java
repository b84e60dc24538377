package com.caltavik.stitchclientandroid.dto.response;

/**
 * Reply of the CommonService getContacts call. No caller reads one yet, so it holds no fields.
 */
public class GetContactsResponse {
}

package com.caltavik.stitchclientandroid.dto.request;

/**
 * Body of the CommonService notifications call of the same name. No caller builds one yet, so it
 * holds no fields.
 */
public class AddEnrollmentsRequest {
}

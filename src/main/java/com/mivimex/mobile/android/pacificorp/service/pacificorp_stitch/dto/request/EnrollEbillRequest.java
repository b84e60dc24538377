package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.GenericCredentialsRequest;

/**
 * Enrolls the account (brand, userId and accountId of the base class) in paperless billing.
 */
public class EnrollEbillRequest extends GenericCredentialsRequest {
}

/*
 * Declares nothing of its own and only gives GenericCredentialsRequest a distinct type.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.GenericCredentialsRequest;

public class ActivateUserRequest extends GenericCredentialsRequest{
}

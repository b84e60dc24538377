package com.caltavik.stitchclientandroid.dto.request;

/**
 * Asks for the details of one energy account of a user. Adds nothing to GenericCredentialsRequest; only the type differs.
 */
public class UserAccountDetailsRequest extends GenericCredentialsRequest {
}

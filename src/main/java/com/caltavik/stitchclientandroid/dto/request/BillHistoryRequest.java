package com.caltavik.stitchclientandroid.dto.request;

/**
 * Asks for the bill history of one energy account. Adds nothing to GenericCredentialsRequest; only the type differs.
 */
public class BillHistoryRequest extends GenericCredentialsRequest {
}

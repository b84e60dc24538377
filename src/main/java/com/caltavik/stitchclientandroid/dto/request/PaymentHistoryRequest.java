package com.caltavik.stitchclientandroid.dto.request;

/**
 * Asks for the payment history of one energy account. Adds nothing to GenericCredentialsRequest; only the type differs.
 */
public class PaymentHistoryRequest extends GenericCredentialsRequest {
}

/*
 * Extends CredentialsRequest with two string identifiers, a payment arrangement sequence and a
 * payment id. Both are stored and returned unchanged with no checks, and each stays null until its
 * setter runs.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;

public class CancelPaymentRequest extends CredentialsRequest {
    private String paymentArrangementSequence;
    private String paymentId;

    public String getPaymentArrangementSequence() {
        return paymentArrangementSequence;
    }

    public void setPaymentArrangementSequence(String paymentArrangementSequence) {
        this.paymentArrangementSequence = paymentArrangementSequence;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }
}

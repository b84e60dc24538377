package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;

/**
 * Asks for the balance and the saved payment methods of the account; paymentMode ("ACH") names
 * the kind of payment.
 */
public class GetPaymentInfoRequest extends CredentialsRequest {
    private String paymentMode;

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }
}

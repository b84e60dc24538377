package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;

/**
 * Asks for the selected account's balance. paymentMode "CREDIT" asks for the card fee; without it
 * the bank fee applies.
 */
public class GetBalanceRequest extends CredentialsRequest {
    private String paymentMode;

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }
}

package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response;

import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.Payment;

import java.util.List;

/**
 * Reply of getPaymentHistory: the account's pending payments. The list may be null.
 */
public class PaymentResponse {
    private List<Payment> payments;

    public List<Payment> getPayments() {
        return payments;
    }

    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }
}

/*
 * Request body that wraps one PaymentMethod on top of the credentials in CredentialsRequest; its
 * single field starts null until setPaymentMethod is called.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PaymentMethod;

/**
 * Saves a new bank payment method for the account.
 */
public class AddPaymentMethodRequest extends CredentialsRequest {
    /**
     * Held by reference, so changes made later to the passed PaymentMethod show up in this
     * request.
     */
    private PaymentMethod paymentMethod;

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}

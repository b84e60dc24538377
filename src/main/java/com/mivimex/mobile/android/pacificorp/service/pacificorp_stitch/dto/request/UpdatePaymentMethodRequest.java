/*
 * Request body that wraps one PaymentMethod, with the same shape as AddPaymentMethodRequest; only
 * the class tells the two operations apart.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PaymentMethod;

/**
 * Changes a saved bank payment method, named by its achSequence.
 */
public class UpdatePaymentMethodRequest extends CredentialsRequest {
    /**
     * Kept by reference; the object must already carry the achSequence of the saved method it
     * changes.
     */
    private PaymentMethod paymentMethod;

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}

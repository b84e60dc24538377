/*
 * Request body for paying an account. It pairs the Payment to make with the PaymentMethod to draw
 * from, on top of the credentials in CredentialsRequest. All three fields start null and are
 * stored as given.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request;

import com.caltavik.stitchclientandroid.dto.request.CredentialsRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.Payment;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PaymentMethod;

/**
 * Pays the account from a bank payment method. shouldSendPushNotification is "Y" or "N".
 */
public class AuthorizePaymentRequest extends CredentialsRequest {
    /**
     * Payment holds its amount and date as text, so no numeric or date check happens when it is
     * set here.
     */
    private Payment payment;
    private PaymentMethod paymentMethod;
    /**
     * A String rather than a boolean, so the setter stores whatever text it is given.
     */
    private String shouldSendPushNotification;

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getShouldSendPushNotification() {
        return shouldSendPushNotification;
    }

    public void setShouldSendPushNotification(String shouldSendPushNotification) {
        this.shouldSendPushNotification = shouldSendPushNotification;
    }
}

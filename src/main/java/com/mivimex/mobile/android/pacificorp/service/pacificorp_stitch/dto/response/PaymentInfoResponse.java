/*
 * Reply pairing one AccountBalance with a list of PaymentMethod objects; both fields start null
 * until their setters run.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response;

import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.AccountBalance;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PaymentMethod;

import java.util.List;

/**
 * Reply of getPaymentInfo: the balance with its payment limits and fee, and the saved bank
 * payment methods.
 */
public class PaymentInfoResponse {
    private AccountBalance accountBalance;
    /**
     * This is the same PaymentMethod type that the add, update and authorize requests send, so an
     * entry from this list can be passed back in them.
     */
    private List<PaymentMethod> paymentMethods;

    public AccountBalance getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(AccountBalance accountBalance) {
        this.accountBalance = accountBalance;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }
}

/*
 * Mutable state for one payment flow: the payment kind, the selected bank or card method, the
 * amounts involved, the confirmation result and an optional account balance. Callers fill it
 * through setters as the flow advances. nullify resets the selection and amounts so the same
 * instance can serve another payment.
 */
package com.mivimex.mobile.android.pacificorp.model;

import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.AccountBalance;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PaymentMethod;

import java.math.BigDecimal;
import java.util.List;

public class PaymentSession {

    /**
     * Kind of payment chosen; a bank method and a card method are held in separate fields below.
     */
    public static enum PaymentType {
        PAYMENT_TYPE_BANK_ACCOUNT, PAYMENT_TYPE_CARD;
    };

    private PaymentType paymentType;
    private BigDecimal paymentAmount;
    private BigDecimal transFee;
    private BigDecimal amountDue;
    private BigDecimal maxPaymentAmount;

    private PaymentMethod bankPaymentMethod;
    /**
     * Held by reference, so a later nullify clears the very list the caller passed in.
     */
    private List<PaymentMethod> bankPaymentMethodList;
    private WUPaymentMethod cardPaymentMethod;

    private String confirmationNumber;
    private boolean addContactSuccessful;

    private AccountBalance accountBalance;

    /**
     * Resets selection, fee, amount and balance; amountDue, maxPaymentAmount and
     * confirmationNumber keep their values. Amounts become BigDecimal.ZERO rather than null, so
     * readers after a reset get zero.
     */
    public void nullify() {
        paymentType = null;
        bankPaymentMethod = null;
        if (bankPaymentMethodList != null) {
            // Clearing before dropping the reference empties the list for anyone else still
            // holding it.
            bankPaymentMethodList.clear();
        }
        bankPaymentMethodList = null;
        cardPaymentMethod = null;
        paymentAmount = BigDecimal.ZERO;
        transFee = BigDecimal.ZERO;
        addContactSuccessful = false;

        accountBalance = null;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public PaymentMethod getBankPaymentMethod() {
        return bankPaymentMethod;
    }

    public void setBankPaymentMethod(PaymentMethod bankPaymentMethod) {
        this.bankPaymentMethod = bankPaymentMethod;
    }

    public WUPaymentMethod getCardPaymentMethod() {
        return cardPaymentMethod;
    }

    public void setCardPaymentMethod(WUPaymentMethod cardPaymentMethod) {
        this.cardPaymentMethod = cardPaymentMethod;
    }

    public BigDecimal getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(BigDecimal paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public BigDecimal getTransFee() {
        return transFee;
    }

    public void setTransFee(BigDecimal transFee) {
        this.transFee = transFee;
    }

    public BigDecimal getAmountDue() {
        return amountDue;
    }

    public void setAmountDue(BigDecimal amountDue) {
        this.amountDue = amountDue;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public List<PaymentMethod> getBankPaymentMethodList() {
        return bankPaymentMethodList;
    }

    public void setBankPaymentMethodList(List<PaymentMethod> bankPaymentMethodList) {
        this.bankPaymentMethodList = bankPaymentMethodList;
    }

    public BigDecimal getMaxPaymentAmount() {
        return maxPaymentAmount;
    }

    public void setMaxPaymentAmount(BigDecimal maxPaymentAmount) {
        this.maxPaymentAmount = maxPaymentAmount;
    }

    public boolean isAddContactSuccessful() {
        return addContactSuccessful;
    }

    public void setAddContactSuccessful(boolean addContactSuccessful) {
        this.addContactSuccessful = addContactSuccessful;
    }

    /**
     * May be null; see {@link #hasAccountBalance()}.
     *
     * @return accountBalance
     */
    public AccountBalance getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(AccountBalance accountBalance) {
        this.accountBalance = accountBalance;
    }

    /**
     * True only after a non-null balance is set; nullify makes it false again.
     */
    public boolean hasAccountBalance() {
        return accountBalance != null;
    }
}

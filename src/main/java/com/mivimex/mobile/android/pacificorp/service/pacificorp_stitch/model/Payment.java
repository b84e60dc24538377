package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model;

/**
 * A bank payment: sent with authorizePayment (amount and date) and listed by getPaymentHistory.
 * The amount and the date are text: "12.50" and a year-first hyphenated date.
 */
public class Payment {
    private String id;
    private String arrangementSequence;
    private String amount;
    private String date;
    private String paymentMethodLabel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArrangementSequence() {
        return arrangementSequence;
    }

    public void setArrangementSequence(String arrangementSequence) {
        this.arrangementSequence = arrangementSequence;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPaymentMethodLabel() {
        return paymentMethodLabel;
    }

    public void setPaymentMethodLabel(String paymentMethodLabel) {
        this.paymentMethodLabel = paymentMethodLabel;
    }
}

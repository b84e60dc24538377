/*
 * Holds one payment method's bank details as strings: masked and full routing and account numbers,
 * names, type and labels. Every member only stores or returns its field. Nothing derives the
 * masked values from the full ones, so each keeps whatever its setter was given. Unlike
 * BillHistory and BudgetBillingInfo in the same package, the class does not implement Parcelable.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model;

public class PaymentMethod {
    /**
     * Stored as a string, so comparing two values orders them as text: "10" sorts before "9"
     * unless the caller parses them first.
     */
    private String achSequence;
    private String routingNumberMasked;
    private String accountNumberMasked;
    private String billingName;
    private String nickname;
    private String type;
    private String accountUse;
    /**
     * Stored apart from routingNumberMasked; setting one leaves the other unchanged.
     */
    private String routingNumber;
    private String accountNumber;
    /**
     * Kept as text, not a boolean, so callers compare the string, and an unset value reads as
     * null.
     */
    private String shouldSave;
    private String label;
    private String finInstName;

    public String getAchSequence() {
        return achSequence;
    }

    public void setAchSequence(String achSequence) {
        this.achSequence = achSequence;
    }

    public String getRoutingNumberMasked() {
        return routingNumberMasked;
    }

    public void setRoutingNumberMasked(String routingNumberMasked) {
        this.routingNumberMasked = routingNumberMasked;
    }

    public String getAccountNumberMasked() {
        return accountNumberMasked;
    }

    public void setAccountNumberMasked(String accountNumberMasked) {
        this.accountNumberMasked = accountNumberMasked;
    }

    public String getBillingName() {
        return billingName;
    }

    public void setBillingName(String billingName) {
        this.billingName = billingName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccountUse() {
        return accountUse;
    }

    public void setAccountUse(String accountUse) {
        this.accountUse = accountUse;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public void setRoutingNumber(String routingNumber) {
        this.routingNumber = routingNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getShouldSave() {
        return shouldSave;
    }

    public void setShouldSave(String shouldSave) {
        this.shouldSave = shouldSave;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getFinInstName() {
        return finInstName;
    }

    public void setFinInstName(String finInstName) {
        this.finInstName = finInstName;
    }
}

/*
 * Holds an account's balance and payment details, with money as BigDecimal, calendar days as Joda
 * LocalDate, and the last payment and payment method as nested objects. Each accessor only reads
 * or writes its field, and nothing links the values. For example, the class never checks that
 * paymentAmountMin is below paymentAmountMax, or that a due date falls after the statement date.
 */
package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model;

import java.math.BigDecimal;

import org.joda.time.LocalDate;

public class AccountBalance {

    /**
     * A LocalDate carries a day with no time or zone, so these dates compare by calendar day
     * alone.
     */
    private LocalDate lastStatementDate;
    private BigDecimal currentChargesAmount;
    private LocalDate dueDate;
    private BigDecimal pastAmountDue;
    private LocalDate pastDueDate;
    /**
     * BigDecimal keeps decimal amounts exact, but equals also compares scale: 10.5 and 10.50 are
     * not equal under equals, while compareTo returns 0 for them.
     */
    private BigDecimal balance;
    private LastPayment lastPayment;
    /**
     * Held as text rather than a boolean, so callers must compare the string, and null means the
     * value was never set.
     */
    private String isOnAutomaticPaymentPlan;
    private BigDecimal transactionFee;
    private BigDecimal paymentAmountMax;
    private BigDecimal paymentAmountMin;
    private String exceptionDescription;
    /**
     * Stored by reference, so the PaymentMethod returned by the getter is this same object and
     * edits to it show up here.
     */
    private PaymentMethod paymentMethod;

    public LocalDate getLastStatementDate() {
        return lastStatementDate;
    }

    public void setLastStatementDate(LocalDate lastStatementDate) {
        this.lastStatementDate = lastStatementDate;
    }

    public BigDecimal getCurrentChargesAmount() {
        return currentChargesAmount;
    }

    public void setCurrentChargesAmount(BigDecimal currentChargesAmount) {
        this.currentChargesAmount = currentChargesAmount;
    }

    public LocalDate getDueDate() {
        return dueDate;
    }

    public void setDueDate(LocalDate dueDate) {
        this.dueDate = dueDate;
    }

    public BigDecimal getPastAmountDue() {
        return pastAmountDue;
    }

    public void setPastAmountDue(BigDecimal pastAmountDue) {
        this.pastAmountDue = pastAmountDue;
    }

    public LocalDate getPastDueDate() {
        return pastDueDate;
    }

    public void setPastDueDate(LocalDate pastDueDate) {
        this.pastDueDate = pastDueDate;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public LastPayment getLastPayment() {
        return lastPayment;
    }

    public void setLastPayment(LastPayment lastPayment) {
        this.lastPayment = lastPayment;
    }

    public String getIsOnAutomaticPaymentPlan() {
        return isOnAutomaticPaymentPlan;
    }

    public void setIsOnAutomaticPaymentPlan(String isOnAutomaticPaymentPlan) {
        this.isOnAutomaticPaymentPlan = isOnAutomaticPaymentPlan;
    }

    public BigDecimal getTransactionFee() {
        return transactionFee;
    }

    public void setTransactionFee(BigDecimal transactionFee) {
        this.transactionFee = transactionFee;
    }

    public BigDecimal getPaymentAmountMax() {
        return paymentAmountMax;
    }

    public void setPaymentAmountMax(BigDecimal paymentAmountMax) {
        this.paymentAmountMax = paymentAmountMax;
    }

    public BigDecimal getPaymentAmountMin() {
        return paymentAmountMin;
    }

    public void setPaymentAmountMin(BigDecimal paymentAmountMin) {
        this.paymentAmountMin = paymentAmountMin;
    }

    public String getExceptionDescription() {
        return exceptionDescription;
    }

    public void setExceptionDescription(String exceptionDescription) {
        this.exceptionDescription = exceptionDescription;
    }

    public PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }
}

/*
 * Holds one account's billing snapshot as plain get/set pairs. It groups statement and due dates,
 * current, past-due and total balances, payment limits, an exception description, and two nested
 * objects for the last payment and the payment method on file. The class never computes one value
 * from another; every field holds exactly what its setter was last given.
 */
package com.mivimex.mobile.android.pacificorp.dto;

public class AccountBalance {
	private String lastStatementDate;
	/**
	 * Each amount is a boxed Double, so null means the value was never set; code that unboxes it
	 * into a double gets a NullPointerException on null.
	 */
	private Double currentChargesAmount;
	private String dueDate;
	private Double pastAmountDue;
	private String pastDueDate;
	private Double balance;
	private LastPayment lastPayment;
	/**
	 * Kept as a String rather than a boolean, so callers must compare text to read it; the class
	 * gives the text no meaning.
	 */
	private String isOnAutomaticPaymentPlan;
	/**
	 * Unlike the other amounts, the fee is a String, so it cannot be added to them without parsing
	 * first.
	 */
	private String transactionFee;
	/**
	 * The setters never compare these two limits, so a maximum below the minimum is stored as
	 * given.
	 */
	private Double paymentAmountMax;
	private Double paymentAmountMin;
	private String exceptionDescription;
	/**
	 * The getter returns the same PaymentMethod object the setter received, so changes made
	 * through it show up here too.
	 */
	private PaymentMethod paymentMethod;


	public String getLastStatementDate() {
		return lastStatementDate;
	}


	public void setLastStatementDate(String lastStatementDate) {
		this.lastStatementDate = lastStatementDate;
	}


	public Double getCurrentChargesAmount() {
		return currentChargesAmount;
	}


	public void setCurrentChargesAmount(Double currentChargesAmount) {
		this.currentChargesAmount = currentChargesAmount;
	}


	public String getDueDate() {
		return dueDate;
	}


	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}


	public Double getPastAmountDue() {
		return pastAmountDue;
	}


	public void setPastAmountDue(Double pastAmountDue) {
		this.pastAmountDue = pastAmountDue;
	}


	public String getPastDueDate() {
		return pastDueDate;
	}


	public void setPastDueDate(String pastDueDate) {
		this.pastDueDate = pastDueDate;
	}


	public Double getBalance() {
		return balance;
	}


	public void setBalance(Double balance) {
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


	public String getTransactionFee() {
		return transactionFee;
	}


	public void setTransactionFee(String transactionFee) {
		this.transactionFee = transactionFee;
	}


	public Double getPaymentAmountMax() {
		return paymentAmountMax;
	}


	public void setPaymentAmountMax(Double paymentAmountMax) {
		this.paymentAmountMax = paymentAmountMax;
	}


	public Double getPaymentAmountMin() {
		return paymentAmountMin;
	}


	public void setPaymentAmountMin(Double paymentAmountMin) {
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

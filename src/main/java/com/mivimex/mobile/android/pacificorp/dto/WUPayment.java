package com.mivimex.mobile.android.pacificorp.dto;

/**
 * The card charge of a payment sent to the payment processor. Every value is text: the amount as
 * "1234.50", the expiry as the card form stored it, and type "CC" for a credit card.
 */
public class WUPayment {
	private String accountNumber;
	private String amount;
	private String cvv;
	private String expDate;
	private String type;

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public String getExpDate() {
		return expDate;
	}

	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

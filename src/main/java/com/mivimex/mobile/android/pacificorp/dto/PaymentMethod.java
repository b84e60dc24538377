/*
 * Describes one stored payment method as string fields with get/set pairs. It holds a type, the
 * billing and institution names, routing and account numbers in both full and masked form, a
 * nickname, a label, a save flag and an ACH sequence value.
 */
package com.mivimex.mobile.android.pacificorp.dto;

public class PaymentMethod {
	private String type;
	private String billingName;
	private String finInstName;
	private String routingNumber;
	private String accountUse;
	/**
	 * The masked and full forms are separate fields. Setting routingNumber or accountNumber does
	 * not refresh its masked partner, so a caller must set both to keep them in step.
	 */
	private String routingNumberMasked;
	private String accountNumber;
	private String accountNumberMasked;
	private String nickname;
	private String label;
	/**
	 * Kept as a String rather than a boolean, so any yes/no reading is left to the caller.
	 */
	private String shouldSave;
	/**
	 * RemovePaymentMethodRequest has a field with the same name, so this value can be copied
	 * across when a method is being removed.
	 */
	private String achSequence;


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

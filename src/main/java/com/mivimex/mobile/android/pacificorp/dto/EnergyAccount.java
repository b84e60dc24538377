/*
 * Holds one energy account's contact details and billing figures as get/set pairs. It carries a
 * summary object, phone, address and bill URL, two Double flags, five amounts and three date
 * strings. No value is derived from another, so keeping them consistent is up to whoever fills the
 * object.
 */
package com.mivimex.mobile.android.pacificorp.dto;

public class EnergyAccount {
	/**
	 * This field has no access modifier, so classes in the same package can read and replace it
	 * directly, bypassing the setter.
	 */
	EnergyAccountSummary accountSummary;
	/**
	 * The phone number and bill URL start as empty strings and the address starts as a new
	 * Address. Their getters therefore return non-null until a setter is passed null.
	 */
	private String phoneNumber = "";
	private Address address = new Address();
	/**
	 * These two fields are Doubles rather than booleans and stay null until set; the class does
	 * not interpret them.
	 */
	private Double paperlessBilling;
	private Double smartDeviceEnabled;
	private String currentBillUrl = "";
	
	private Double amountDue;
	private Double lastPaymentAmount;
	private Double pastDueAmount;
	/**
	 * The total is stored on its own, not summed from amountDue and pastDueAmount, so it can
	 * disagree with them.
	 */
	private Double totalAmountDue;
	private Double serviceChargesToDate;
	
	/**
	 * The dates are kept as unparsed strings, so any format check or date comparison happens
	 * outside this class.
	 */
	private String amountDueDate;
	private String pastDueDate;
	private String lastPaymentDate;
	
	public EnergyAccountSummary getAccountSummary() {
		return accountSummary;
	}
	public void setAccountSummary(EnergyAccountSummary accountSummary) {
		this.accountSummary = accountSummary;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public Address getAddress() {
		return address;
	}
	public void setAddress(Address address) {
		this.address = address;
	}
	
	public Double getPaperlessBilling() {
		return paperlessBilling;
	}
	public void setPaperlessBilling(Double paperlessBilling) {
		this.paperlessBilling = paperlessBilling;
	}
	public Double getSmartDeviceEnabled() {
		return smartDeviceEnabled;
	}
	public void setSmartDeviceEnabled(Double smartDeviceEnabled) {
		this.smartDeviceEnabled = smartDeviceEnabled;
	}
	public String getCurrentBillUrl() {
		return currentBillUrl;
	}
	public void setCurrentBillUrl(String currentBillUrl) {
		this.currentBillUrl = currentBillUrl;
	}
	
	public Double getAmountDue() {
		return amountDue;
	}
	public void setAmountDue(Double amountDue) {
		this.amountDue = amountDue;
	}
	public Double getLastPaymentAmount() {
		return lastPaymentAmount;
	}
	public void setLastPaymentAmount(Double lastPaymentAmount) {
		this.lastPaymentAmount = lastPaymentAmount;
	}
	public Double getPastDueAmount() {
		return pastDueAmount;
	}
	public void setPastDueAmount(Double pastDueAmount) {
		this.pastDueAmount = pastDueAmount;
	}
	public Double getTotalAmountDue() {
		return totalAmountDue;
	}
	public void setTotalAmountDue(Double totalAmountDue) {
		this.totalAmountDue = totalAmountDue;
	}
	public Double getServiceChargesToDate() {
		return serviceChargesToDate;
	}
	public void setServiceChargesToDate(Double serviceChargesToDate) {
		this.serviceChargesToDate = serviceChargesToDate;
	}
	public void setAmountDueDate(String amountDueDate) {
		this.amountDueDate = amountDueDate;
	}
	public void setPastDueDate(String pastDueDate) {
		this.pastDueDate = pastDueDate;
	}
	public void setLastPaymentDate(String lastPaymentDate) {
		this.lastPaymentDate = lastPaymentDate;
	}
	public String getAmountDueDate() {
		return amountDueDate;
	}
	public String getPastDueDate() {
		return pastDueDate;
	}
	public String getLastPaymentDate() {
		return lastPaymentDate;
	}
	
	
}

/*
 * Carries the outage status returned for a service site: eligibility, whether an outage is known,
 * callback options, customers affected, cause, status and repair estimate. Fields are boxed types,
 * so any of them can be null until set, and only eligibility is unboxed when read.
 */
package com.mivimex.mobile.android.pacificorp.dto.responses;

import java.math.BigInteger;

import org.joda.time.LocalDate;

public class GetOutageStatusResponse {

	/**
	 * Boxed, but in the shown code it is written only through a primitive setter, so once set it
	 * is never null.
	 */
	private Boolean eligible;
	private Boolean knownOutageFlag;
	private Boolean provideCallbackOptionsFlag;
	/**
	 * BigInteger puts no upper limit on the reported customer count.
	 */
	private BigInteger maxCustomersAffected;
	/**
	 * Joda LocalDate keeps only a calendar date with no time of day; the formatted text for
	 * display is held separately in lastCallDateTimeDisplay.
	 */
	private LocalDate lastCallDateTime;
	private String serviceDeliverySiteIdn;
	private String lastCallDateTimeDisplay;
	private String serviceSeq;
	private String directCauseDesc;
	private String estimatedRepairTimeDisplay;
	private String statusDesc;


	/**
	 * Unboxes the stored value, so calling this before setEligible throws NullPointerException.
	 */
	public boolean isEligible() {
		return eligible;
	}

	public void setEligible(boolean eligible) {
		this.eligible = eligible;
	}

	public Boolean getProvideCallbackOptionsFlag() {
		return provideCallbackOptionsFlag;
	}

	public void setProvideCallbackOptionsFlag(Boolean provideCallbackOptionsFlag) {
		this.provideCallbackOptionsFlag = provideCallbackOptionsFlag;
	}

	public String getServiceDeliverySiteIdn() {
		return serviceDeliverySiteIdn;
	}

	public void setServiceDeliverySiteIdn(String serviceDeliverySiteIdn) {
		this.serviceDeliverySiteIdn = serviceDeliverySiteIdn;
	}

	public String getServiceSeq() {
		return serviceSeq;
	}

	public void setServiceSeq(String serviceSeq) {
		this.serviceSeq = serviceSeq;
	}

	public String getDirectCauseDesc() {
		return directCauseDesc;
	}

	public void setDirectCauseDesc(String directCauseDesc) {
		this.directCauseDesc = directCauseDesc;
	}

	public String getStatusDesc() {
		return statusDesc;
	}

	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}

	public LocalDate getLastCallDateTime() {
		return lastCallDateTime;
	}

	public void setLastCallDateTime(LocalDate lastCallDateTime) {
		this.lastCallDateTime = lastCallDateTime;
	}

	public String getEstimatedRepairTimeDisplay() {
		return estimatedRepairTimeDisplay;
	}

	public void setEstimatedRepairTimeDisplay(String estimatedRepairTimeDisplay) {
		this.estimatedRepairTimeDisplay = estimatedRepairTimeDisplay;
	}

	public BigInteger getMaxCustomersAffected() {
		return maxCustomersAffected;
	}

	public void setMaxCustomersAffected(BigInteger maxCustomersAffected) {
		this.maxCustomersAffected = maxCustomersAffected;
	}

	/**
	 * Returns the boxed value as it is, unlike isEligible, so callers must handle null.
	 */
	public Boolean isKnownOutageFlag() {
		return knownOutageFlag;
	}

	public void setKnownOutageFlag(Boolean knownOutageFlag) {
		this.knownOutageFlag = knownOutageFlag;
	}

	public String getLastCallDateTimeDisplay() {
		return lastCallDateTimeDisplay;
	}

	public void setLastCallDateTimeDisplay(String lastCallDateTimeDisplay) {
		this.lastCallDateTimeDisplay = lastCallDateTimeDisplay;
	}

}

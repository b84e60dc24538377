/*
 * Credentialed request that carries two string identifiers naming the payment to cancel.
 */
package com.mivimex.mobile.android.pacificorp.dto.requests;

import com.mivimex.mobile.android.pacificorp.dto.NeedsCredentials;

public class CancelPaymentRequest extends NeedsCredentials {
	
	/**
	 * Both values are stored as given, and the class does not require either one to be set.
	 */
	private String paymentArrangementSequence;
	private String paymentId;
	
	public String getPaymentArrangementSequence() {
		return paymentArrangementSequence;
	}
	public void setPaymentArrangementSequence(String paymentArrangementSequence) {
		this.paymentArrangementSequence = paymentArrangementSequence;
	}
	public String getPaymentId() {
		return paymentId;
	}
	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}
	
}

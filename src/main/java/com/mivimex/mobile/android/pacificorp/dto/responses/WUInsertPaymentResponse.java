package com.mivimex.mobile.android.pacificorp.dto.responses;

/**
 * The payment processor's reply: the id of the accepted payment, or a message saying why it was
 * refused (the body of an error reply has the same shape).
 */
public class WUInsertPaymentResponse {
	private String paymentId;
	private String message;

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

package com.mivimex.mobile.android.pacificorp.model;

/**
 * A card entered for one payment. It lives only in the payment session and is never saved: the
 * number (digits only), the card network's display name, the expiry as an ISO date-time at the
 * end of the expiry month, the CVV, the name on the card and the billing ZIP code.
 */
public class WUPaymentMethod {
    private String cardNumber;
    private String cardType;
    private String expDate;
    private String cvv;
    private String nameOnCard;
    private String billingZipCode;

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getExpDate() {
        return expDate;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getBillingZipCode() {
        return billingZipCode;
    }

    public void setBillingZipCode(String billingZipCode) {
        this.billingZipCode = billingZipCode;
    }
}

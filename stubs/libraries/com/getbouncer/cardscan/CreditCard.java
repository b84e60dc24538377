/*
 * Stand-in for the Bouncer CardScan library (com.getbouncer:cardscan), which is not served here:
 * the card that a scan found. Only the members the app calls.
 */
package com.getbouncer.cardscan;

public class CreditCard {
    private final String number;

    public CreditCard(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}

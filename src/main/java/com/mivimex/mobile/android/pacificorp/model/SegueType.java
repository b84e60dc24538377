/*
 * Navigation targets, each with a fixed integer id, reachable by case-insensitive name or by id.
 */
package com.mivimex.mobile.android.pacificorp.model;

public enum SegueType {
    MAKE_PAYMENT(0),
    PENDING_PAYMENTS(1),
    PAYMENTS_MENU(2),
    OUTAGES(3),
    YOUR_ACCOUNT(4),
    ALERT_SETTINGS(5),
    HOME(6),
    NEWS(7),
    NONE(8),
    MORE_MENU(9),
    LOGIN(10),
    OUTAGES_LOGIN(11);

    int id;

    public String value() {
        return name();
    }

    public static SegueType fromValue(String v) {
        // Upper-cases the input, so "home" maps to HOME; null input throws NullPointerException.
        return valueOf(v.toUpperCase());
    }

    SegueType(int id) { this.id = id; }

    /**
     * Linear search; ids 0 to 11 resolve, any other id throws IllegalArgumentException.
     */
    public static SegueType fromId(int id) {
        for (SegueType segue : values()) {
            if (segue.id == id) {
                return segue;
            }
        }
        throw new IllegalArgumentException();
    }
}

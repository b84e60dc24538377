/*
 * Account status constants, each reachable from a case-insensitive name or from a fixed integer
 * id.
 */
package com.mivimex.mobile.android.pacificorp.model;

public enum AccountStatusType {
    ACTIVE(0),
    CLOSED(1),
    UNKNOWN(2);

    int id;

    public String value() {
        return name();
    }

    public static AccountStatusType fromValue(String v) {
        // Upper-cases first, so "closed" gives CLOSED; an unknown name throws
        // IllegalArgumentException.
        return valueOf(v.toUpperCase());
    }

    AccountStatusType(int id) { this.id = id; }

    /**
     * Linear scan of the constants; any id other than 0, 1 or 2 throws IllegalArgumentException.
     */
    public static AccountStatusType fromId(int id) {
        for (AccountStatusType status : values()) {
            if (status.id == id) {
                return status;
            }
        }
        throw new IllegalArgumentException();
    }
}

/*
 * Three view authentication levels, converted to and from their exact constant names by value and
 * fromValue.
 */
package com.mivimex.mobile.android.pacificorp.manager;

public enum ViewAuthenticationType {
    IGNORE,
    UNAUTHENTICATED,
    AUTHENTICATED;

    public String value() {
        return name();
    }

    public static ViewAuthenticationType fromValue(String v) {
        return valueOf(v);
    }
}

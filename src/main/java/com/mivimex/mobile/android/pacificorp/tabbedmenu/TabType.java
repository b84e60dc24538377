/*
 * Names the five menu tabs; value and fromValue go through the constant name, and fromValue throws
 * on unknown text.
 */
package com.mivimex.mobile.android.pacificorp.tabbedmenu;

public enum TabType {
    HOME,
    PAYMENTS,
    OUTAGES,
    ALERTS,
    MORE;

    public String value() {
        return name();
    }

    public static TabType fromValue(String v) {
        return valueOf(v);
    }
}

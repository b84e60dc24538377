/*
 * Two brand constants, converted to and from strings by their exact constant names.
 */
package com.mivimex.mobile.android.pacificorp.manager.cfgmgr;

public enum BrandType {
    PP, RMP;

    public String value() {
        return name();
    }

    public static BrandType fromValue(String v) {
        return valueOf(v);
    }
}

/*
 * Validation outcomes for a single form field, converted to and from strings by exact constant
 * name.
 */
package com.mivimex.mobile.android.pacificorp.model.error;

public enum FieldErrorType {
    ERROR_NONE,
    ERROR_EMPTY_FIELD,
    ERROR_VALUE_TOO_SHORT,
    ERROR_WRONG_FORMAT,
    ERROR_INVALID_VALUE;

    public String value() {
        return name();
    }

    public static FieldErrorType fromValue(String v) {
        return valueOf(v);
    }
}

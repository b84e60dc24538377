package com.caltavik.stitchclientandroid.dto.notifi.collections;

import java.util.HashMap;

/**
 * Variable values of an enrollment by variable key. Values are kept as text.
 */
public class EnrollmentVariables extends HashMap<String, String> {

    /**
     * Stores any value as its text; null stays null.
     */
    public String put(String key, Object value) {
        return super.put(key, value == null ? null : value.toString());
    }
}

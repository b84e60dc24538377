package com.caltavik.stitchclientandroid.dto.notifi;

/**
 * One variable of a program: the key its value is stored under and the label shown for it.
 */
public class ProgramVariable {

    private String key;
    private String label;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

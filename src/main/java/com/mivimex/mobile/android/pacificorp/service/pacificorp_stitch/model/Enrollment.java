package com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model;

/**
 * One push alert of the account as getPushNotificationStatus lists it: its type (the alertType
 * sent to add or remove it), its name and whether push is on for it.
 */
public class Enrollment {
    private String type;
    private String name;
    private boolean enabled;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

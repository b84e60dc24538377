package com.caltavik.stitchclientandroid.dto.notifi;

/**
 * One way to reach the user: an email address or a phone number, with the channel it serves.
 */
public class Contact {

    private int id;
    private String contact;
    /**
     * E_MAIL, SMS, IVR, IVR2 or PUSH.
     */
    private String channelType;
    private String channel;
    private boolean enabled;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

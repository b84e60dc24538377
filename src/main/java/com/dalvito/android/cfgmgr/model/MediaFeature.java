package com.dalvito.android.cfgmgr.model;

/**
 * The "socialMedia" feature: besides the keys every Feature has, the pages of the utility on
 * Facebook and YouTube.
 */
public class MediaFeature extends Feature {

    public String getFacebookURL() {
        return getValueForKey("facebookURL");
    }

    public String getYoutubeURL() {
        return getValueForKey("youtubeURL");
    }
}

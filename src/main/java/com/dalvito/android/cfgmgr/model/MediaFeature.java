package com.dalvito.android.cfgmgr.model;

/**
 * The "socialMedia" feature. It is read like any Feature; its own class lets callers tell it apart.
 */
public class MediaFeature extends Feature {
}

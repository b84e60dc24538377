package com.dalvito.android.cfgmgr.model;

/**
 * The "streetlightOutages" feature. It is read like any Feature; its own class lets callers tell it apart.
 */
public class StreetlightOutagesFeature extends Feature {
}

package com.dalvito.android.cfgmgr.model;

/**
 * The "outageMap" feature. It is read like any Feature; its own class lets callers tell it apart.
 */
public class OutageMapFeature extends Feature {
}

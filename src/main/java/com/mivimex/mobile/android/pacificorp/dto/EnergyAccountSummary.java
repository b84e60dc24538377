package com.mivimex.mobile.android.pacificorp.dto;

/**
 * The app's name for the Stitch client's account summary (customer account, nickname, status,
 * type).
 */
public class EnergyAccountSummary extends com.caltavik.stitchclientandroid.dto.EnergyAccountSummary {
}

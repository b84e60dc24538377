package com.mivimex.mobile.android.pacificorp.dto;

/**
 * The app's name for the last payment of a balance (amount and date paid).
 */
public class LastPayment extends com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.LastPayment {
}

package com.dalvito.android.cfgmgr.model;

/**
 * The "payments" feature. It is read like any Feature; its own class lets callers tell it apart.
 */
public class PaymentFeature extends Feature {
}

package com.mivimex.mobile.android.pacificorp;

/**
 * Dummy class for triggering DataBinding
 */
@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}

package com.mivimex.mobile.android.pacificorp.base;

/**
 * Base modal activity class
 *
 */
public abstract class PacModalActivity extends PacAlertAwareActivity {
}

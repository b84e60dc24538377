package com.mivimex.mobile.android.pacificorp;

/**
 * Generated class - do not modify
 */

public class BR {
    /**
     * Zero is the data binding ID meaning every bindable property.
     */
    public static final int _all = 0;

}

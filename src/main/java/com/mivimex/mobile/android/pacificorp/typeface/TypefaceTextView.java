/*
 * Text view subclass of the AppCompat text view that only forwards its XML constructor to the
 * superclass.
 */
package com.mivimex.mobile.android.pacificorp.typeface;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TypefaceTextView extends AppCompatTextView {

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

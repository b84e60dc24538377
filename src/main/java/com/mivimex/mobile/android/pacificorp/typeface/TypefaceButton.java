/*
 * Button subclass of the AppCompat button that only forwards its XML constructor to the
 * superclass; both picker buttons in this package extend it.
 */
package com.mivimex.mobile.android.pacificorp.typeface;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class TypefaceButton extends AppCompatButton {

    public TypefaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

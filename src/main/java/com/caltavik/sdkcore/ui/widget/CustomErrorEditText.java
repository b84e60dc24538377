package com.caltavik.sdkcore.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The edit text of the sdkcore dialogs (core_dialog's input), validated through Validate, which
 * shows its errors with setError.
 */
public class CustomErrorEditText extends AppCompatEditText {

    public CustomErrorEditText(Context context) {
        super(context);
    }

    public CustomErrorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomErrorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

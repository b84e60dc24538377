package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.mivimex.mobile.android.pacificorp.R;

/**
 * Custom composite widget extending the base row to display a title and checkbox
 * Allows the toggling of the title text view and a checkbox for user input
 */
public class ToggleRow extends BaseCustomWidget {

    /**
     * Single parameter constructor for programmatic instantiation
     */
    public ToggleRow(final Context context) {
        super(context);
    }

    /**
     * Two parameter constructor for layout XML instantiation (expects a context and list of attributes for XML
     * field setting)
     */
    public ToggleRow(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(final Context context, final AttributeSet attrs) {
        if (context == null) return; // No context provided no view can be inflated

        // Inflate the view based on the layout ID
        inflateView(context, R.layout.row_toggle);

        if (attrs != null) {
            // Indexes within R.styleable.ToggleRow: 0 checked, 1 title. The checkbox starts
            // unchecked when the attribute is absent.
            final TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.ToggleRow, 0, 0);
            try {
                setTitle(a.getString(1));
                setCheckboxChecked(a.getBoolean(0, false));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        }
    }

    public void setTitle(final String title) {
        setText(R.id.title, title);
    }

    public void setCheckboxChecked(final boolean checked) {
        // If no checkbox was found, for example after init returned early on a null context, this
        // does nothing.
        CheckBox checkbox = findViewById(R.id.checkbox);
        if (checkbox != null) checkbox.setChecked(checked);
    }

    public void setCheckboxOnClickListener(final int code, final View.OnClickListener onClickListener) {
        CheckBox checkbox = findViewById(R.id.checkbox);
        if (checkbox != null) {
            // The code is stored as the checkbox's tag so one shared listener can tell toggles
            // apart by reading getTag() on the clicked view.
            checkbox.setTag(code);
            checkbox.setOnClickListener(onClickListener);
        }
    }
}

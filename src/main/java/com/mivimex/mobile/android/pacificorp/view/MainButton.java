/*
 * Clickable button widget with a title and an icon, inflated at a fixed height read from dimension
 * resources and configured from XML attributes.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mivimex.mobile.android.pacificorp.R;

public class MainButton extends BaseCustomWidget {
    public MainButton(Context context) {
        super(context);
    }

    public MainButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        if (context == null) {
            return;
        }
        // getResources works here because the super constructor sets the view's context before
        // init runs.
        inflateView(context, R.layout.main_button, MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.main_button_height));
        if (attrs != null) {
            TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MainButton, 0, 0);
            try {
                setTitle(attributes.getString(1));
                // Index 1 is the title and index 0 the icon, which defaults to the outages
                // drawable. The array is recycled in finally.
                setIconImage(attributes.getResourceId(0, R.drawable.outages));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                attributes.recycle();
            }
        }
        setClickable(true);
    }

    public void setTitle(String title)
    {
        setText(R.id.title, title);
    }

    public void setIconImage(int resource)
    {
        setResourceImage(R.id.icon, resource);
    }

}

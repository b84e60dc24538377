/*
 * Title bar widget inflated from its own layout, whose title, button visibility and button image
 * can be set from XML attributes or through setters. A separate text button in the layout is
 * looked up lazily and cached.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivimex.mobile.android.pacificorp.R;

/**
 * Widget of a title bar with a title and an optional button
 */
public class TitleBar extends BaseCustomWidget {

    private TextView textView;

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        if (context == null) return; // No context provided no view can be inflated

        // Inflate the view based on the layout ID
        inflateView(context, R.layout.row_title_bar);

        // Only XML-created instances carry attributes. For these, the title is read, the button is
        // hidden by default and uses a close icon as its default image, and the typed array is
        // recycled even when a setter throws.
        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.TitleBar, 0, 0);
            try {
                setTitle(a.getString(3));
                setButtonVisible(a.getBoolean(1, false));
                setButtonImage(a.getResourceId(0,R.drawable.ic_close_white_24dp));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        }
    }

    public void setTitle(final String text) {
        setText(R.id.title, text);
    }

    public void setButtonVisible(final boolean visible) {
        setViewVisible(R.id.button, visible);
    }

    public void setButtonImage(final int id) {
        setResourceImage(R.id.button, id);
    }

    /**
     * Looks up the text button on first use and caches the first non-null result, so later calls
     * skip the search.
     */
    public TextView getTitleButtonText() {
        if (this.textView == null)
            this.textView = findViewById(R.id.title_bar_text_btn);
        return this.textView;
    }
}

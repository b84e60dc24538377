/*
 * Row widget showing a title above a body, with a chevron and upper and lower dividers that can
 * each be shown or hidden. init inflates the row layout and, for XML-created rows, applies the
 * attributes in order: texts first, then visibility flags that all default to visible. Selection
 * state drives a darker or lighter background, and two helpers lift the ellipsis and line limits
 * on the title and body.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivimex.mobile.android.pacificorp.R;

/**
 * Custom composite widget displaying a title and body text
 * Allows the toggling of the text views, chevron and dividers
 */
public class TitleBodyRow extends BaseCustomWidget {

    /**
     * Single parameter constructor for programmatic instantiation
     */
    public TitleBodyRow(final Context context) {
        super(context);
    }

    /**
     * Two parameter constructor for layout XML instantiation (expects a context and list of attributes for XML
     * field setting)
     */
    public TitleBodyRow(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(final Context context, final AttributeSet attrs) {
        if (context == null) return; // No context provided no view can be inflated

        // Inflate the view based on the layout ID
        inflateView(context, R.layout.row_title_body);

        // Attributes exist only when the row comes from XML. The array is recycled in finally even
        // if a setter throws, and any exception is printed rather than propagated.
        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.TitleBodyRow, 0, 0);
            try {
                setTitle(a.getString(4));
                setBody(a.getString(0));
                setTitleVisible(a.getBoolean(5, true));
                setBodyVisible(a.getBoolean(1,true));
                setChevronVisible(a.getBoolean(2,true));
                setUpperDividerVisible(a.getBoolean(6,true));
                setLowerDividerVisible(a.getBoolean(3,true));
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

    public void setBody(final String text) {
        setText(R.id.body, text);
    }

    public void setTitleVisible(final boolean visible) {
        setViewVisible(R.id.title, visible);
    }

    public void setBodyVisible(final boolean visible) {
        setViewVisible(R.id.body, visible);
    }

    public void setChevronVisible(final boolean visible) {
        setViewVisible(R.id.chevron, visible);
    }

    public void setUpperDividerVisible(final boolean visible) {
        setViewVisible(R.id.divider_upper, visible);
    }

    public void setLowerDividerVisible(final boolean visible) {
        setViewVisible(R.id.divider_lower, visible);
    }

    /**
     * Keeps the background in step with the selection state each time selection changes, shaded
     * when selected.
     */
    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);
        setShadedBackground(selected);
    }

    /**
     * Colors the container darkcream when shaded and cream otherwise; the layout must contain
     * R.id.container.
     */
    public void setShadedBackground(final boolean shaded) {
        findViewById(R.id.container).setBackgroundColor(
                getResources().getColor(shaded ? R.color.darkcream : R.color.cream));
    }

    /**
     * With ellipsize cleared, text past the line limit is cut off instead of ending in an
     * ellipsis. Each view is skipped if the layout does not have it.
     */
    public void disableEllipsis() {
        TextView title = getTextView(R.id.title);
        if (title != null)
            title.setEllipsize(null);
        TextView body = getTextView(R.id.body);
        if (body != null)
            body.setEllipsize(null);
    }

    /**
     * Integer.MAX_VALUE in effect removes the line cap, so the title and body grow to fit their
     * full text.
     */
    public void disableMaxlines() {
        TextView title = getTextView(R.id.title);
        if (title != null)
            title.setMaxLines(Integer.MAX_VALUE);
        TextView body = getTextView(R.id.body);
        if (body != null)
            body.setMaxLines(Integer.MAX_VALUE);
    }
}

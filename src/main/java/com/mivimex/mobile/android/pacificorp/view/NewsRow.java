package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mivimex.mobile.android.pacificorp.R;

/**
 * Custom composite widget displaying a news item's title and publication date
 * Allows the toggling of the chevron and divider
 */
public class NewsRow extends BaseCustomWidget {

    /**
     * Single parameter constructor for programmatic instantiation
     */
    public NewsRow(final Context context) {
        super(context);
    }

    /**
     * Two parameter constructor for layout XML instantiation (expects a context and list of attributes for XML
     * field setting)
     */
    public NewsRow(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(final Context context, final AttributeSet attrs) {
        if (context == null) return; // No context provided no view can be inflated

        // Inflate the view based on the layout ID
        inflateView(context, R.layout.row_news_list_item);

        if (attrs != null) {
            // Attributes are read by index within R.styleable.NewsRow: 0 chevron, 1 divider, 2
            // publication date, 3 title. Changing that styleable's attributes can shift these
            // indexes.
            final TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.NewsRow, 0, 0);
            try {
                setTitle(a.getString(3));
                setPubDate(a.getString(2));
                setChevronVisible(a.getBoolean(0, false));
                // If the attributes are absent, the chevron stays hidden and the divider shows.
                setDividerVisible(a.getBoolean(1, true));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The TypedArray is recycled in finally so it is released exactly once, even when
                // reading an attribute throws.
                a.recycle();
            }
        }
    }

    public void setTitle(final String title) {
        setText(R.id.title, title);
    }

    public void setPubDate(final String text) {
        setText(R.id.pub_date, text);
    }

    public void setChevronVisible(final boolean visible) {
        setViewVisible(R.id.chevron, visible);
    }

    public void setDividerVisible(final boolean visible) {
        setViewVisible(R.id.divider, visible);
    }
}

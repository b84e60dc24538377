/*
 * An image view for a tab icon that is drawn square and recoloured according to a selected flag.
 * The flag comes either from the TabbedMenuIcon XML attribute or from setIconSelected, which
 * triggers a redraw. onDraw applies the matching colour filter just before the image is drawn.
 */
package com.mivimex.mobile.android.pacificorp.tabbedmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.mivimex.mobile.android.pacificorp.R;

public class TabbedMenuIcon extends AppCompatImageView {
    private boolean selectedFlag = false;

    public TabbedMenuIcon(Context context) {
        super(context);
        init(context, null);
    }

    public TabbedMenuIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabbedMenuIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        if (context != null) {
            setAdjustViewBounds(true);
            setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        if (attrs != null) {
            // Index 0 of the styleable is read as the selected state; the array is recycled in
            // finally even if reading fails.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TabbedMenuIcon, 0, 0);
            try {
                setIconSelected(a.getBoolean(0, false));
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A selected icon gets a solid tint in SRC_ATOP mode, which recolours only the icon's
        // visible pixels. An unselected icon is multiplied by a translucent grey, which dims it.
        if (selectedFlag)
            getDrawable().setColorFilter(0xff007cc2, PorterDuff.Mode.SRC_ATOP);
        else
            getDrawable().setColorFilter(0x77777777, PorterDuff.Mode.MULTIPLY);

        super.onDraw(canvas);
    }

    public void setIconSelected(boolean val) {
        selectedFlag = val;
        invalidate();
    }

    public boolean isIconSelected() {
        return selectedFlag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Reuses the measured width as the height, so the icon stays square whatever height was
        // offered.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}

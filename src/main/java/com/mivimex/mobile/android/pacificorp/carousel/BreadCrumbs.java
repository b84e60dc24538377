/*
 * Draws a row of small circles, one per item, painting the circle at activeIndex with the active
 * paint and the rest with the inactive one. onSizeChanged computes the circle rectangles and
 * onDraw only paints them. setCrumbCount also calls onSizeChanged, so radius and spacing changes
 * show only after that next layout. The attribute constructors read count, spacing, radius and
 * selection from XML, falling back to 3, 4, 4 dp and 0. The single-argument constructor leaves the
 * count at zero, so it draws nothing until setCrumbCount.
 */
package com.mivimex.mobile.android.pacificorp.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mivimex.mobile.android.pacificorp.R;

public class BreadCrumbs extends ImageView {

    private int circleCount;
    private float spacing;
    /**
     * Radius in pixels, converted from dp by setRadius.
     */
    private int radius;
    /**
     * Pixels by which circleBounds reaches past the padding on each side; with the 2 dp padding
     * set in init the two cancel, so the bounds cover the whole view.
     */
    private int internalMargin;

    private int activeIndex;
    private Paint inactiveCircle = null;
    private Paint activeCircle = null;
    private RectF circleBounds = null;
    /**
     * One bounding rectangle per crumb, indexed like the items.
     */
    private RectF circles[] = null;

    public BreadCrumbs(Context context, int circleCount) {
        super(context);
        this.circleCount = circleCount;
        this.setSpacing(4f);
        this.setRadius(4);
        init(null, 0);
    }

    public BreadCrumbs(Context context) {
        super(context);
        init(null, 0);
    }

    public BreadCrumbs(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init, so the layout done inside setCrumbCount uses whatever
        // radius and spacing are set at that moment; the next size change lays the circles out
        // again with the values that were read.
        readInAttributes(context, attrs);
        init(attrs, 0);
    }

    public BreadCrumbs(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readInAttributes(context, attrs);
        init(attrs, defStyle);
    }

    private void readInAttributes(Context context, AttributeSet attrs){
        if(attrs != null) {
            TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BreadCrumbs, 0, 0);
            try {
                // Indices into R.styleable.BreadCrumbs
                this.setCrumbCount(array.getInteger(0, 3));
                this.setSpacing(array.getFloat(3, 4f));
                this.setRadius(array.getInteger(1, 4));
                this.setSelectedItem(array.getInteger(2, 0));
            } finally {
                array.recycle();
            }
        }else{
            this.setCrumbCount(3);
            this.setSpacing(4f);
            this.setRadius(4);
            this.setSelectedItem(0);
        }
    }

    /**
     * Only stores the index and redraws; an index outside 0 to count-1 leaves every circle
     * inactive.
     */
    public void setSelectedItem(int index) {
        activeIndex = index;
        invalidate();
    }

    /**
     * Lays the circles out at once at the current size; before layout the size is 0, so they sit
     * around the view's origin until onSizeChanged runs with the real size.
     */
    public void setCrumbCount(int numCircles) {
        circleCount = numCircles;
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }

    /**
     * Example: at density 2, setRadius(4) stores 8 px.
     */
    public void setRadius(int inDP) {
        radius = dipToPix(inDP);
    }

    public void setSpacing(float multiplier) {
        // This is a unitless multiplier of the radius, which is in pixels. At density 2 with
        // spacing 4 and radius 4, neighbouring centres are 4 * 8 = 32 px apart.
        spacing = multiplier;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        circleBounds = new RectF(
                getPaddingLeft() - internalMargin,
                getPaddingTop() - internalMargin,
                getWidth() - getPaddingRight() + internalMargin,
                getHeight() - getPaddingBottom() + internalMargin);

        //We want a middle point from which to lay the circles out
        float middleX = circleBounds.centerX();
        float middleY = circleBounds.centerY();

        // A zero or negative count keeps the previous circles array, and onDraw's loop then runs
        // zero times.
        if (circleCount <= 0) return;

        circles = new RectF[circleCount];
        // Circles go outward from the centre: index topIndex sits at middleX, and step i puts
        // topIndex-i on the left and topIndex+i on the right, spacing*radius pixels per step. With
        // 3 crumbs, indices 0, 1 and 2 sit at -1, 0 and +1 steps. With 4 crumbs, index 4 fails the
        // bound check, so indices 0 to 3 sit at -2, -1, 0 and +1 steps.
        int topIndex = circleCount/2;

        for (int i = topIndex; i >= 0; i--) {
            int resultIndex = topIndex - i;
            if (resultIndex >= 0) {
                RectF circleBound = makeCircle(middleX - (i * spacing * radius), middleY);
                circles[resultIndex] = circleBound;
            }

            resultIndex = topIndex + i;
            if (resultIndex < circleCount) {
                RectF circleBound = makeCircle(middleX + (i * spacing * radius), middleY);
                circles[resultIndex] = circleBound;
            }
        }
    }

    /**
     * Rounds to the nearest pixel; at density 1.5, 2 dp becomes 3 px.
     */
    private int dipToPix(float inDP) {
        return Math.round(inDP * getResources().getDisplayMetrics().density);
    }

    private void init(AttributeSet attrs, int defStyle) {
        inactiveCircle = new Paint(0);
        inactiveCircle.setAntiAlias(true);
        inactiveCircle.setAlpha(128);
        inactiveCircle.setColor(0x93939393);

        activeCircle = new Paint(0);
        activeCircle.setAntiAlias(true);
        activeCircle.setAlpha(128);
        activeCircle.setColor(0xFFFFFFFF);

        internalMargin = dipToPix(2);
        setPadding(dipToPix(2), dipToPix(2), dipToPix(2), dipToPix(2));

        this.setAdjustViewBounds(true);
        this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    private RectF makeCircle(float centerX, float centerY) {
        return new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Circles are drawn before super.onDraw, so any drawable set on the ImageView paints over
        // them.
        if (canvas != null && circleBounds != null && inactiveCircle != null) {
            for (int i = 0; i < circleCount; i++) {
                canvas.drawOval(circles[i], (i == activeIndex) ? activeCircle : inactiveCircle);
            }
        }
        super.onDraw(canvas);
    }
}

/*
 * Lays out a row of equal-width tabs as a horizontal RecyclerView, fades unselected tabs to half
 * opacity and reports taps to a listener that may refuse a switch. addTabs stores the tabs, the
 * divider and the listener, and installs the horizontal layout manager. The adapter is only
 * created in remeasureWidth, which onSizeChanged triggers, so addTabs has to run before the view
 * first gets its size. Binding happens in two passes: the last tab first lays out the longest
 * title to learn a shared text size, then every tab is rebound with that size as its upper limit.
 * currentPosition is the one selection state shared by the adapter, the click handler and
 * setSelected.
 */
package com.caltavik.sdkcore.navigation.TabControllerIOS;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.ui.ViewUtil;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class TabHost extends RecyclerView {

    private List<TabItem> tabs;

    private OnTabSelectionListener listener;
    private Drawable divider;

    /**
     * Text size in pixels, read after laying out longestString. Zero means the measuring pass has
     * not finished, and onBindViewHolder then skips normal binding.
     */
    private float groupMinimumTextSize;
    /**
     * Longest non-null title, compared by character count. It is measured once so that every tab's
     * text is capped at the same size.
     */
    private String longestString;

    /**
     * Width in pixels given to each tab, set in remeasureWidth.
     */
    private int itemWidth;

    private int currentPosition = 0;
    private int width;
    /**
     * Limits the padding doubling in remeasureWidth to a single time across repeated size changes.
     */
    private boolean largePaddingApplied = false;

    public interface OnTabSelectionListener {
        boolean onTabSelected(int index);
    }

    public TabHost(Context context) {
        super(context);
    }

    public TabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An empty list skips the longest-title scan and the layout manager, but the listener and
     * divider are still stored. A divider decoration is added whenever the drawable is non-null.
     */
    public void addTabs(List<TabItem> tabs, Drawable drawable ,OnTabSelectionListener listener) {
        this.listener = listener;
        this.tabs = tabs;
        this.divider = drawable;

        if (this.tabs.size() > 0) {
            longestString = "";
            for (TabItem item : this.tabs) {
                if (item.getTitle() != null && item.getTitle().length() > longestString.length()) {
                    longestString = item.getTitle();
                }
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.setLayoutManager(layoutManager);
            this.setOverScrollMode(OVER_SCROLL_NEVER);
        }

        if (hasDividers()) {
            this.addItemDecoration(new DividerItemDecoration(divider));
        }
    }

    public boolean hasDividers() {
        return this.divider != null;
    }

    /**
     * Splits the measured width evenly across the tabs after subtracting horizontal padding and
     * the gaps that dividers take between tabs. It then installs a fresh adapter so that all tabs
     * rebind at the new width. Example: a width of 1080, padding of 40 + 40, four tabs and a
     * 2-pixel divider give dividerSpaces 3 × 2 = 6 and itemWidth (1080 - 80 - 6) / 4 = 248, with
     * integer division dropping the leftover 2 pixels.
     */
    private void remeasureWidth() {
        width = this.getMeasuredWidth();

        int padding = this.getPaddingLeft() + this.getPaddingRight();
        int dividerSpaces = 0;

        if (hasDividers()) {
            dividerSpaces = (this.tabs.size() - 1) * divider.getIntrinsicWidth();
        }

        // On extra-large screens the top and bottom padding are doubled. Elsewhere the multiplier
        // is 1, so the call only sets the flag.
        if (!largePaddingApplied) {
            setPadding(getPaddingLeft(), getPaddingTop() * (isLarge() ? 2 : 1), getPaddingRight(), getPaddingBottom() * (isLarge() ? 2 : 1));
            largePaddingApplied = true;
        }

        itemWidth = this.tabs.isEmpty() ? 0 : (width - padding - dividerSpaces) / this.tabs.size();
        // Resetting to zero makes the new adapter repeat the text-size measuring pass for the new
        // width.
        groupMinimumTextSize = 0;

        setAdapter(new TabHostAdapter());
    }

    /**
     * True only for the extra-large screen-size bucket, not for large.
     */
    private boolean isLarge() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Gives each part of a tab its unselected look at half opacity, and onBindViewHolder
     * afterwards raises the selected tab back to full opacity. A colour of 0 on the item keeps the
     * layout's own colour, except for the icon, which falls back to the theme's colorDull
     * attribute. The title view must be an AutofitTextView for the cast to succeed.
     */
    private void initializeViews(TextView textView, ImageView imageView, View view, TabItem item, int position) {
        if (item.hasTitle()) {
            ((AutofitTextView) textView).setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, groupMinimumTextSize);
            textView.setText(item.getTitle());
            if (item.getTitleColor() != 0) {
                textView.setTextColor(item.getTitleColor());
            }
            textView.setAlpha(.5f);
        } else {
            textView.setVisibility(View.GONE);
        }

        if (item.hasIcon()) {
            imageView.setImageResource(item.getResourceID());
            if (item.getIconTint() != 0) {
                imageView.setColorFilter(item.getIconTint());
            } else {
                ViewUtil.setColorFilterFromAttr(getContext(), imageView, R.attr.colorDull);
            }
            imageView.setAlpha(.5f);
        } else {
            imageView.setVisibility(View.GONE);
        }

        if (!item.hasIndicator()) {
            view.setVisibility(View.GONE);
        } else {
            if (item.getIndicatorColor() != 0) {
                view.setBackgroundColor(item.getIndicatorColor());
            }
            view.setAlpha(.5f);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies both the new and the previous position, so the old tab rebinds at half opacity and
     * the new one at full. The listener is not consulted. Before the adapter exists only
     * currentPosition changes, and the first bind uses that value.
     */
    public void setSelected(int position) {
        int prevPosition = currentPosition;
        currentPosition = position;

        if (getAdapter() != null) {
            getAdapter().notifyItemChanged(position);
            getAdapter().notifyItemChanged(prevPosition);
        }
    }

    /**
     * Each size change recomputes the tab width and replaces the adapter.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        remeasureWidth();
    }

    public class TabHostAdapter extends Adapter<TabHostAdapter.TabHostViewHolder> {

        @Override
        public TabHostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflated = LayoutInflater.from(TabHost.this.getContext()).inflate(R.layout.core_tab_item, parent, false);
            return new TabHostViewHolder(inflated, listener);
        }

        /**
         * Until groupMinimumTextSize is known, only the last tab does any work. Earlier positions
         * stay unpopulated until the posted runnable rebinds everything.
         */
        @Override
        public void onBindViewHolder(final TabHostViewHolder holder, int position) {
            if (groupMinimumTextSize != 0) {
                TabItem item = tabs.get(position);
                initializeViews(holder.title, holder.icon, holder.indicator, item, position);
            } else if (position == tabs.size() - 1) {
                // Lay out the longest title once to find the text size shared by all tabs
                holder.title.setText(longestString);

                // Posting waits until the title has been laid out, so getTextSize returns the
                // fitted size. notifyDataSetChanged then rebinds every tab through the first
                // branch.
                holder.title.post(new Runnable() {
                    @Override
                    public void run() {
                        groupMinimumTextSize = holder.title.getTextSize();
                        notifyDataSetChanged();
                    }
                });
            }

            // Applied on every pass so that each tab takes the computed equal share.
            holder.itemView.getLayoutParams().width = itemWidth;


            if (position == currentPosition) {
                holder.title.setAlpha(1f);
                holder.icon.setAlpha(1f);
                holder.indicator.setAlpha(1f);
            }
        }

        public class TabHostViewHolder extends ViewHolder implements OnClickListener {

            public TextView title;
            public ImageView icon;
            public View indicator;
            private OnTabSelectionListener listener;

            public TabHostViewHolder(View itemView, OnTabSelectionListener listener) {
                super(itemView);
                title = itemView.findViewById(R.id.tabsText);
                icon = itemView.findViewById(R.id.tabsIcon);
                indicator = itemView.findViewById(R.id.tabsIndicator);
                this.listener = listener;
                itemView.setOnClickListener(this);
            }

            /**
             * A tap on the current tab does nothing. With a listener, the switch happens only if
             * onTabSelected returns true; without a listener it always happens.
             */
            @Override
            public void onClick(View v) {
                if (currentPosition != getLayoutPosition()) {
                    if (listener != null) {
                        if (listener.onTabSelected(getLayoutPosition())) {
                            setSelected(getLayoutPosition());
                        }
                    } else {
                        setSelected(getLayoutPosition());
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return tabs.size();
        }
    }


    /**
     * Adds a divider-sized gap before every item except the first and draws the drawable over the
     * list. TabHost uses only the Drawable constructor, so the first and last dividers stay off.
     */
    public class DividerItemDecoration extends ItemDecoration {

        private Drawable mDivider;
        private boolean mShowFirstDivider = false;
        private boolean mShowLastDivider = false;

        public DividerItemDecoration(Context context, AttributeSet attrs) {
            final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
            mDivider = a.getDrawable(0);
            a.recycle();
        }

        public DividerItemDecoration(Drawable divider) {
            mDivider = divider;
        }

        public DividerItemDecoration(Context context, AttributeSet attrs, boolean showFirstDivider, boolean showLastDivider) {
            this(context, attrs);
            mShowFirstDivider = showFirstDivider;
            mShowLastDivider = showLastDivider;
        }

        public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
            this(divider);
            mShowFirstDivider = showFirstDivider;
            mShowLastDivider = showLastDivider;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (mDivider == null) {
                return;
            }
            // Position 0 gets no offset, which matches the tabs.size() - 1 dividers that
            // remeasureWidth subtracts. So do views that report a position below 0.
            if (parent.getChildPosition(view) < 1) {
                return;
            }

            if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
                outRect.top = mDivider.getIntrinsicHeight();
            } else {
                outRect.left = mDivider.getIntrinsicWidth();
            }
        }

        /**
         * Draws one divider per tab after the first, spanning the padded height in a horizontal
         * list or the padded width in a vertical one. Each divider starts at the child's leading
         * edge minus its margin. An optional extra divider goes after the final child.
         */
        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (mDivider == null) {
                super.onDrawOver(c, parent, state);
                return;
            }

            final int childCount = tabs.size();
            final int orientation = getOrientation(parent);
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            int size;

            if (orientation == LinearLayoutManager.VERTICAL) {
                size = mDivider.getIntrinsicHeight();
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
            } else { //horizontal
                size = mDivider.getIntrinsicWidth();
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
            }
            for (int i = mShowFirstDivider ? 0 : 1; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final LayoutParams params = (LayoutParams) child.getLayoutParams();
                if (orientation == LinearLayoutManager.VERTICAL) {
                    top = child.getTop() - params.topMargin;
                    bottom = top + size;
                } else { //horizontal
                    left = child.getLeft() - params.leftMargin;
                    right = left + size;
                }
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);

            }

            if (mShowLastDivider && childCount > 0) {
                final View child = parent.getChildAt(childCount - 1);
                final LayoutParams params = (LayoutParams) child.getLayoutParams();
                if (orientation == LinearLayoutManager.VERTICAL) {
                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + size;
                } else { //horizontal
                    left = child.getRight() + params.rightMargin;
                    right = left + size;
                }
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }

        /**
         * Throws IllegalStateException for any layout manager other than LinearLayoutManager,
         * because the orientation decides where the offsets and dividers go.
         */
        private int getOrientation(RecyclerView parent) {
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
                return layoutManager.getOrientation();
            } else {
                throw new IllegalStateException("DividerItemDecoration can only be used with a LinearLayoutManager.");
            }
        }
    }
}

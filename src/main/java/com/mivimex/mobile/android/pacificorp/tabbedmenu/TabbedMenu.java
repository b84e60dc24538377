/*
 * A grid-based tab bar that builds a fixed row of five tab views, one column each, and tracks the
 * highlighted one by index. Taps pass through click throttling, then move the highlight and report
 * the old and new tab types to the listener. Selecting by TabType from code moves the highlight
 * without notifying. The adapter returns the prebuilt item views themselves, so the tabs list and
 * the on-screen views are the same objects.
 */
package com.mivimex.mobile.android.pacificorp.tabbedmenu;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.Log;

import java.util.ArrayList;

public class TabbedMenu extends GridView implements AdapterView.OnItemClickListener {
    /**
     * Index into tabs of the highlighted item; setSelectedItem reads it before changing it, so it
     * must stay within the list.
     */
    private int currentTab = 0;
    private ArrayList<TabbedMenuItem> tabs;
    private OnTabSelectionListener listener;

    public void setOnTabSelectedListener(OnTabSelectionListener listener) {
        this.listener = listener;
    }

    public TabbedMenu(Context context) {
        super(context);
        setupTabs(context);
    }

    public TabbedMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTabs(context);
    }

    public TabbedMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTabs(context);
    }

    private void setupTabs(Context context) {
        tabs = new ArrayList<>();

        tabs.add(new TabbedMenuItem(context, R.drawable.tab_home, "Home", TabType.HOME));
        tabs.add(new TabbedMenuItem(context, R.drawable.tab_payments, "Payments", TabType.PAYMENTS));
        tabs.add(new TabbedMenuItem(context, R.drawable.tab_outages, "Outages", TabType.OUTAGES));
        tabs.add(new TabbedMenuItem(context, R.drawable.tab_alerts, "Alerts", TabType.ALERTS));
        tabs.add(new TabbedMenuItem(context, R.drawable.tab_more, "More", TabType.MORE));

        // Highlights Home at start without calling the listener; currentTab is already 0, so the
        // same item is switched off and then on.
        setSelectedItem(0, false);
        setNumColumns(tabs.size());
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // An empty StateListDrawable removes the grid's default press highlight, leaving each item
        // to draw its own selected look.
        setSelector(new StateListDrawable());

        TabbedMenuAdapter adapter = new TabbedMenuAdapter(context, tabs);
        setAdapter(adapter);
        setOnItemClickListener(this);
    }


    /**
     * Maps the type to its position in the order built by setupTabs, so reordering the tabs there
     * means changing these numbers. A null type throws inside the switch; that is caught and
     * logged, and Home at position 0 is selected.
     */
    public void setSelectedItem(TabType type)
    {
        int found = 0;

        try {
            switch (type) {
                case HOME:
                    found = 0;
                    break;
                case PAYMENTS:
                    found = 1;
                    break;
                case OUTAGES:
                    found = 2;
                    break;
                case ALERTS:
                    found = 3;
                    break;
                case MORE:
                    found = 4;
                    break;
            }
        } catch (Exception e) {
            Log.e("ifdebug", "Failed to locate current tab");
        }

        setSelectedItem(found, false);
    }

    /**
     * Unhighlights the current item and highlights the new one, then notifies the listener if
     * asked, and only then records the new index. Because currentTab changes last, tapping Outages
     * while on Home reports HOME then OUTAGES. Listener exceptions are printed and do not stop the
     * index update.
     */
    private void setSelectedItem(int position, boolean notifyListener) {
        TabbedMenuItem oldTab = tabs.get(currentTab);
        TabbedMenuItem newTab = tabs.get(position);

        oldTab.setIsSelected(false);
        newTab.setIsSelected(true);

        if (notifyListener && listener != null) {
            try {
                listener.onTabSelected(tabs.get(currentTab).getTabType(), tabs.get(position).getTabType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        currentTab = position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap rejected by the throttle leaves the selection unchanged.
        if (!ClickThrottling.allowClick())
            return;

        setSelectedItem(position, true);
    }

    protected class TabbedMenuAdapter extends ArrayAdapter<TabbedMenuItem> {
        public TabbedMenuAdapter(Context context, ArrayList<TabbedMenuItem> users) {
            super(context, 0, users);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItem(position);
        }
    }
}

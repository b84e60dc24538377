/*
 * Callback fired when a tab is picked, receiving the previous and the new tab type.
 */
package com.mivimex.mobile.android.pacificorp.tabbedmenu;

public interface OnTabSelectionListener {
    public void onTabSelected(TabType oldTab, TabType newTab);
}

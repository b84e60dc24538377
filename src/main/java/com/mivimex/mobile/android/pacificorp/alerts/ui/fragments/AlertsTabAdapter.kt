/*
 * Supplies the two alerts tabs, programs at position 0 and contacts at any other position, and
 * keeps a weak reference to each created page as a PageStateListener.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import java.lang.ref.WeakReference

class AlertsTabAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    // records weak references to each page fragment to allow communication to child fragment
    val fragments = hashMapOf<Int, WeakReference<PageStateListener>>()

    override fun getCount(): Int {
        return 2
    }

    override fun getItem(position: Int): Fragment {
        var fragment = if (position == 0) AlertsSettingsFragment() else AlertsContactsFragment()
        // The cast throws if a page does not implement PageStateListener; re-creating a page
        // replaces the entry for its position.
        fragments[position] = WeakReference(fragment as PageStateListener)
        return fragment
    }


    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) "Programs" else "Contact Info"
    }

}

/*
 * Shifts a content view sideways as a drawer slides, by its width times slideOffset.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout

class ScreenShiftingDrawerListener(val contentViewId: Int) : DrawerLayout.DrawerListener {

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        val contentView = (drawerView.parent as View).findViewById<View>(contentViewId)
        // For example, a 300 px wide drawer at offset 0.5 moves the content 150 px.
        contentView.translationX = drawerView.width * slideOffset
    }

    override fun onDrawerClosed(drawerView: View) {}

    override fun onDrawerOpened(drawerView: View) {}

    override fun onDrawerStateChanged(newState: Int) {}
}

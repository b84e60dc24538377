/*
 * Sends every range callback (changed, inserted, moved, removed) to the single onChanged(sender)
 * method. Subclasses then implement only onChanged to react to any list change. The position and
 * count arguments are dropped.
 */
package com.mivimex.mobile.android.pacificorp.base

import androidx.databinding.ObservableList

abstract class CombinedObservableListListener<T : ObservableList<*>> : ObservableList.OnListChangedCallback<T>() {

    override fun onItemRangeChanged(sender: T, positionStart: Int, itemCount: Int) {
        onChanged(sender)
    }

    override fun onItemRangeInserted(sender: T, positionStart: Int, itemCount: Int) {
        onChanged(sender)
    }

    override fun onItemRangeMoved(sender: T, fromPosition: Int, toPosition: Int, itemCount: Int) {
        onChanged(sender)
    }

    override fun onItemRangeRemoved(sender: T, positionStart: Int, itemCount: Int) {
        onChanged(sender)
    }
}

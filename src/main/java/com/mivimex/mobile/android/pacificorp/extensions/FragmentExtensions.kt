package com.mivimex.mobile.android.pacificorp.extensions

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Sets the title of the hosting activity. Does nothing while the fragment is detached.
 */
fun Fragment.setTitle(@StringRes titleId: Int) {
    activity?.setTitle(titleId)
}

/**
 * The view model of this fragment, built by [create] the first time (for example from the
 * fragment's arguments) and kept by the fragment's ViewModelStore afterwards.
 */
inline fun <reified VM : ViewModel> Fragment.viewModelWith(crossinline create: () -> VM): VM =
    ViewModelProvider(this, object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = create() as T
    })[VM::class.java]

/*
 * Callback that tells a page it has been resumed.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui.fragments

interface PageStateListener {
    fun pageResumed()
}

/*
 * Registers the given OnLoadSubscriber on StitchServiceBus when run; the subscriber posts it to
 * the main looper.
 */
package com.mivimex.mobile.android.pacificorp.alerts.services

import com.caltavik.stitchclientandroid.StitchServiceBus

class OnLoadRegisterRunnable(private val subscriber: OnLoadSubscriber) : Runnable {
    override fun run() {
        StitchServiceBus.getInstance().register(subscriber)
    }
}

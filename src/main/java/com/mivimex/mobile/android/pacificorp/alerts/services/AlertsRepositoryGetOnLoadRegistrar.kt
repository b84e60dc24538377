package com.mivimex.mobile.android.pacificorp.alerts.services

import com.caltavik.stitchclientandroid.StitchServiceBus

/**
 * {@link Runnable} instance responsible for registering the
 * {@link OnLoadSubscriber} instance with the {@link StitchServiceBus}
 */
internal class AlertsRepositoryGetOnLoadRegistrar(
        private val subscriber: OnLoadSubscriber
) : Runnable {
    override fun run() {
        // Posted to the main looper by the subscriber, so the bus registration always runs on the
        // main thread.
        StitchServiceBus.getInstance().register(subscriber)
    }
}

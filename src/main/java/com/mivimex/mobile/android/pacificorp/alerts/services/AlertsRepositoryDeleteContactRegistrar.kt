package com.mivimex.mobile.android.pacificorp.alerts.services

import com.caltavik.stitchclientandroid.StitchServiceBus

/**
 * {@link Runnable} instance responsible for registering the
 * {@link AlertsRepositoryDeleteContactSubscriber} instance with the {@link StitchServiceBus}
 */
internal class AlertsRepositoryDeleteContactRegistrar(
        private val subscriber: AlertsRepositoryDeleteContactSubscriber) : Runnable {

    /**
     * Posted to the main looper by the subscriber, so the bus registration always runs on the main
     * thread.
     */
    override fun run() {
        StitchServiceBus.getInstance().register(subscriber)
    }
}

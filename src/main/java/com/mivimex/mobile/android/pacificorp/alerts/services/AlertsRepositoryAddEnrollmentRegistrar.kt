package com.mivimex.mobile.android.pacificorp.alerts.services

import com.caltavik.stitchclientandroid.StitchServiceBus

/**
 * {@link Runnable} instance responsible for registering the
 * {@link AlertsRepositoryAddEnrollmentSubscriber} instance with the {@link StitchServiceBus}
 */
internal class AlertsRepositoryAddEnrollmentRegistrar(
        private val subscriber: AlertsRepositoryAddEnrollmentSubscriber
) : Runnable {
    /**
     * Posted to the main looper by the subscriber, so the bus registration always runs on the main
     * thread.
     */
    override fun run() {
        StitchServiceBus.getInstance().register(subscriber)
    }
}

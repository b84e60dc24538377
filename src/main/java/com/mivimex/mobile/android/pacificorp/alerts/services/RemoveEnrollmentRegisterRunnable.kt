/*
 * Registers the given RemoveEnrollmentSubscriber on StitchServiceBus when run; the subscriber
 * posts it to the main looper.
 */
package com.mivimex.mobile.android.pacificorp.alerts.services

import com.caltavik.stitchclientandroid.StitchServiceBus

class RemoveEnrollmentRegisterRunnable(private val subscriber: RemoveEnrollmentSubscriber) :
    Runnable {
    override fun run() {
        StitchServiceBus.getInstance().register(subscriber)
    }
}

/*
 * Registers the given UpdateContactSubscriber on StitchServiceBus; the subscriber runs it on the
 * main looper.
 */
package com.mivimex.mobile.android.pacificorp.alerts.services

import com.caltavik.stitchclientandroid.StitchServiceBus

class UpdateContactRegisterRunnable(private val subscriber: UpdateContactSubscriber) : Runnable {
    override fun run() {
        StitchServiceBus.getInstance().register(subscriber)
    }
}

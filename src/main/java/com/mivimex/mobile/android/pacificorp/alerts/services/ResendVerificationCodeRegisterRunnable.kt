/*
 * Registers the given ResendVerificationCodeSubscriber on StitchServiceBus when run; the
 * subscriber posts it to the main looper.
 */
package com.mivimex.mobile.android.pacificorp.alerts.services

import com.caltavik.stitchclientandroid.StitchServiceBus

class ResendVerificationCodeRegisterRunnable(private val subscriber: ResendVerificationCodeSubscriber) : Runnable {
    override fun run() {
        StitchServiceBus.getInstance().register(subscriber)
    }
}

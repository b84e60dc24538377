/*
 * Removes an MFA device as an RxJava source. The request carries the one-login id, device id and
 * existing flag, plus credentials built from the org id and the repository's user id. Subscribing
 * queues bus registration on the main looper, sends the request, and adds the callback to the
 * active requests. onEvent handles only that callback, unregisters, and emits the response and
 * completion, or a PacStitchException.
 */
package com.mivimex.mobile.android.pacificorp.service

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.caltavik.stitchclientandroid.dto.Credentials
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.RemoveMfaCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.RemoveMfaRequest
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * The nullable arguments are copied into the request as given.
 */
class RemoveMfaOnSubscribe(val oneLoginId: String?, val deviceId: String?, val existing: Boolean?, val repository: PacRepository): ObservableOnSubscribe<Unit> {

    internal var emitter: ObservableEmitter<Unit>? = null

    private var callback: RemoveMfaCallback? = null

    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // Only the callback made in subscribe is accepted; other remove-MFA events are ignored.
        if (ev !is RemoveMfaCallback || ev !== callback) {
            return
        }
        // Unregistering before emitting stops repeat delivery.
        StitchServiceBus.getInstance().unregister(this)
        if (!ev.hasError()) {
            emitter?.onNext(ev.getResponse())
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.getErrorMessage(), ev.getResponseCode()))
        }
    }

    override fun subscribe(e: ObservableEmitter<Unit>) {
        emitter = e

        // Registration runs later on the main thread, ahead of messages already queued.
        Handler(Looper.getMainLooper())
                .postAtFrontOfQueue {
                    StitchServiceBus.getInstance().register(this@RemoveMfaOnSubscribe)
                }

        val request = RemoveMfaRequest()
        request.oneLoginId = oneLoginId
        request.deviceId = deviceId
        request.changeExistingMFA = existing
        // The same flag drives both fields, so one choice covers changing an existing MFA and
        // skipping the email.
        request.skipEmail = existing

        val credentials = Credentials()
        credentials.brand = PacificorpApp.getOrgId()
        credentials.userId = repository.userId
        request.credentials = credentials

        val callback = RemoveMfaCallback("RemoveMfa")
        this.callback = callback
        repository.pacApi.removeMfa(request, callback)
        repository.sm.addActiveRequest(callback)
    }
}

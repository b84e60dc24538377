/*
 * Resends an MFA code as an RxJava source. The request names the device and one-login id, with
 * credentials made from the org id and the repository's user id. On subscribe it queues bus
 * registration on the main looper, sends the request with a new callback, and records that
 * callback as active. onEvent processes only that callback, unregisters, and emits the
 * ResendMfaResponse and completion, or a PacStitchException.
 */
package com.mivimex.mobile.android.pacificorp.service

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.caltavik.stitchclientandroid.dto.Credentials
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.ResendMfaCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.ResendMfaRequest
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.ResendMfaResponse
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * deviceId is required; oneLoginId may be null and is passed on unchanged.
 */
class ResendMfaOnSubscribe(val deviceId: String, val oneLoginId: String?, val repository: PacRepository): ObservableOnSubscribe<ResendMfaResponse> {

    internal var emitter: ObservableEmitter<ResendMfaResponse>? = null

    private var callback: ResendMfaCallback? = null

    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // Resend callbacks belonging to other subscriptions are ignored.
        if (ev !is ResendMfaCallback || ev !== callback) {
            return
        }
        // Unregistering before emitting keeps further events away from this instance.
        StitchServiceBus.getInstance().unregister(this)
        if (!ev.hasError()) {
            emitter?.onNext(ev.getResponse())
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.getErrorMessage(), ev.getResponseCode()))
        }
    }

    override fun subscribe(e: ObservableEmitter<ResendMfaResponse>) {
        emitter = e

        // Registration is posted to the main thread, before messages already queued there.
        Handler(Looper.getMainLooper())
                .postAtFrontOfQueue {
                    StitchServiceBus.getInstance().register(this@ResendMfaOnSubscribe)
                }

        val request = ResendMfaRequest()
        request.deviceId = deviceId
        request.oneLoginId = oneLoginId

        val credentials = Credentials()
        credentials.brand = PacificorpApp.getOrgId()
        // The user id is read from the repository at subscribe time.
        credentials.userId = repository.userId
        request.credentials = credentials

        val callback = ResendMfaCallback("ResendMfa")
        this.callback = callback
        repository.pacApi.resendMfa(request, callback)
        repository.sm.addActiveRequest(callback)
    }
}

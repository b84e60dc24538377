/*
 * Verifies an MFA code as an RxJava source. The request combines the device id, the code as the
 * OTP token, the state token and the one-login id, with credentials from the org id and the
 * repository's user id. On subscribe it queues bus registration on the main looper, sends the
 * request, and tracks the callback. onEvent accepts only that callback, unregisters, and emits the
 * response and completion, or a PacStitchException.
 */
package com.mivimex.mobile.android.pacificorp.service

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.caltavik.stitchclientandroid.dto.Credentials
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.VerifyMfaCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.VerifyMfaRequest
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * code and stateToken are required; only oneLoginId may be null.
 */
class VerifyMfaOnSubscribe(val deviceId: String, val code: String, val stateToken: String, val oneLoginId: String?, val repository: PacRepository): ObservableOnSubscribe<Unit> {

    internal var emitter: ObservableEmitter<Unit>? = null

    private var callback: VerifyMfaCallback? = null

    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // Verification events from other callback instances are skipped.
        if (ev !is VerifyMfaCallback || ev !== callback) {
            return
        }
        // Unregistering before emitting prevents repeat delivery.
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

        // Registration runs later on the main thread, ahead of messages already queued there.
        Handler(Looper.getMainLooper())
                .postAtFrontOfQueue {
                    StitchServiceBus.getInstance().register(this@VerifyMfaOnSubscribe)
                }

        val request = VerifyMfaRequest()
        request.deviceId = deviceId
        // The user-entered code is sent in the otpToken field.
        request.otpToken = code
        request.stateToken = stateToken
        request.oneLoginId = oneLoginId

        val credentials = Credentials()
        credentials.brand = PacificorpApp.getOrgId()
        credentials.userId = repository.userId
        request.credentials = credentials

        val callback = VerifyMfaCallback("VerifyMfa")
        this.callback = callback
        repository.pacApi.verifyMfa(request, callback)
        repository.sm.addActiveRequest(callback)
    }
}

/*
 * Turns one MFA enrollment call into an RxJava source. Subscribing builds the request and sends it
 * through the repository's API with a new callback, which is also added to the repository's
 * active-request list. The answer comes back as a bus event. onEvent matches it to that callback
 * and emits either one value and completion, or a PacStitchException.
 */
package com.mivimex.mobile.android.pacificorp.service

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.caltavik.stitchclientandroid.dto.Credentials
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.EnrollMfaCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.EnrollMfaRequest
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.EnrollMfaResponse
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class EnrollMfaOnSubscribe(val number: String, val skipEmail: Boolean?, val repository: PacRepository): ObservableOnSubscribe<EnrollMfaResponse> {
    /**
     * Set first thing in subscribe, so it is already present when the matching event can arrive.
     */
    internal var emitter: ObservableEmitter<EnrollMfaResponse>? = null

    /**
     * Holds the callback for the request this instance sent; onEvent compares incoming events
     * against it by identity.
     */
    private var callback: EnrollMfaCallback? = null

    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // The bus hands every StitchCallback to each registered subscriber. Only the exact
        // instance made in subscribe is handled, so results of other requests, even other
        // enrollments, are ignored.
        if (ev !is EnrollMfaCallback || ev !== callback) {
            return
        }
        // Unregisters before emitting, so a repeated event can no longer reach this object.
        StitchServiceBus.getInstance().unregister(this)
        if (!ev.hasError()) {
            emitter?.onNext(ev.getResponse())
            emitter?.onComplete()

        } else {
            emitter?.onError(PacStitchException(ev.getErrorMessage(), ev.getResponseCode()))
        }
    }

    override fun subscribe(e: ObservableEmitter<EnrollMfaResponse>) {
        emitter = e

        // Registration is posted to the front of the main looper's queue instead of being done on
        // the subscribing thread.
        Handler(Looper.getMainLooper())
                .postAtFrontOfQueue {
                    StitchServiceBus.getInstance().register(this@EnrollMfaOnSubscribe)
                }

        val request = EnrollMfaRequest()
        request.number = number
        request.displayName = "MFA"
        request.skipEmail = skipEmail

        val credentials = Credentials()
        credentials.brand = PacificorpApp.getOrgId()
        credentials.userId = repository.userId
        request.credentials = credentials

        val callback = EnrollMfaCallback("EnrollMfa")
        this.callback = callback
        repository.pacApi.enrollMfa(request, callback)
        // Tracked only after the API call has been made.
        repository.sm.addActiveRequest(callback)
    }
}

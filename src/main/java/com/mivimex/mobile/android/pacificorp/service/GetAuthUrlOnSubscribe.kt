/*
 * Fetches the authentication URL as an RxJava source. Subscribing registers this object on the
 * service bus, then sends a request through the repository's API. The answer returns as a bus
 * event, and onEvent accepts only the callback instance created here. It unregisters, then emits
 * the response and completes, or emits a PacStitchException built from the callback's error
 * message and response code.
 */
package com.mivimex.mobile.android.pacificorp.service

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetAuthUrlCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.GetAuthUrlRequest
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.GetAuthUrlResponse
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class GetAuthUrlOnSubscribe(val repository: PacRepository): ObservableOnSubscribe<GetAuthUrlResponse> {

    internal var emitter: ObservableEmitter<GetAuthUrlResponse>? = null

    private var callback: GetAuthUrlCallback? = null

    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // Checking identity as well as type keeps results of other auth-URL requests from
        // completing this emitter.
        if (ev !is GetAuthUrlCallback || ev !== callback) {
            return
        }
        // Unregistering before emitting means later events never reach this instance.
        StitchServiceBus.getInstance().unregister(this)
        if (!ev.hasError()) {
            emitter?.onNext(ev.getResponse())
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.getErrorMessage(), ev.getResponseCode()))
        }
    }

    override fun subscribe(e: ObservableEmitter<GetAuthUrlResponse>) {
        emitter = e

        // The bus registration runs later on the main thread, ahead of messages already queued
        // there.
        Handler(Looper.getMainLooper())
                .postAtFrontOfQueue {
                    StitchServiceBus.getInstance().register(this@GetAuthUrlOnSubscribe)
                }

        val request = GetAuthUrlRequest()
        // Always set to true; callers of this source cannot change it.
        request.rememberMe = true
        request.brand = PacificorpApp.getOrgId()

        // The tag is fixed, unlike the caller-supplied tags used for balance and user details.
        val callback = GetAuthUrlCallback("GetAuthUrl")
        this.callback = callback
        repository.pacApi.getAuthUrl(request, callback)
        repository.sm.addActiveRequest(callback)
    }
}

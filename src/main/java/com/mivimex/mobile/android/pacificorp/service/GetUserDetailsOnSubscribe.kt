/*
 * Requests the user's account details as an RxJava source. The request carries the repository's
 * user and account ids and the org id as brand. Subscribing queues bus registration on the main
 * looper, sends the request with a callback tagged by callerTag, and adds that callback to the
 * active requests. onEvent reacts only to that callback, unregisters, and emits the
 * PacUserResponse and completion, or a PacStitchException.
 */
package com.mivimex.mobile.android.pacificorp.service

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.caltavik.stitchclientandroid.dto.request.UserAccountDetailsRequest
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.UserAccountDetailsCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class GetUserDetailsOnSubscribe(val repository: PacRepository, val callerTag: String): ObservableOnSubscribe<PacUserResponse> {
    internal var emitter: ObservableEmitter<PacUserResponse>? = null

    private var callback: UserAccountDetailsCallback? = null

    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // Identity filter: details callbacks from other subscriptions are skipped.
        if (ev !is UserAccountDetailsCallback || ev !== callback) {
            return
        }
        // Unregistering first stops duplicate events from reaching the emitter.
        StitchServiceBus.getInstance().unregister(this)
        if (!ev.hasError()) {
            emitter?.onNext(ev.getResponse())
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.getErrorMessage(), ev.getResponseCode()))
        }
    }

    override fun subscribe(e: ObservableEmitter<PacUserResponse>) {
        emitter = e

        // Registration happens later on the main thread, placed before messages already queued.
        Handler(Looper.getMainLooper())
                .postAtFrontOfQueue {
                    StitchServiceBus.getInstance().register(this@GetUserDetailsOnSubscribe)
                }

        val request = UserAccountDetailsRequest()
        // Both ids are read from the repository at subscribe time, so each subscription uses the
        // current values.
        request.userId = repository.userId
        request.accountId = repository.accountId
        request.brand = PacificorpApp.getOrgId()

        val callback = UserAccountDetailsCallback(callerTag)
        this.callback = callback
        repository.pacApi.getUserDetails(request, callback)
        repository.sm.addActiveRequest(callback)
    }
}

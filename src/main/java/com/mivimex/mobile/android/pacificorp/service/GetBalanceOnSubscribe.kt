/*
 * Loads the account balance as an RxJava source. The callback is tagged with the caller's tag.
 * Subscribing registers on the service bus via the main looper, sends a request carrying the
 * repository's credentials, and records the callback as active. onEvent takes only that callback's
 * event, unregisters, and emits the AccountBalance followed by completion, or emits a
 * PacStitchException.
 */
package com.mivimex.mobile.android.pacificorp.service

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetBalanceCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.GetBalanceRequest
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.AccountBalance
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * callerTag is passed straight to the callback.
 */
class GetBalanceOnSubscribe(val callerTag: String, val repository: PacRepository) : ObservableOnSubscribe<AccountBalance> {

    internal var emitter: ObservableEmitter<AccountBalance>? = null

    private var callback: GetBalanceCallback? = null

    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // Any other StitchCallback, including another balance callback, is ignored.
        if (ev !is GetBalanceCallback || ev !== callback) {
            return
        }
        // Unregisters before emitting so the emitter is driven at most once by this path.
        StitchServiceBus.getInstance().unregister(this)
        if (!ev.hasError()) {
            emitter?.onNext(ev.getResponse())
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.getErrorMessage(), ev.getResponseCode()))
        }
    }

    override fun subscribe(e: ObservableEmitter<AccountBalance>) {
        emitter = e

        Handler(Looper.getMainLooper())
                .postAtFrontOfQueue {
                    StitchServiceBus.getInstance().register(this@GetBalanceOnSubscribe)
                }

        val request = GetBalanceRequest()
        // Uses the repository's makeCredentials rather than building Credentials by hand as the
        // MFA sources do.
        request.credentials = repository.makeCredentials()

        val callback = GetBalanceCallback(callerTag)
        this.callback = callback
        repository.pacApi.getBalance(request, callback)
        repository.sm.addActiveRequest(callback)
    }

}

/*
 * Wraps one OnLoad request as an RxJava source that emits one OnLoadResponse and completes, or
 * fails with PacStitchException. subscribe stores the emitter, queues this object's bus
 * registration on the main thread, builds a NotificationsRequest with the repository's credentials
 * and sends it with a new OnLoadCallback. The reply comes back as a StitchCallback bus event.
 * onEvent matches it to that callback by identity, unregisters, then passes the result to the
 * stored emitter.
 */
package com.mivimex.mobile.android.pacificorp.alerts.services

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.mivimex.mobile.android.pacificorp.service.PacStitchException
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.OnLoadCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.NotificationsRequest
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.OnLoadResponse
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class OnLoadSubscriber(private val repository: AlertsRepository) :
    ObservableOnSubscribe<OnLoadResponse> {

    internal var emitter: ObservableEmitter<OnLoadResponse>? = null
    private var callback: OnLoadCallback? = null

    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // Every StitchCallback posted on the bus arrives here. Only the reply to this request is
        // taken: another screen's OnLoad reply may be older than the change this one follows.
        if (ev !is OnLoadCallback || ev !== callback)
            return
        // Leaving the bus before emitting keeps any later event from reaching this finished
        // subscriber.
        StitchServiceBus.getInstance().unregister(this)
        if (!ev.hasError()) {
            emitter?.onNext(ev.response)
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.errorMessage,ev.responseCode))
        }
    }

    override fun subscribe(emitter: ObservableEmitter<OnLoadResponse>) {
        // The emitter is assigned before the callback, so a reply that passes the identity check
        // finds the emitter already set.
        this.emitter = emitter
        Handler(Looper.getMainLooper()).postAtFrontOfQueue(OnLoadRegisterRunnable(this))

        val request = NotificationsRequest()
        request.setCredentials(repository.makeCredentials())

        val callback = OnLoadCallback(repository.sm,"OnLoadUser")
        // Stored before onLoad is called so that a reply arriving at once already matches in
        // onEvent.
        this.callback = callback
        repository.pacApi.onLoad(request,callback)
        repository.sm.addActiveRequest(callback)
    }
}

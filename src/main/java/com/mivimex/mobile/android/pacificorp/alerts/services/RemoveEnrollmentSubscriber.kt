/*
 * Sends one remove-enrollment request and exposes its outcome as an RxJava source that emits a
 * single response value and completes, or fails with PacStitchException. subscribe keeps the
 * emitter and queues bus registration on the main thread. It then fills a RemoveEnrollmentRequest
 * from credentials, channel type, program code and an enrollment id that the repository derives
 * from its cached OnLoad data. The request goes out with a new RemoveEnrollmentCallback. onEvent
 * accepts only that callback object, unregisters from the bus and forwards the result.
 */
package com.mivimex.mobile.android.pacificorp.alerts.services

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.mivimex.mobile.android.pacificorp.service.PacStitchException
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.RemoveEnrollmentCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.RemoveEnrollmentRequest
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class RemoveEnrollmentSubscriber(
    private val repository: AlertsRepository,
    private val channelType: String,
    private val programCode: String
) :
    ObservableOnSubscribe<Any> {

        internal var emitter: ObservableEmitter<Any>? = null

    /**
     * Volatile so the value written in subscribe is visible to whichever thread calls onEvent.
     */
    @Volatile
    private var pendingCallback: RemoveEnrollmentCallback? = null

    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // Only the callback created for this subscriber's own request completes this
        // subscriber.
        if (ev !is RemoveEnrollmentCallback || ev !== pendingCallback)
            return
        StitchServiceBus.getInstance().unregister(this)
        if (!ev.hasError()) {
            emitter?.onNext(ev.response)
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.errorMessage,ev.responseCode))
        }
    }

    override fun subscribe(emitter: ObservableEmitter<Any>) {
        this.emitter = emitter
        Handler(Looper.getMainLooper()).postAtFrontOfQueue(
            RemoveEnrollmentRegisterRunnable(this)
        )

        val request = RemoveEnrollmentRequest()
        request.setCredentials(repository.makeCredentials())
        request.setChannelType(channelType)
        request.setId(repository.getEnrollmentIdFromOnLoad(repository.onLoadCache,programCode,channelType))
        request.setProgramCode(programCode)

        val callback = RemoveEnrollmentCallback(repository.sm,"RemoveEnrollment")
        // Set before removeEnrollment is called so that a reply arriving at once still matches in
        // onEvent.
        pendingCallback = callback
        repository.pacApi.removeEnrollment(request,callback)
        repository.sm.addActiveRequest(callback)
    }
}

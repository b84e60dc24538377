/*
 * Sends a verifyTextContact call for one phone number and contact id and exposes the reply as an
 * RxJava source. The source emits one AddTextContactResponse and completes, or fails with
 * PacStitchException. subscribe stores the emitter, queues bus registration at the front of the
 * main looper and builds the TextContactRequest. It keeps the AddTextContactCallback it sends, so
 * onEvent can pick that exact object out of the bus traffic. On a match, onEvent unregisters
 * before forwarding the result.
 */
package com.mivimex.mobile.android.pacificorp.alerts.services

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.mivimex.mobile.android.pacificorp.service.PacStitchException
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AddTextContactCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.TextContactRequest
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.AddTextContactResponse
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class ResendVerificationCodeSubscriber(
    private val repository: AlertsRepository,
    private val phoneNumber: String,
    private val id: String
) : ObservableOnSubscribe<AddTextContactResponse> {

    internal var emitter: ObservableEmitter<AddTextContactResponse>? = null

    /**
     * Volatile so the callback written in subscribe is visible to whichever thread delivers bus
     * events to onEvent.
     */
    @Volatile
    private var callback: AddTextContactCallback? = null

    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // UpdateContactSubscriber also accepts AddTextContactCallback. Only the callback created
        // by this subscriber completes it.
        if (ev !is AddTextContactCallback || ev !== callback)
            return
        StitchServiceBus.getInstance().unregister(this)
        if (!ev.hasError()) {
            emitter?.onNext(ev.response)
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.errorMessage,ev.responseCode))
        }
    }

    override fun subscribe(emitter: ObservableEmitter<AddTextContactResponse>) {
        // Stored before the callback field, so a reply that matches finds the emitter already set.
        this.emitter = emitter
        Handler(Looper.getMainLooper()).postAtFrontOfQueue(
            ResendVerificationCodeRegisterRunnable(
                this
            )
        )

        val request = TextContactRequest()
        request.setCredentials(repository.makeCredentials())
        request.setTextPhoneNumber(phoneNumber)
        request.setContactId(id)

        val callback = AddTextContactCallback("VerifyContact")
        // Assigned before verifyTextContact is called so that an immediate reply already passes
        // the identity check.
        this.callback = callback
        repository.pacApi.verifyTextContact(request, callback)
        repository.sm.addActiveRequest(callback)
    }
}

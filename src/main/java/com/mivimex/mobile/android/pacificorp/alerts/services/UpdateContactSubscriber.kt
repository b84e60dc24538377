/*
 * Changes a text contact's phone number through changeTextContact and exposes the reply as an
 * RxJava source. The source emits one AddTextContactResponse and then completes, or fails with
 * PacStitchException. The request carries the new number, the old number as the current text phone
 * number, and the contact id. subscribe stores the emitter, queues bus registration on the main
 * thread and sends the request. onEvent waits for the exact callback object that was sent,
 * unregisters, and forwards its result.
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

class UpdateContactSubscriber(
    private val repository: AlertsRepository,
    private val newContact: String,
    private val oldContact: String,
    private val contactId: String
) : ObservableOnSubscribe<AddTextContactResponse> {

   internal var emitter: ObservableEmitter<AddTextContactResponse>? = null

    /**
     * Volatile so the value written in subscribe is visible to whichever thread calls onEvent.
     */
    @Volatile
    private var callback: AddTextContactCallback? = null

    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // ResendVerificationCodeSubscriber also accepts AddTextContactCallback, so only the
        // callback issued by this request is handled here.
        if (ev !is AddTextContactCallback || ev !== callback)
            return
        // Unregistering before emitting keeps any later AddTextContactCallback from reaching this
        // finished subscriber.
        StitchServiceBus.getInstance().unregister(this)
        if (!ev.hasError()) {
            emitter?.onNext(ev.response)
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.errorMessage,ev.responseCode))
        }
    }

    override fun subscribe(emitter: ObservableEmitter<AddTextContactResponse>) {
        this.emitter = emitter
        Handler(Looper.getMainLooper()).postAtFrontOfQueue(
            UpdateContactRegisterRunnable(
                this
            )
        )

        val request = TextContactRequest()
        request.setCredentials(repository.makeCredentials())
        request.setNewTextPhoneNumber(newContact)
        request.setTextPhoneNumber(oldContact)
        request.setContactId(contactId)

        val callback = AddTextContactCallback("ChangeContact")
        // Assigned before changeTextContact is called so that a reply arriving immediately already
        // matches.
        this.callback = callback
        repository.pacApi.changeTextContact(request, callback)
        repository.sm.addActiveRequest(callback)
    }
}

/*
 * Activates a text contact by sending a verification code, phone number, sequence id and contact
 * id, and delivers the outcome as a one-item Observable of Contact. subscribe keeps the emitter,
 * queues bus registration at the front of the main thread and sends an ActivateTextContactRequest
 * with the repository's credentials. onEvent waits for the exact AddContactCallback created for
 * that request, then unregisters. It emits the response and completes on success, or fails with a
 * PacStitchException. pendingCallback and emitter are the state that links the two methods.
 */
package com.mivimex.mobile.android.pacificorp.alerts.services

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.caltavik.stitchclientandroid.dto.notifi.Contact
import com.mivimex.mobile.android.pacificorp.service.PacStitchException
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AddContactCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.ActivateTextContactRequest
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class VerifyTextContactObservable(private val repository: AlertsRepository,
                                  private val code: String,
                                  private val phoneNumber: String,
                                  private val seqId: String,
                                  private val id: String) : ObservableOnSubscribe<Contact> {
    internal var emitter: ObservableEmitter<Contact>? = null
    @Volatile private var pendingCallback: AddContactCallback? = null

    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // Only the AddContactCallback of this request matters. It unregisters this object, so later
        // events are not forwarded.
        if (ev !is AddContactCallback) return
        // Identity check: only the callback object created in subscribe is accepted, even if other
        // callbacks of the same type are posted.
        if (ev !== pendingCallback) return
        StitchServiceBus.getInstance().unregister(this)

        if (!ev.hasError()) {
            emitter?.onNext(ev.response)
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.errorMessage, ev.responseCode))
        }
    }


    override fun subscribe(e: ObservableEmitter<Contact>) {
        emitter = e

        // The service bus registration has to happen on the main thread
        Handler(Looper.getMainLooper()).postAtFrontOfQueue {
            StitchServiceBus.getInstance().register(this@VerifyTextContactObservable)
        }

        val req = ActivateTextContactRequest()
        req.credentials = repository.makeCredentials()
        req.verificationCode = code
        req.textPhoneNumber = phoneNumber
        req.verificationSeqId = seqId
        req.contactId = id

        val callBack = AddContactCallback("ActivateContact")
        // Stored before the request is sent, so a response that arrives during the API call still
        // matches.
        pendingCallback = callBack

        repository.pacApi.activateTextContact(req, callBack)
        repository.sm.addActiveRequest(callBack)
    }

}

/*
 * Sends a request that replaces one secondary phone contact with another and delivers the result
 * to an RxJava Observable as a single Contact. subscribe stores the emitter and queues bus
 * registration at the front of the main thread. It then builds a PacAddContactRequest from user,
 * account and brand credentials and sends it with a new AddContactCallback. onEvent finds that
 * same callback object on the bus, unregisters, and either emits the response and completes or
 * fails with a PacStitchException. The emitter and callBack fields are the state shared between
 * the two methods.
 */
package com.mivimex.mobile.android.pacificorp.alerts.services

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.caltavik.stitchclientandroid.dto.Credentials
import com.caltavik.stitchclientandroid.dto.notifi.Contact
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.PacStitchException
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AddContactCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.PacAddContactRequest
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class UpdateSecondaryPhoneContactObservable(private val oldContact: String,
                                            private val newContact: String,
                                            private val contactId: String,
                                            private val repository: AlertsRepository) : ObservableOnSubscribe<Contact> {
    /**
     * Set by subscribe and read by onEvent; while it is null, the safe calls in onEvent emit
     * nothing.
     */
    internal var emitter: ObservableEmitter<Contact>? = null
    /**
     * Callback of the latest request; onEvent compares events with it by identity, so a different
     * callback object is ignored even if it holds equal data.
     */
    private var callBack: AddContactCallback? = null

    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // The bus sends every StitchCallback to each registered subscriber. Other types are
        // ignored, and the callback of this request ends the registration, so at most one result
        // is forwarded.
        if (ev !is AddContactCallback || ev !== callBack) return
        StitchServiceBus.getInstance().unregister(this)

        if (!ev.hasError()) {
            emitter?.onNext(ev.response)
            emitter?.onComplete()
        } else {
            // A failed callback becomes an error that carries its message and response code.
            emitter?.onError(PacStitchException(ev.errorMessage, ev.responseCode))
        }
    }


    override fun subscribe(e: ObservableEmitter<Contact>) {
        emitter = e

        // The service bus registration has to happen on the main thread
        Handler(Looper.getMainLooper()).postAtFrontOfQueue {
            StitchServiceBus.getInstance().register(this@UpdateSecondaryPhoneContactObservable)
        }

        val credentials = Credentials()
        credentials.userId = UserManager.getInstance().username
        credentials.accountId = StitchClientRequestFactory.getSelectedAccountSafely()
        credentials.brand = PacificorpApp.getOrgId()
        val request = PacAddContactRequest()
        request.credentials = credentials
        request.contact = oldContact
        request.newContact = newContact
        request.contactId = contactId
        // Every request sent by this class uses this fixed channel value.
        request.channel = "IVR2"

        // A new callback for each subscription, stored before the API call so that onEvent can
        // recognise it whenever the response arrives.
        val callBack = AddContactCallback("UpdateContact")
        this.callBack = callBack
        repository.pacApi.updateContact(request, callBack)
        // The same callback object given to the API is also passed to addActiveRequest on
        // repository.sm.
        repository.sm.addActiveRequest(callBack)
    }
}

/*
 * Removes a text contact through repository.pacApi and exposes the single reply as an RxJava
 * Observable of Contact. subscribe saves the emitter, queues this object's StitchServiceBus
 * registration on the main looper, then builds and sends the request with a new callback. onEvent
 * picks out that callback, unregisters, and emits the response or a PacStitchException.
 */
package com.mivimex.mobile.android.pacificorp.alerts.services

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.caltavik.stitchclientandroid.dto.notifi.Contact
import com.mivimex.mobile.android.pacificorp.service.PacStitchException
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AddContactCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.TextContactRequest
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * {@link ObservableOnSubscribe} implementation responsible for making a removeTextContact request on
 * the PAC API for the specific contact
 */
internal class AlertsRepositoryDeleteContactSubscriber(
        private val repository: AlertsRepository,
        private val contactId: String,
        private val contact: String
) : ObservableOnSubscribe<Contact> {

    internal var emitter: ObservableEmitter<Contact>? = null

    private var callback: AddContactCallback? = null

    /**
     * Receives every StitchCallback. It unregisters and emits once the AddContactCallback of
     * this delete request arrives.
     */
    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // Matching by instance ignores other AddContactCallbacks on the bus, including those of
        // other requests.
        if (ev !is AddContactCallback || ev !== callback) {
            return
        }

        // Unregistering first makes one reply end this subscriber's part in the bus.
        StitchServiceBus.getInstance().unregister(this)

        if (!ev.hasError()) {
            emitter?.onNext(ev.response)
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.errorMessage, ev.responseCode))
        }
    }

    override fun subscribe(e: ObservableEmitter<Contact>) {
        // Set before any request is sent so onEvent has an emitter to call.
        emitter = e

        val handler = Handler(Looper.getMainLooper())
        // If subscribe runs on the main thread, this registration runs only after subscribe
        // returns.
        handler.postAtFrontOfQueue(AlertsRepositoryDeleteContactRegistrar(this))

        val deleteContactRequest = TextContactRequest()
        deleteContactRequest.credentials = repository.makeCredentials()
        deleteContactRequest.contactId = contactId
        deleteContactRequest.textPhoneNumber = contact
        // Stored in the field so onEvent can compare instances.
        val callback = AddContactCallback("DeleteContact")
        this.callback = callback
        repository.pacApi.removeTextContact(deleteContactRequest, callback)
        repository.sm.addActiveRequest(callback)
    }
}

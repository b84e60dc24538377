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

/**
 * {@link ObservableOnSubscribe} implementation responsible for making a deleteContact request on
 * the PAC API for the specific contact
 */
internal class AlertsRepositoryDeleteSecondaryPhoneContactSubscriber(
        private val contact: String,
        private val contactId: String,
        private val repository: AlertsRepository
) : ObservableOnSubscribe<Contact> {

    internal var emitter: ObservableEmitter<Contact>? = null

    private var callback: AddContactCallback? = null

    /**
     * Listener method for [StitchCallback]
     *
     *
     * Whenever this method is called as a result of the request, the subscriber will unregister itself
     * from the stitch service bus. It will call the corresponding method on the [ObservableEmitter]
     * based on the results of the request
     *
     * @param ev used for retrieving the response from the server
     */
    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // Only the AddContactCallback of this request is handled, matched by instance. Other
        // StitchCallbacks on the bus pass through untouched.
        if (ev !is AddContactCallback || ev !== callback) {
            return
        }

        // Unregister before emitting so that no further AddContactCallback is delivered to this
        // subscriber.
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

        val handler = Handler(Looper.getMainLooper())
        // An inline Runnable in place of a registrar class. It registers this subscriber on the
        // main thread, ahead of other queued messages.
        handler.postAtFrontOfQueue(object : Runnable {
            override fun run() {
                StitchServiceBus.getInstance().register(this@AlertsRepositoryDeleteSecondaryPhoneContactSubscriber)
            }
        })
        // The credentials are built from the current username, the selected account and the org
        // id, the same way as when a secondary phone contact is added.
        val credentials = Credentials()
        credentials.userId = UserManager.getInstance().username
        credentials.accountId = StitchClientRequestFactory.getSelectedAccountSafely()
        credentials.brand = PacificorpApp.getOrgId()
        val addContactRequest = PacAddContactRequest()
        addContactRequest.credentials = credentials
        // Deletion sends both the contact value and its id, while the add request sets newContact
        // instead.
        addContactRequest.contact = contact
        addContactRequest.contactId = contactId
        // The same fixed channel as the add request, so both target the same kind of contact.
        addContactRequest.channel = "IVR2"
        val callback = AddContactCallback("DeleteContact")
        this.callback = callback
        // The PacAddContactRequest type is reused for deletion and sent through deleteContact.
        repository.pacApi.deleteContact(addContactRequest, callback)
        repository.sm.addActiveRequest(callback)
    }
}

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
 * {@link ObservableOnSubscribe} implementation responsible for making an addContact request on
 * the PAC API for the specific contact
 */
internal class AlertsRepositoryAddSecondaryPhoneContactSubscriber(
        private val contact: String,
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
        // Only the AddContactCallback made by this subscriber's request is handled. Any other
        // StitchCallback on the bus is ignored.
        if (ev !is AddContactCallback || ev !== callback) {
            return
        }

        // Unregister before emitting so that this subscriber handles at most one matching
        // callback.
        StitchServiceBus.getInstance().unregister(this)
        if (!ev.hasError()) {
            // Emits one Contact and then completes. A null emitter, before subscribe, emits
            // nothing.
            emitter?.onNext(ev.response)
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.errorMessage, ev.responseCode))
        }
    }

    override fun subscribe(e: ObservableEmitter<Contact>) {
        emitter = e

        val handler = Handler(Looper.getMainLooper())
        // An inline Runnable that plays the same role as the registrar classes: it registers this
        // subscriber on the main thread, ahead of other queued messages.
        handler.postAtFrontOfQueue(object : Runnable {
            override fun run() {
                StitchServiceBus.getInstance().register(this@AlertsRepositoryAddSecondaryPhoneContactSubscriber)
            }
        })
        // The credentials are built here from the current username, the selected account and the
        // org id, rather than through repository.makeCredentials.
        val credentials = Credentials()
        credentials.userId = UserManager.getInstance().username
        credentials.accountId = StitchClientRequestFactory.getSelectedAccountSafely()
        credentials.brand = PacificorpApp.getOrgId()
        val addContactRequest = PacAddContactRequest()
        addContactRequest.credentials = credentials
        addContactRequest.newContact = contact
        // The channel value is fixed for every secondary phone contact added here.
        addContactRequest.channel = "IVR2"
        // Tagged "AddContact". The delete subscribers use the same callback type with a different
        // tag.
        val callback = AddContactCallback("AddContact")
        this.callback = callback
        repository.pacApi.addContact(addContactRequest, callback)
        repository.sm.addActiveRequest(callback)
    }
}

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

/**
 * {@link ObservableOnSubscribe} implementation responsible for making an addTextContact request on
 * the PAC API for the specific contact
 */
internal class AlertsRepositoryAddContactSubscriber(
        private val repository: AlertsRepository,
        private val contact: String,
        private val email: String
) : ObservableOnSubscribe<AddTextContactResponse> {

    internal var emitter: ObservableEmitter<AddTextContactResponse>? = null
    private var callback: AddTextContactCallback? = null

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
        // The bus hands every StitchCallback to this method. Only the callback created in
        // subscribe is handled (the push registration sends AddTextContactCallbacks too).
        if (ev !is AddTextContactCallback || ev !== callback) {
            return
        }

        // Unregister before emitting so that later callbacks of the same type never reach this
        // finished subscriber.
        StitchServiceBus.getInstance().unregister(this)
        if (!ev.hasError()) {
            // Emits one response and then completes. The emitter stays null until subscribe runs,
            // so an earlier event emits nothing.
            emitter?.onNext(ev.response)
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.errorMessage, ev.responseCode))
        }
    }

    override fun subscribe(e: ObservableEmitter<AddTextContactResponse>) {
        emitter = e

        val handler = Handler(Looper.getMainLooper())
        // The registrar is queued ahead of other main-thread messages. It still runs later, not
        // before this method goes on to send the request.
        handler.postAtFrontOfQueue(AlertsRepositoryAddContactRegistrar(this))
        val addContactRequest = TextContactRequest()
        addContactRequest.credentials = repository.makeCredentials()
        addContactRequest.newTextPhoneNumber = contact
        // The email is set after the credentials are assigned, so it lands on the object that the
        // request sends.
        addContactRequest.credentials.email = email
        val callback = AddTextContactCallback("AddContact")
        this.callback = callback
        repository.pacApi.addTextContact(addContactRequest, callback)
        repository.sm.addActiveRequest(callback)
    }
}

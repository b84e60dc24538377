package com.mivimex.mobile.android.pacificorp.alerts.services

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment
import com.caltavik.stitchclientandroid.dto.notifi.collections.EnrollmentVariables
import com.mivimex.mobile.android.pacificorp.service.PacStitchException
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AddEnrollmentCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.AddEnrollmentRequest
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * [io.reactivex.ObservableOnSubscribe] implementation responsible for making an addEnrollment request
 * for the new enrollment
 */
internal class AlertsRepositoryAddEnrollmentSubscriber(
        private val repository: AlertsRepository,
        private val channelType: String,
        private val programCode: String,
        private val varKey: String,
        private val threshold: Any?
) : ObservableOnSubscribe<Enrollment> {

    internal var emitter: ObservableEmitter<Enrollment>? = null

    @Volatile
    private var callback: AddEnrollmentCallback? = null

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
        // Every StitchCallback on the bus arrives here. Only the AddEnrollmentCallback instance
        // created in subscribe is handled.
        if (ev !is AddEnrollmentCallback || ev !== callback) {
            return
        }

        // Unregister first so that no later AddEnrollmentCallback reaches this subscriber after it
        // has emitted.
        StitchServiceBus.getInstance().unregister(this)

        if (!ev.hasError()) {
            // Emits the single Enrollment and then completes. While the emitter is null, before
            // subscribe, nothing is emitted.
            emitter?.onNext(ev.response)
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.errorMessage, ev.responseCode))
        }
    }

    override fun subscribe(e: ObservableEmitter<Enrollment>) {
        emitter = e

        val handler = Handler(Looper.getMainLooper())
        // Registration is queued at the front of the main queue and runs after this method
        // continues.
        handler.postAtFrontOfQueue(AlertsRepositoryAddEnrollmentRegistrar(this))
        val addEnrollmentRequest = AddEnrollmentRequest()
        addEnrollmentRequest.credentials = repository.makeCredentials()
        addEnrollmentRequest.channelType = channelType
        addEnrollmentRequest.programCode = programCode
        addEnrollmentRequest.variables = EnrollmentVariables()
        // The variables hold exactly one entry. The threshold may be null and is stored as given.
        addEnrollmentRequest.variables.put(varKey, threshold)
        // Unlike the contact callbacks, this callback is also given repository.sm.
        val callback = AddEnrollmentCallback(repository.sm, "AddEnrollment")
        this.callback = callback
        repository.pacApi.addEnrollment(addEnrollmentRequest, callback)
        // The callback is recorded as an active request only after the request has been issued.
        repository.sm.addActiveRequest(callback)
    }

}

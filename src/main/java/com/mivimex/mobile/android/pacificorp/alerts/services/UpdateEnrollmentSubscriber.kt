/*
 * Updates one variable of an enrollment (varKey set to threshold) and exposes the reply as an
 * RxJava source. The source emits one Enrollment and completes, or fails with PacStitchException.
 * subscribe stores the emitter and registers this object on StitchServiceBus through a runnable
 * placed at the front of the main looper. It then builds an UpdateEnrollmentRequest whose id comes
 * from the cached OnLoad enrollments. onEvent ignores every bus event except the
 * UpdateEnrollmentCallback sent by this request; on a match it unregisters and forwards the
 * result.
 */
package com.mivimex.mobile.android.pacificorp.alerts.services

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.caltavik.stitchclientandroid.dto.notifi.Contact
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment
import com.caltavik.stitchclientandroid.dto.notifi.collections.EnrollmentVariables
import com.mivimex.mobile.android.pacificorp.service.PacStitchException
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.UpdateEnrollmentCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.UpdateEnrollmentRequest
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class UpdateEnrollmentSubscriber(
    private val program: String,
    private val repository: AlertsRepository,
    private val varKey: String,
    private val threshold: String,
    private val contact: Contact?
) : ObservableOnSubscribe<Enrollment> {

    internal var emitter: ObservableEmitter<Enrollment>? = null
    private var pendingCallback: UpdateEnrollmentCallback? = null

    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // The identity check rejects an UpdateEnrollmentCallback from another request even though
        // its type matches.
        if (ev !is UpdateEnrollmentCallback || ev !== pendingCallback)
            return
        StitchServiceBus.getInstance().unregister(this)
        if (!ev.hasError()) {
            emitter?.onNext(ev.response)
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.errorMessage,ev.responseCode))
        }
    }

    override fun subscribe(emitter: ObservableEmitter<Enrollment>) {
        this.emitter = emitter
        Handler(Looper.getMainLooper()).postAtFrontOfQueue(object : Runnable {
            override fun run() {
                StitchServiceBus.getInstance().register(this@UpdateEnrollmentSubscriber)
            }
        })
        val request = UpdateEnrollmentRequest()
        request.setProgramCode(program)
        request.setVariables(EnrollmentVariables())
        request.setCredentials(repository.makeCredentials())
        val onLoadCache = repository.onLoadCache
        val enrollmentList = onLoadCache?.enrollments
        // Cached enrollment for this program and contact, if any
        val enrollmentToUpdate =
            if (onLoadCache != null && !enrollmentList.isNullOrEmpty()) {
                // A match needs programCode equal to program and contactId equal to contact?.id.
                // With a null contact, only an enrollment whose contactId is null matches.
                enrollmentList.find {
                    it.programCode.equals(program) &&
                            it.contactId == contact?.id
                }
            } else
                null
        val enrollmentId = enrollmentToUpdate?.refId?.toString()
        // With no match or a null refId, the id sent is "0". For example, an empty cache gives
        // "0", while a match with refId 42 gives "42".
        request.setId(enrollmentId ?: "0")
        request.variables.put(varKey, threshold)

        val callback = UpdateEnrollmentCallback(repository.sm,"UpdateEnrollment")
        // Set before updateEnrollment is called so that an immediate reply already passes the
        // identity check in onEvent.
        pendingCallback = callback
        repository.pacApi.updateEnrollment(request,callback)
        repository.sm.addActiveRequest(callback)
    }
}

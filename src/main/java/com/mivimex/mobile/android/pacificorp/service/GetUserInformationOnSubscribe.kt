/*
 * Fetches user information as an RxJava source. The user id comes from UserManager's cached id
 * instead of the repository. On subscribe it queues bus registration on the main looper, sends the
 * request with a new callback, and tracks that callback as active. onEvent accepts only that
 * callback's event, unregisters, and emits the PacUserResponse and completion, or a
 * PacStitchException carrying the error message and response code.
 */
package com.mivimex.mobile.android.pacificorp.service

import android.os.Handler
import android.os.Looper

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetUserInformationCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.GetUserInformationRequest
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse
import com.squareup.otto.Subscribe

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class GetUserInformationOnSubscribe(val repository: PacRepository): ObservableOnSubscribe<PacUserResponse> {

    internal var emitter: ObservableEmitter<PacUserResponse>? = null

    private var callback: GetUserInformationCallback? = null

    @Subscribe
    fun onEvent(ev: StitchCallback<*>) {
        // Events from any other callback instance fall through and are ignored.
        if (ev !is GetUserInformationCallback || ev !== callback) {
            return
        }
        // Unregisters before emitting, so no later event reaches this instance.
        StitchServiceBus.getInstance().unregister(this)
        if (!ev.hasError()) {
            emitter?.onNext(ev.getResponse())
            emitter?.onComplete()
        } else {
            emitter?.onError(PacStitchException(ev.getErrorMessage(), ev.getResponseCode()))
        }
    }

    override fun subscribe(e: ObservableEmitter<PacUserResponse>) {
        emitter = e

        // Registration is posted ahead of messages already waiting on the main looper.
        Handler(Looper.getMainLooper())
                .postAtFrontOfQueue {
                    StitchServiceBus.getInstance().register(this@GetUserInformationOnSubscribe)
                }

        val brand: String = PacificorpApp.getOrgId()
        // Read at subscribe time from the cached value in UserManager; the repository's userId is
        // not used here.
        val oneLoginId = UserManager.getInstance().cachedUserId
        val request = GetUserInformationRequest(brand, oneLoginId)

        // Fixed tag; callers cannot supply their own.
        val callback = GetUserInformationCallback("GetUserInformation")
        this.callback = callback
        repository.pacApi.getUserInformation(request, callback)
        repository.sm.addActiveRequest(callback)
    }
}

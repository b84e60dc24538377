package com.mivimex.mobile.android.pacificorp.viewmodels

import android.os.Handler
import android.os.Looper
import androidx.databinding.ObservableField
import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.StitchCallback
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.BaseRepository
import com.mivimex.mobile.android.pacificorp.service.PacStitchException
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.EnrollDdeCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.EnrollDdeRequest
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.EnrollDdeResponse
import com.mivimex.mobile.android.pacificorp.util.CurrencyUtils
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal

/**
 * extended due date page.
 */
class ExtendDueDateViewModel : PacViewModel() {

    val repo = BaseRepository()

    // the new due date
    val newDueDate = ObservableField<CharSequence>("")
    // The amount that must be paid
    val amountDue = ObservableField<CharSequence>("")

    /**
     * Shows the amount due and the newly extended due date
     */
    fun start() {

        // With no account or no amount, the screen shows a formatted zero.
        val amountDueDecimal = UserManager.getInstance().selectedEnergyAccount?.totalAmountDue ?: BigDecimal("0.00")
        val parsedDate = UserManager.getInstance().selectedEnergyAccount ?.ddeInfo?.ddeDate
        // With no DDE date, the screen shows "- -".
        val date = parsedDate?.toString("MMMM dd, yyyy") ?: "- -"

        amountDue.set(CurrencyUtils.formatAsCurrency(amountDueDecimal.toString()))
        newDueDate.set(date)
    }

    /**
     * Sends the extended due date enrollment request. Progress and errors are reported
     * through wrapRepoRequest.
     */
    fun submit() {
        // This turns the bus callback into an Observable that emits one response and completes, or
        // fails with a PacStitchException.
        val rx = Observable.create(object : ObservableOnSubscribe<EnrollDdeResponse> {

            internal var emitter: ObservableEmitter<EnrollDdeResponse>? = null

            @Subscribe fun onEvent(ev: StitchCallback<*>) {
                // The bus delivers every StitchCallback. Only EnrollDdeCallback is handled.
                if (ev !is EnrollDdeCallback) {
                    return
                }

                // Unregistering on the first matching callback means this subscriber handles
                // exactly one response.
                StitchServiceBus.getInstance().unregister(this)

                if (!ev.hasError()) {
                    emitter?.onNext(ev.response)
                    emitter?.onComplete()
                } else {
                    emitter?.onError(PacStitchException(ev.errorMessage,ev.responseCode))
                }

            }

            override fun subscribe(e: ObservableEmitter<EnrollDdeResponse>) {
                emitter = e

                val subscriber = this
                // register with the bus on the main thread
                Handler(Looper.getMainLooper()).postAtFrontOfQueue(object: Runnable {
                    override fun run() {
                        StitchServiceBus.getInstance().register(subscriber)
                    }

                })

                var request = EnrollDdeRequest()
                request.credentials = repo.makeCredentials()
                val callback = EnrollDdeCallback(repo.sm, "EnrollDde")
                repo.pacApi.enrollDde(request, callback)
                repo.sm.addActiveRequest(callback)
            }
        })
                .subscribeOn(Schedulers.io())    // send request on a background thread
                .observeOn(AndroidSchedulers.mainThread())  // process result on the main

        wrapRepoRequest(rx, "SUCCESS")

        // the new due date will not be shown on the dashboard page unless we do this
        UserManager.getInstance().isDirty = true
    }
}

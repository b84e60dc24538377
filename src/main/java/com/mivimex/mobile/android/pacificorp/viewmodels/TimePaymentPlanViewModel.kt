/*
 * View model for the time payment plan screen. start copies the selected energy account's total
 * amount due and plan installment into bindable currency text. submit sends the enrollment request
 * through the base request wrapper, which emits STATE_SUCCESS on completion or takes the base
 * error path on failure.
 */
package com.mivimex.mobile.android.pacificorp.viewmodels

import androidx.databinding.ObservableField
import com.caltavik.stitchclientandroid.callbacks.StitchCallback

import com.mivimex.mobile.android.pacificorp.extensions.currencyAmount
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.BaseRepository
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.EnrollTppCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.EnrollTppRequest

import java.math.BigDecimal

class TimePaymentPlanViewModel : PacViewModel() {

    val repo = BaseRepository()

    val monthlyInstallment = ObservableField<CharSequence>("")

    val accountBalance = ObservableField<CharSequence>("")

    fun start() {
        // Reads from the account currently selected in UserManager.
        val totalAmountDue: BigDecimal = UserManager.getInstance().selectedEnergyAccount.totalAmountDue
        accountBalance.set(totalAmountDue.currencyAmount())

        monthlyInstallment.set(UserManager.getInstance().selectedEnergyAccount.tppInfo.tppInstallmentAmount.currencyAmount())

    }

    fun submit() {
        // The lambda builds credentials, fires enrollTpp, registers the callback as an active
        // request on repo.sm and returns it. wrapStitchNoContent's result is the Observable handed
        // to wrapRepoRequest.
        wrapRepoRequest(repo.wrapStitchNoContent<StitchCallback<Any>> {
            val enrollRequest = EnrollTppRequest()
            enrollRequest.credentials = repo.makeCredentials()

            val callback = EnrollTppCallback(repo.sm, "EnrollTpp")
            repo.pacApi.enrollTpp(enrollRequest, callback)
            repo.sm.addActiveRequest(callback)
            callback
        }, STATE_SUCCESS)

        // Runs as soon as the request is subscribed, without waiting for its outcome.
        UserManager.getInstance().setDirty(true)
    }
}

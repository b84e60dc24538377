/*
 * Routes the "more time to pay" options by reading the selected energy account's due date
 * extension and payment plan info. Each option emits one of three states: already enrolled,
 * eligible to enroll or ineligible, with enrollment checked before eligibility. start reloads user
 * details and balance only when UserManager reports the data as dirty. The already-enrolled
 * message is rebuilt from the account's extension info each time it is read.
 */
package com.mivimex.mobile.android.pacificorp.viewmodels

import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.PacRepository
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator
import com.mivimex.mobile.android.pacificorp.util.CurrencyUtils

class MoreTimeToPayViewModel : PacViewModel () {

    companion object {
        private const val DATE_FORMAT = "MMMM d, YYYY"
        const val STATE_ENROLL_DDE = "ENROLL_DDE"
        const val STATE_DDE_INELIGIBLE = "DDE_INELIGIBLE"
        const val STATE_DDE_ALREADY_ENROLLED = "ALREADY_DDE_ENROLLED"
        const val STATE_ENROLL_TPP = "ENROLL_TPP"
        const val STATE_TPP_INELIGIBLE = "TPP_INELIGIBLE"
        const val STATE_TPP_ALREADY_ENROLLED = "ALREADY_TPP_ENROLLED"
    }

    val repo: PacRepository = ServiceLocator.get(PacRepository::class.java)

    /**
     * The custom getter builds the text on every read from the current account's extension date,
     * amount due and due date, so the stored empty string is never returned.
     */
    var ddeAlreadyEnrolledMessage = ""
        private set

        get() {
            val ddeInfo = UserManager.getInstance().selectedEnergyAccount.ddeInfo
            return getString(
                R.string.payments__dde_already_enrolled_text,
                ddeInfo.ddeExtendedOn.toString(DATE_FORMAT),
                CurrencyUtils.formatAsCurrency(ddeInfo.ddeAmountDue),
                ddeInfo.ddeDate.toString(DATE_FORMAT)
            )
        }

    fun dueDateExtension() {
        val ddeInfo = UserManager.getInstance().selectedEnergyAccount.ddeInfo
        // When the account has no extension info, no state is emitted and the screen does not
        // change.
        ddeInfo?.let {
            updateState(
                when {
                    // For example, an account that is both enrolled and eligible gets
                    // STATE_DDE_ALREADY_ENROLLED, because the first true branch wins.
                    it.ddeEnrolled -> STATE_DDE_ALREADY_ENROLLED
                    it.ddeEligible -> STATE_ENROLL_DDE
                    else -> STATE_DDE_INELIGIBLE
                }
            )
        }
    }

    fun timePaymentPlan() {
        val tppInfo = UserManager.getInstance().selectedEnergyAccount.tppInfo
        // Same order as dueDateExtension: enrolled wins over eligible, and missing plan info emits
        // nothing.
        tppInfo?.let {
            updateState(
                when {
                    it.tppEnrolled -> STATE_TPP_ALREADY_ENROLLED
                    it.tppEligible -> STATE_ENROLL_TPP
                    else -> STATE_TPP_INELIGIBLE
                }
            )
        }
    }

    fun updateUserAccountDetails() {
        // Requests user details and then the balance under an empty state name. The string
        // arguments label the two requests.
        concatRepoRequests(
            "",
            repo.getUserDetails("UpdateUserDetailsTpp"),
            repo.getBalance("GetBalanceTpp")
        )
    }

    fun start() {
        // Only stale account data triggers the refresh; otherwise the cached info is used as it
        // is.
        if (UserManager.getInstance().isDirty()) {
            updateUserAccountDetails()
        }

    }
}

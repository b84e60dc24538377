/*
 * Routes each MFA entry point to the next screen state. start maps a mode string to a state,
 * enrollNow picks a state from the user's SMS number status, and enrollLater marks MFA disabled
 * and calls removeMfa. The user getter reads UserManager on every access, so it always reflects
 * the current authenticated user.
 */
package com.mivimex.mobile.android.pacificorp.viewmodels

import com.mivimex.mobile.android.pacificorp.alerts.services.AlertsRepository
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.PacRepository
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse.MfaStatus
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse.SmsPhoneNumberStatus

class MfaPickerViewModel : PacViewModel() {


    val alertsRepo = ServiceLocator.get(AlertsRepository::class.java)
    val repo = ServiceLocator.get(PacRepository::class.java)
    val user: PacUser
        get() {
            return UserManager.getInstance().authenticatedUser
        }

    fun start(mode: String) {
        // An unknown mode does nothing. So does PICKER when the status is neither ENABLED nor
        // DISABLED, such as NOT_SET.
        when (mode) {
            "ENROLL" -> enrollNow()
            "EDIT_NUMBER" -> updateState(STATE_EDIT_NUMBER)
            "PICKER" -> when (user.mfaStatus) {
                MfaStatus.ENABLED -> updateState(STATE_CHECK_CODE_BEFORE_LOGGING_IN)
                MfaStatus.DISABLED -> enrollNow()
                else -> {}
            }
        }

    }

    fun enrollLater() {
        // The local status is set before the request is built, so it stays DISABLED whatever the
        // request returns.
        user.mfaStatus = MfaStatus.DISABLED
        wrapRepoRequest(
            repo.removeMfa(user.oneLoginId, null, false),
            STATE_DONE
        )
    }

    fun enrollNow() {
        // PENDING goes to code validation, ENABLED to review and NOT_SET to number entry. Any
        // other status posts nothing.
        when (user.smsPhoneNumberStatus) {
            SmsPhoneNumberStatus.PENDING -> updateState(STATE_VALIDATE_CODE)
            SmsPhoneNumberStatus.ENABLED -> updateState(STATE_REVIEW_NUMBER)
            SmsPhoneNumberStatus.NOT_SET -> updateState(STATE_EDIT_NUMBER)
            else -> {}
        }
    }

    companion object {
        const val STATE_CHECK_CODE_BEFORE_LOGGING_IN = "STATE_CHECK_CODE_BEFORE_LOGGING_IN"
        const val STATE_REVIEW_NUMBER = "STATE_REVIEW_NUMBER"
        /**
         * Observers compare against the string value, which is "STATE_ENROLL" and not the
         * constant's name.
         */
        const val STATE_EDIT_NUMBER = "STATE_ENROLL"
        const val STATE_VALIDATE_CODE = "STATE_VALIDATE_CODE"
        const val STATE_DONE = "STATE_DONE"
    }
}

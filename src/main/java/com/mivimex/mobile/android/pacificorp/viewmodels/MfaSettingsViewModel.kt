/*
 * Shows the signed-in user's MFA status and SMS phone number in bindable fields and turns the
 * settings switch into server calls. Turning MFA off calls removeMfa straight away. Turning it on
 * first refreshes the onLoad alert data under STATE_ON_LOAD_FETCHED, and onOnLoadFetched then
 * either enrolls at once or emits STATE_ENROLL, based on the user's SMS phone status. Both enroll
 * and unenroll change the switch and the shared user object only when their request completes.
 * start must run before the fields hold any value.
 */
package com.mivimex.mobile.android.pacificorp.viewmodels

import androidx.databinding.ObservableField
import com.mivimex.mobile.android.pacificorp.alerts.services.AlertsRepository
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.PacRepository
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse
import com.mivimex.mobile.android.pacificorp.util.PhoneFormatter

class MfaSettingsViewModel : PacViewModel() {

    companion object {
        const val STATE_ON_LOAD_FETCHED = "STATE_ON_LOAD_FETCHED"
        const val STATE_UNENROLLED = "STATE_UNENROLLED"
        const val STATE_ENROLLED = "STATE_ENROLLED"
        const val STATE_ENROLL = "STATE_ENROLL"
    }

    val mfaEnabled: ObservableField<Boolean> = ObservableField()
    val phone: ObservableField<CharSequence> = ObservableField()

    val repo: PacRepository = ServiceLocator.get(PacRepository::class.java)
    val alertsRepo: AlertsRepository = ServiceLocator.get(AlertsRepository::class.java)

    /**
     * Read from UserManager on every access, so writes such as mfaStatus go to the shared
     * authenticated user that other screens also see.
     */
    val user: PacUser
        get() = UserManager.getInstance().authenticatedUser

    fun start() {
        mfaEnabled.set(user.mfaStatus == PacUserResponse.MfaStatus.ENABLED)
        // A missing SMS number is formatted as an empty string instead of passing null to the
        // formatter.
        phone.set(PhoneFormatter.formatPhone(user.smsPhoneNumber ?: ""))
    }

    fun toggleMfa(isChecked: Boolean) {
        if (!isChecked) {
            unenroll()
        } else {
            // Need to check SmsPhoneNumberStatus:
            // NOT_SET or PENDING -> go through SMS verification flow
            // ENABLED -> just enroll
            wrapRepoRequest(
                alertsRepo.getOnLoad(true),
                STATE_ON_LOAD_FETCHED
            )
        }
    }

    fun enroll() {
        val observable = repo.enrollMfa(user.smsPhoneNumber, false)
            .doOnComplete {
                updateMfaState(true)
            }
        wrapRepoRequest(observable, STATE_ENROLLED)
    }

    fun unenroll() {
        val observable = repo.removeMfa(user.oneLoginId, user.deviceId, false)
            .doOnComplete {
                updateMfaState(false)
            }
        wrapRepoRequest(observable, STATE_UNENROLLED)
    }

    /**
     * Keeps the switch and the shared user's mfaStatus in step, so the next start call shows the
     * new status.
     */
    fun updateMfaState(enabled: Boolean) {
        mfaEnabled.set(enabled)
        user.mfaStatus = if (enabled) PacUserResponse.MfaStatus.ENABLED
                         else PacUserResponse.MfaStatus.DISABLED
    }

    /**
     * This is the second step of turning MFA on. Only ENABLED, NOT_SET and PENDING lead to an
     * action; any other phone status emits no state.
     */
    fun onOnLoadFetched() {
        when (user.smsPhoneNumberStatus) {
            PacUserResponse.SmsPhoneNumberStatus.ENABLED -> {
                // silently complete mfa enrollment
                enroll()
            }
            PacUserResponse.SmsPhoneNumberStatus.NOT_SET,
            PacUserResponse.SmsPhoneNumberStatus.PENDING -> {
                // phone number not set or verification is still pending
                // push user through verification flow
                updateState(STATE_ENROLL)
            }
            else -> {}
        }
    }
}

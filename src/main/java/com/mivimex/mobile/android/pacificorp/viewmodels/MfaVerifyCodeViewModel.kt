/*
 * Drives the code-entry screen, which works in two modes chosen by whether the user's mfaStatus is
 * ENABLED. In auth mode the code goes to verifyMfa with the stored device id and state token, and
 * resend stores the fresh state token it gets back. In the other mode the code verifies the SMS
 * contact through the alerts repository and enrollMfa follows it, marking the user ENABLED; resend
 * looks up the SMS contact id, then reloads the onLoad data. Whether a sign-in is in progress
 * decides the cancel outcome, the texts shown and which confirmed state is emitted.
 */
package com.mivimex.mobile.android.pacificorp.viewmodels

import androidx.databinding.ObservableField
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.alerts.services.AlertsRepository
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.PacRepository
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse
import com.mivimex.mobile.android.pacificorp.util.PhoneFormatter
import io.reactivex.android.schedulers.AndroidSchedulers

class MfaVerifyCodeViewModel : PacViewModel() {

    // Set when opened from settings; cancelling then returns instead of bypassing
    var isFromSettings : Boolean = false

    companion object {
        const val STATE_AUTH_CODE_CONFIRMED = "STATE_AUTH_CODE_CONFIRMED"
        const val STATE_UPDATE_CODE_CONFIRMED = "STATE_UPDATE_CODE_CONFIRMED"
        const val STATE_UPDATE_CODE_CONFIRMED_ON_LOGIN = "STATE_UPDATE_CODE_CONFIRMED_ON_LOGIN"
        const val STATE_UPDATE_CODE_RESENT = "STATE_UPDATE_CODE_RESENT"
        const val STATE_BYPASS = "STATE_BYPASS"
        const val STATE_CANCEL = "STATE_CANCEL"
    }

    val user: PacUser
        get() = UserManager.getInstance().authenticatedUser

    val noAccessVisible = ObservableField(false)
    val smsPhoneNumberEnabled = ObservableField(false)

    val alertsRepo: AlertsRepository = ServiceLocator.get(AlertsRepository::class.java)
    val repo: PacRepository = ServiceLocator.get(PacRepository::class.java)

    /**
     * Reads the user once at construction, so these two flags do not follow later changes to the
     * phone status or the sign-in state.
     */
    init {
        smsPhoneNumberEnabled.set(user.smsPhoneNumberStatus == PacUserResponse.SmsPhoneNumberStatus.ENABLED)
        noAccessVisible.set(isAuthInProgress())
    }

    var code = ObservableField<CharSequence>()
    /*
    There are two modes of operation for this ViewModel.

    1) mfaStatus is ENABLED for PacUser: the code is verified as an MFA auth code.

    2) Otherwise: the code verifies the SMS phone number and MFA is then enrolled.
     */

    fun getCancelConfirmationMessage() : String {
        val userMgr = UserManager.getInstance()

        if (userMgr.isAuthInProgress()) {
            return "Authentication is incomplete, you will be signed out. Are you sure you want to cancel?"
        } else {
            return "MFA enrollment is incomplete. Are you sure you want to cancel?"
        }
    }

    fun isAuthInProgress(): Boolean {
        // are we verifying a MFA auth or just updating the number?
        return UserManager.getInstance().isAuthInProgress()
    }

    /**
     * A logged-in user sees the full formatted number; otherwise only the masked form is shown.
     */
    fun getPhoneNumber(): String {
         return if (UserManager.getInstance().isLoggedIn()) {
             PhoneFormatter.formatPhone(user.smsPhoneNumber)
        } else {
             PhoneFormatter.formatPhoneMasked(user.smsPhoneNumber)
        }
    }

    fun getNoAccessText() = if (isAuthInProgress()) {
            getString(R.string.mfa_review_phone__no_access_call)
        } else {
            getString(R.string.mfa_review_phone__no_access_update)
        }

    fun submit() {
        // submit the code to the server for verification
        logAnalyticsEvent(getString(R.string.flurry_event_mfa_tap_on_submit_authorization_code))

        // Picks the mode: the code is an MFA sign-in code only when MFA is already enabled;
        // otherwise it verifies the phone number for enrollment.
        if (user.mfaStatus == PacUserResponse.MfaStatus.ENABLED) {
            validateAuthCode()
        } else {
            validateUpdateCode()
        }
    }

    /**
     * During sign-in, cancelling logs the user out before emitting STATE_CANCEL, so no
     * half-finished session is left. From settings it just returns with STATE_CANCEL. Otherwise
     * STATE_BYPASS lets the user skip enrollment.
     */
    fun cancel() {
        if (UserManager.getInstance().isAuthInProgress()) {
            UserManager.getInstance().logOut()
            updateState(STATE_CANCEL)
        } else if (isFromSettings) {
            updateState(STATE_CANCEL)
        } else {
            updateState(STATE_BYPASS)
        }
    }

    fun validateAuthCode() {
        // A missing device id or state token is sent as an empty string. The state token comes
        // from the latest resend, if there was one.
        val observable = repo.verifyMfa(code.get().toString(), user.deviceId ?: "", user.stateToken?:"", null)
        wrapRepoRequest(observable, STATE_AUTH_CODE_CONFIRMED)
    }

    fun validateUpdateCode() {
        // Fetches fresh onLoad data so the SMS contact id and smsVerificationSeqId match the code
        // that was last sent. The data is moved to the main thread before the verify call is
        // built.
        val enrollObservable = alertsRepo.getOnLoad(true)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // SMS contact from the onLoad data; its id is sent as "null" if missing
                val textEntry = it.contacts.find { entry -> entry.channel == "SMS"}

                alertsRepo.verifyTextContact(
                    UserManager.getInstance().authenticatedUser.smsPhoneNumber,
                    textEntry?.id.toString(),
                    it.smsVerificationSeqId,
                    code.get().toString()
                )
            }

        // Passed after the verification request; on completion the shared user is marked ENABLED,
        // so a later submit would take the auth-code path.
        val onCompleteEnrollObservable = repo.enrollMfa(user.smsPhoneNumber, false)
            .doOnComplete {
                user.mfaStatus = PacUserResponse.MfaStatus.ENABLED
            }

        // The state tells the screen whether this was part of sign-in: a user mid-login gets
        // STATE_UPDATE_CODE_CONFIRMED_ON_LOGIN, and one coming from settings or a prompt gets
        // STATE_UPDATE_CODE_CONFIRMED.
        concatRepoRequests(
            if (UserManager.getInstance().isAuthInProgress())
                STATE_UPDATE_CODE_CONFIRMED_ON_LOGIN else STATE_UPDATE_CODE_CONFIRMED,
            enrollObservable,
            onCompleteEnrollObservable)
    }

    fun resend() {
        // send or resend code over SMS channel
        logAnalyticsEvent(getString(R.string.flurry_event_alerts_tap_on_resend_authorization_code))

        if (user.mfaStatus == PacUserResponse.MfaStatus.ENABLED)
        {
            // Copies the new state token onto the shared user so the next validateAuthCode sends
            // it; the response itself passes through unchanged.
            val observable = repo.resendMfa(user.deviceId ?: "", user.oneLoginId).map {
                user.stateToken = it.stateToken
                it
            }
            wrapRepoRequest(observable, STATE_UPDATE_CODE_RESENT)
        }
        else {
            // If no SMS contact is found, its id reaches resendVerificationCode as the text
            // "null", because toString is applied to the nullable id.
            val contactObservable = alertsRepo.getContact("SMS")
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    alertsRepo.resendVerificationCode(
                        UserManager.getInstance().authenticatedUser.smsPhoneNumber,
                        it?.id.toString()
                    )
                }

            // refresh the onLoad data after resending the code
            concatRepoRequests(
                STATE_UPDATE_CODE_RESENT,
                contactObservable,
                alertsRepo.getOnLoad(true))
        }

    }
}

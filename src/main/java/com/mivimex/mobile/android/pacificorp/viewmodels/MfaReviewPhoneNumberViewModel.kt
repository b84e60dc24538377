/*
 * Shows the user's registered SMS number masked and enrolls MFA with it. start fills phoneNumber,
 * submit calls enrollMfa and posts STATE_DONE through wrapRepoRequest, and cancel logs out when
 * MFA is enabled before closing. user is read from UserManager on each access.
 */
package com.mivimex.mobile.android.pacificorp.viewmodels

import androidx.databinding.ObservableField

import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.PacRepository
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse
import com.mivimex.mobile.android.pacificorp.util.PhoneFormatter

class MfaReviewPhoneNumberViewModel : PacViewModel() {
    val repo = ServiceLocator.get(PacRepository::class.java)
    val phoneNumber = ObservableField<CharSequence>()

    val user: PacUser
        get() {
            return UserManager.getInstance().authenticatedUser
        }

    fun isAuthenticated(): Boolean {
        return UserManager.getInstance().isLoggedIn
    }

    fun getNoAccessText(): String {
        // Picks the no-access text by login state: the update-number string when signed in, the
        // call string otherwise.
        return if (isAuthenticated()) {
            getString(R.string.mfa_review_phone__no_access_update)
        } else {
            getString(R.string.mfa_review_phone__no_access_call)
        }
    }

    fun start() {
        phoneNumber.set(PhoneFormatter.formatPhoneMasked(user.smsPhoneNumber))
    }

    fun cancel() {
        // Signs out only when MFA is already enabled; the screen closes in every case.
        if (user.mfaStatus == PacUserResponse.MfaStatus.ENABLED) {
            UserManager.getInstance().logOut()
        }
        updateState(STATE_CLOSE)
    }

    fun submit() {
        wrapRepoRequest(
            repo.enrollMfa(user.smsPhoneNumber, false).doOnComplete {
                // doOnComplete runs only on completion, so a failed enrollment leaves the local
                // status unchanged.
                user.mfaStatus = PacUserResponse.MfaStatus.ENABLED
            },
            STATE_DONE
        )
    }

    companion object {
        const val STATE_CLOSE = "STATE_CLOSE"
        const val STATE_DONE = "STATE_DONE"
    }
}

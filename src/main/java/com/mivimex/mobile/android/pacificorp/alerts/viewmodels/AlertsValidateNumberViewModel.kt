/*
 * Drives the SMS verification-code screen for one phone number, titled by whether the number is
 * new. submit verifies the entered code and resend asks for a new one. Each passes a second onLoad
 * fetch and a state name to concatRepoRequests.
 */
package com.mivimex.mobile.android.pacificorp.alerts.viewmodels

import androidx.databinding.ObservableField

import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser

import io.reactivex.android.schedulers.AndroidSchedulers

class AlertsValidateNumberViewModel(val phoneNumber: String, val isNew: Boolean) : BaseAlertsViewModel() {

    val verificationCode : ObservableField<CharSequence> = ObservableField()
    val screenTitle = ObservableField("")

    init{
        screenTitle.set(if (this.isNew) getString(R.string.alerts__add_contact__enter_number_title)
        else getString(R.string.alerts__add_contact__update_number_title))
    }

    fun getUser(): PacUser {
        return UserManager.getInstance().authenticatedUser
    }

    fun submit(){
        logAnalyticsEvent(getString(R.string.flurry_event_alerts_tap_on_submit_authorization_code))
        // Reports ContactVerified for a new number and ContactUpdated otherwise.
        val action = if (isNew) "ContactVerified" else "ContactUpdated"
        concatRepoRequests(action,
            repo.getOnLoad(false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap { repo.verifyTextContact(phoneNumber,
                                                        it.contacts.find { it.channel == "SMS" }?.id.toString(),
                                                        it.smsVerificationSeqId,
                                                        verificationCode.get().toString()) },
                repo.getOnLoad(true))
    }

    fun resend() {
        logAnalyticsEvent(getString(R.string.flurry_event_alerts_tap_on_resend_authorization_code))
        concatRepoRequests("CodeResent",
            repo.getContact("SMS")
                            .observeOn(AndroidSchedulers.mainThread())
                            .flatMap{ repo.resendVerificationCode(phoneNumber, it?.id.toString()) },
            repo.getOnLoad(true))
    }
}

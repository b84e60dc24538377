/*
 * Backs the screen that adds, updates or deletes the user's SMS alert number. init() derives the
 * titles, the delete button's visibility and the number's validity from existingNumber, and it
 * runs again after a successful add or update so the screen reflects the stored number. A callback
 * on phoneNumber checks validity again after every edit. submit and delete chain repository calls,
 * removing MFA first when it is enabled, then reload user data and update the cached SMS number
 * and its status.
 */
package com.mivimex.mobile.android.pacificorp.alerts.viewmodels

import androidx.databinding.Observable
import androidx.databinding.ObservableField
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.PacRepository
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse

/**
 * Passing a null or empty existingNumber starts the screen in add mode.
 */
class AlertsAddTextNumberViewModel(
    existingNumber: String?,
    val contactId: Int,
    textPending: Boolean?
) : BaseAlertsViewModel() {

    companion object {
        //states
        const val STATE_CONTACT_SAVED: String = "STATE_CONTACT_SAVED"
        const val STATE_CONTACT_DELETED: String = "STATE_CONTACT_DELETED"
    }

    //screen assets
    val deleteNumberVisible = ObservableField<Boolean>()
    val phoneNumber = ObservableField<CharSequence>()
    val screenTitle = ObservableField<String>("")
    val screenHeader = ObservableField<CharSequence>("")
    val isPhoneNumberValid = ObservableField<Boolean>()

    //helpers
    var existingNumber = existingNumber
    var textPending: Boolean? = null
    var isAdding: Boolean = false

    init
    {
        this.textPending = textPending
        // Fixed at construction and not recomputed after a successful add.
        this.isAdding = existingNumber.isNullOrEmpty()
        // Runs before the callback is registered, so init's own phoneNumber.set does not trigger
        // it; validity is computed directly inside init.
        init()
        phoneNumber.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // A null field becomes the text "null", whose digits are empty, so it counts as
                // invalid.
                isPhoneNumberValid.set(isValidPhone(phoneNumber.get().toString()))
            }
        })
    }

    fun init() {
        phoneNumber.set(existingNumber)
        deleteNumberVisible.set(!existingNumber.isNullOrEmpty())
        screenHeader.set(if (existingNumber.isNullOrEmpty()) getString(R.string.alerts__add_contact__enter_number) else getString(R.string.alerts__add_contact__update_number))
        screenTitle.set(if (existingNumber.isNullOrEmpty()) getString(R.string.alerts__add_contact__enter_number_title) else getString(R.string.alerts__add_contact__update_number_title))
        isPhoneNumberValid.set(isValidPhone(phoneNumber.get().toString()))
    }

    fun submit() {
        //flurry logging
        logAnalyticsEvent(if (existingNumber.isNullOrEmpty()) getString(R.string.flurry_event_alerts_add_a_text_number) else getString(R.string.flurry_event_alerts_update_a_text_number))

        // Only digits are compared, so "(555) 123-4567" matches "5551234567" and the screen
        // reports saved without any request.
        if (isSameNumber()) {
            //number hasnt changed
            updateState(STATE_CONTACT_SAVED)
            return
        }

        // Add path: sends only the digits. On success it stores the typed text as existingNumber,
        // marks the number pending and reruns init.
        if (existingNumber.isNullOrEmpty()) {
            //adding new text number
            wrapDirtyRepoRequest(repo.addContact(getDigits(phoneNumber.get().toString()), "SMS" ,UserManager.getInstance().userEmail).map {
                existingNumber = phoneNumber.get().toString()
                textPending = true
                user.smsPhoneNumberStatus = PacUserResponse.SmsPhoneNumberStatus.PENDING
                user.smsPhoneNumber = existingNumber
                init()
                it
            }, STATE_CONTACT_SAVED)
            return
        }

        // updating: remove mfa, update number and if successful update values
        concatRepoRequests(STATE_CONTACT_SAVED,
            if (user.mfaStatus == PacUserResponse.MfaStatus.ENABLED) ServiceLocator.get(PacRepository::class.java).removeMfa(user.oneLoginId, user.deviceId, true).doOnComplete { user.mfaStatus = PacUserResponse.MfaStatus.NOT_SET } else io.reactivex.Observable.just(0), //remove mfa first if enabled
            repo.updateContact(getDigits(existingNumber), getDigits(phoneNumber.get().toString()),contactId.toString(), "SMS").doOnError { disposables.add(repo.getOnLoad(true).subscribe()) }, //download new user contacts on error
            repo.getOnLoad(true).map {
                // if all is good update phone number values
                existingNumber = phoneNumber.get().toString()
                // Setting textPending to true lets isValidPhone accept the same number again.
                textPending = true
                user.smsPhoneNumberStatus = PacUserResponse.SmsPhoneNumberStatus.PENDING
                user.smsPhoneNumber = existingNumber
                init()
                it
            })
    }

    fun delete() {
        //flurry logging
        logAnalyticsEvent(getString(R.string.flurry_event_alerts_delete_a_text_number))

        // Unlike an update, removing MFA here sets the status to DISABLED rather than NOT_SET. The
        // cached SMS number is cleared only after the reload completes.
        concatRepoRequests(STATE_CONTACT_DELETED,
            if (user.mfaStatus == PacUserResponse.MfaStatus.ENABLED) ServiceLocator.get(PacRepository::class.java).removeMfa(user.oneLoginId, user.deviceId, false).doOnComplete { user.mfaStatus = PacUserResponse.MfaStatus.DISABLED } else io.reactivex.Observable.just(0), //remove mfa first if enabled
            repo.deleteContact(getDigits(existingNumber),contactId.toString()),  //delete phone
            repo.getOnLoad(true).doOnComplete { //update user data when finished
                //clear out temporary number
                user.smsPhoneNumberStatus = PacUserResponse.SmsPhoneNumberStatus.NOT_SET
                user.smsPhoneNumber = null
            })
    }

    fun getDigits(phone: String?): String {
        // Removes every non-digit, so "(555) 123-4567" gives "5551234567"; null gives "".
        return phone?.replace("[^\\d]".toRegex(), "") ?: ""
    }

    /**
     * Read from UserManager on each access, so changes to the user are seen at once.
     */
    val user: PacUser
        get() = UserManager.getInstance().authenticatedUser

    fun isSameNumber(): Boolean {
        return getDigits(existingNumber) == getDigits(phoneNumber.get().toString())
    }

    fun isValidPhone(phone: String): Boolean {
        val phoneDigits = getDigits(phone)
        // Requires exactly 10 digits that differ from the saved number, unless that number is
        // pending. For example, with a saved "5551234567" and the same number typed, the result is
        // false, but true once textPending is true.
        return phoneDigits.isNotEmpty() && phoneDigits.length == 10 && (phoneDigits != getDigits(existingNumber) || textPending == true)
    }

    fun isUpdatingWithMfa(): Boolean {
        // True exactly when submit would take the update path that removes MFA first: MFA is
        // enabled, a number already exists and the digits have changed.
        return UserManager.getInstance().authenticatedUser.mfaStatus == PacUserResponse.MfaStatus.ENABLED && !isSameNumber() && !existingNumber.isNullOrEmpty()
    }
}

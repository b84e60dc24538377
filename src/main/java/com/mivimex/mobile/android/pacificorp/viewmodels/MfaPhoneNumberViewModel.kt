/*
 * Backs the phone number screen used for SMS-based MFA. number is bound to the input, and every
 * change recomputes isPhoneNumberValid. submit chooses between adding a number (none stored),
 * confirming the stored one (unchanged) and updating it (changed). The add and update paths hand
 * their requests to concatRepoRequests with STATE_CONFIRM_CODE. On success they write the
 * digits-only number and PENDING status into the authenticated user, then reseed the field.
 * existingNumber is the digits-only copy that every comparison uses. It is computed at
 * construction, and init runs in the constructor, so the first validity check always sees
 * isFromSettings as false.
 */
package com.mivimex.mobile.android.pacificorp.viewmodels

import androidx.databinding.Observable
import androidx.databinding.ObservableField

import com.mivimex.mobile.android.pacificorp.alerts.services.AlertsRepository
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.PacRepository
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse

import io.reactivex.android.schedulers.AndroidSchedulers

class MfaPhoneNumberViewModel : PacViewModel() {
    var isFromSettings = false
    var textPending: Boolean? = false
    val isPhoneNumberValid = ObservableField(false)
    var number: ObservableField<CharSequence> = ObservableField()
    val alertsRepo = ServiceLocator.get(AlertsRepository::class.java)
    /**
     * Keeps digits only, so "(555) 123-4567" becomes "5551234567"; a missing number becomes "".
     */
    var existingNumber: String? =
        getDigits(UserManager.getInstance().authenticatedUser.smsPhoneNumber)

    init {
        number.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                // If number is null, toString() gives "null", which getDigits strips to "", so the
                // entry is invalid.
                isPhoneNumberValid.set(isValidPhone(number.get().toString()))
            }
        })
        // When no energy account is selected, index 0 is selected.
        if(UserManager.getInstance().selectedEnergyAccount == null){
            UserManager.getInstance().selectedEnergyAccountIndex = 0
        }
        // Setting number inside init also fires the listener registered just above.
        init()
    }

    fun getUser(): PacUser{
        return UserManager.getInstance().authenticatedUser
    }

    fun init(){
        number.set(existingNumber)
        isPhoneNumberValid.set(isValidPhone(number.get().toString()))
    }
    fun submit() {
        // getDigits never returns null, so the empty check is what catches a user with no stored
        // number.
        if(existingNumber.isNullOrEmpty())
            addSmsNumber()
        else{
            if(isSameNumber())
                verifySmsNumber()
            else
                updateSmsNumber()
        }
    }

    /**
     * True only on the update path: a number is stored and the entry differs from it.
     */
    fun isUpdatingWithMfa(): Boolean{
        return !isSameNumber() && !existingNumber.isNullOrEmpty()
    }

    fun addSmsNumber() {
        //update existing number and sync to user model
        var request = alertsRepo.addContact(getDigits(number.get().toString()), "SMS", UserManager.getInstance().userEmail)
            .map {
                // existingNumber is updated before init runs, so the field is reseeded with the
                // new digits and isSameNumber becomes true.
                existingNumber = getDigits(number.get().toString())
                getUser().smsPhoneNumber = existingNumber
                getUser().smsPhoneNumberStatus = PacUserResponse.SmsPhoneNumberStatus.PENDING
                init()
                it
            }

        // Requests are passed in the order: add the contact, then reload alerts.
        concatRepoRequests(STATE_CONFIRM_CODE, request, alertsRepo.getOnLoad(true))
    }

    fun verifySmsNumber() {
        updateState(STATE_CONFIRM_CODE)
    }

    fun updateSmsNumber() {
        // MFA is removed only when it is ENABLED. Otherwise a one-item placeholder stands in, so
        // the same request list is passed either way.
        var removeMfaRequest = if (getUser().mfaStatus == PacUserResponse.MfaStatus.ENABLED) {
            ServiceLocator.get(PacRepository::class.java)
                .removeMfa(getUser().oneLoginId, getUser().deviceId, true)
                .doOnComplete {
                    getUser().mfaStatus = PacUserResponse.MfaStatus.NOT_SET
                }
        } else {
            io.reactivex.Observable.just(0)
        }

        // The existing SMS contact is fetched for its id, and results switch to the main thread
        // before the flatMap.
        val addContactRequest = alertsRepo.getContact("SMS")
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                alertsRepo.updateContact(
                    getDigits(existingNumber),
                    getDigits(number.get().toString()),
                    it?.id.toString(),
                    "SMS"
                ).map {
                    // Stores the digits only, the same as the add path.
                    existingNumber = getDigits(number.get().toString())
                    getUser().smsPhoneNumber = existingNumber
                    // Set to NOT_SET even when the removeMfa step was only the placeholder.
                    getUser().mfaStatus = PacUserResponse.MfaStatus.NOT_SET
                    getUser().smsPhoneNumberStatus = PacUserResponse.SmsPhoneNumberStatus.PENDING
                    init()
                    it
                }
            }

        // Requests are passed in the order: remove MFA, update the contact, reload alerts.
        concatRepoRequests(STATE_CONFIRM_CODE, removeMfaRequest, addContactRequest, alertsRepo.getOnLoad(true))
    }

    fun getDigits(phone: String?): String {
        // Strips every non-digit character; null gives "".
        return phone?.replace("[^\\d]".toRegex(), "")?:""
    }

    fun isSameNumber(): Boolean{
        // Both sides are reduced to digits, so formatting differences do not count as a change.
        return getDigits(existingNumber) == getDigits(number.get().toString())
    }

    fun isValidPhone(phone: String): Boolean {
        val phoneRaw = getDigits(phone)
        // Note that isSameNumber reads the number field, not the phone argument. From settings,
        // re-entering the current number is rejected: with 5551234567 stored, typing "(555)
        // 123-4567" has 10 digits but returns false.
        return if(isFromSettings) {
            phoneRaw.isNotEmpty() && phoneRaw.length == 10 && !isSameNumber()//make sure it's a 10 digit number that differs from the existing one
        }else{
            phoneRaw.isNotEmpty() && phoneRaw.length == 10
        }
    }

    fun getCancelConfirmationMessage(): String {
        return if(UserManager.getInstance().isAuthInProgress) {
            "Authentication is incomplete, you will be signed out. Are you sure you want to cancel?"
        } else {
            "MFA enrollment is incomplete. Are you sure you want to cancel?"
        }
    }

    fun cancel() {
        // During sign-in, cancelling logs out only when MFA is already enabled, and STATE_CANCEL
        // is posted in either case.
        if (UserManager.getInstance().isAuthInProgress) {
            if (getUser().mfaStatus == PacUserResponse.MfaStatus.ENABLED) {
                UserManager.getInstance().logOut()
            }
            updateState(STATE_CANCEL)
        } else {
            // Outside sign-in, the settings flow cancels and any other flow bypasses enrollment.
            if(isFromSettings) updateState(STATE_CANCEL)
            else updateState(STATE_BYPASS)
        }
    }

    companion object {
        const val STATE_BYPASS = "STATE_BYPASS"
        const val STATE_CANCEL = "STATE_CANCEL"
        const val STATE_CONFIRM_CODE = "STATE_CONFIRM_CODE"
    }
}

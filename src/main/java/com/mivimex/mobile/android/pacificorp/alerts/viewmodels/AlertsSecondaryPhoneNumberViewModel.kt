/*
 * View model for adding, updating or deleting one secondary alert phone number, backing its screen
 * with observable fields. The init block seeds these fields from existingNumber and then
 * re-validates phoneNumber on every change. submit() rejects a number whose digits equal primary
 * and reports an unchanged number as saved without a request. Otherwise it adds or updates through
 * repo, then stores the entered text as existingNumber and reruns init() to refresh the fields.
 * delete() removes the contact by the existing number's digits and contactId.
 */
package com.mivimex.mobile.android.pacificorp.alerts.viewmodels

import androidx.databinding.Observable
import androidx.databinding.ObservableField
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser

class AlertsSecondaryPhoneNumberViewModel(
  private val primary: String,
  var existingNumber: String?,
  val contactId: Int
) : BaseAlertsViewModel() {

  companion object {
    const val STATE_CONTACT_SAVED: String = "ContactSaved"
    const val STATE_CONTACT_DELETED: String = "ContactDeleted"
    const val STATE_CONTACT_MATCHES_PRIMARY: String = "ContactMatchesPrimary"
  }

  val phoneNumber = ObservableField<CharSequence>()
  val deleteNumberVisible = ObservableField<Boolean>()
  val isPhoneNumberValid = ObservableField<Boolean>()
  val screenHeader = ObservableField<CharSequence>("")
  val screenTitle = ObservableField<String>("")

  init {
    phoneNumber.set(existingNumber)
    init()
    // The callback is registered after init(), so setting phoneNumber during construction fires no
    // callback; init() sets the first validity value itself.
    phoneNumber.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
      override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
        // A null phoneNumber becomes the text "null" here, which has no digits, so it is reported
        // invalid.
        isPhoneNumberValid.set(isValidPhone("${phoneNumber.get()}"))
      }
    })
  }

  fun init() {
    phoneNumber.set(existingNumber)
    deleteNumberVisible.set(existingNumber.isNullOrEmpty().not())
    screenHeader.set(getString(R.string.alerts__alert_secondary_phone_number_update))
    // An empty or null existingNumber selects the add header; any stored number selects the update
    // header.
    screenHeader.set(
      if (existingNumber.isNullOrEmpty())
        getString(R.string.alerts__alert_secondary_phone_number_add)
      else getString(R.string.alerts__alert_secondary_phone_number_update)
    )
    isPhoneNumberValid.set(isValidPhone("${phoneNumber.get()}"))
  }

  /**
   * Only the entered text is stripped to digits, so primary must already be digits only to match;
   * for example "(312) 555-0100" compares as "3125550100".
   */
  private fun matchesPrimary() = primary == "${phoneNumber.get()}".replace("[^\\d]".toRegex(), "")

  fun submit() {
    logAnalyticsEvent(
      if (existingNumber.isNullOrEmpty()) getString(R.string.flurry_event_alerts_add_a_secondary_number)
      else getString(R.string.flurry_event_alerts_update_a_secondary_number)
    )
    when {
      matchesPrimary() -> {
        errorMessage.set(getString(R.string.alerts__alert_secondary_phone_number_match_error))
        updateState(STATE_CONTACT_MATCHES_PRIMARY)
      }

      isSameNumber() -> updateState(STATE_CONTACT_SAVED)
      // After a successful add, existingNumber is set, so init() shows the delete option and
      // switches the header to update.
      existingNumber.isNullOrEmpty() -> wrapDirtyRepoRequest(
        repo.addSecondaryPhoneContact(getDigits("${phoneNumber.get()}"))
          .map {
            existingNumber = "${phoneNumber.get()}"
            init()
            it
          },
        STATE_CONTACT_SAVED
      )
      else -> concatRepoRequests(
        STATE_CONTACT_SAVED,
        repo.updateSecondaryPhoneContact(
          getDigits(existingNumber),
          getDigits("${phoneNumber.get()}"),
          "$contactId"
        )
          .doOnError {
            // When the update fails, the contacts are still reloaded in the background; the
            // subscription is held in disposables.
            disposables.add(repo.getOnLoad(true).subscribe())
          },
        repo.getOnLoad(true)
          .map {
            existingNumber = "${phoneNumber.get()}"
            init()
            it
          }
      )
    }
  }

  fun delete() {
    logAnalyticsEvent(getString(R.string.flurry_event_alerts_delete_secondary_number))
    wrapDirtyRepoRequest(repo.deleteSecondaryPhoneContact(getDigits(existingNumber), "$contactId"), STATE_CONTACT_DELETED)
  }

  /**
   * Return only the digits from a String
   * @param phone A full phone number string, ex: +1 (312) 555-0100
   * @return The phone number stripped of non-digits, ex: 13125550100
   */
  fun getDigits(phone: String?) = phone?.replace("[^\\d]".toRegex(), "") ?: ""

  /**
   * Determine if the new user entered phone number is a match for the currently
   * existing phone number
   *
   * @return true if the phone numbers match
   */
  fun isSameNumber() = getDigits(existingNumber) == getDigits("${phoneNumber.get()}")

  /**
   * @return true if the phone number is a 10 digit number that differs from the existing number
   */
  fun isValidPhone(phone: String) = getDigits(phone).let {
    // Eleven digits, as in "+1 (312) 555-0100", fail the length check. A number whose digits equal
    // the stored number also counts as invalid.
    it.isNotEmpty() && it.length == 10 && it != getDigits(existingNumber)
  }

  /**
   * Read from UserManager on every access; the value is not cached.
   */
  val user: PacUser
    get() = UserManager.getInstance().authenticatedUser
}

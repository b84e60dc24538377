/*
 * Edits a numeric threshold, showing the label and value loaded for the program identified by code
 * and saving under HIGHBILL. The init block loads the enrollment state into the terms checkbox,
 * and the first variable into the label, the amount and the baseline originalAmount. It then
 * registers callbacks so that both the amount and the checkbox re-run validate(). Editing the
 * amount clears terms acceptance unless the user has re-ticked the terms since loading.
 */
package com.mivimex.mobile.android.pacificorp.alerts.viewmodels

import androidx.databinding.Observable
import androidx.databinding.ObservableField

import com.mivimex.mobile.android.pacificorp.R

class AlertsProjectedBillViewModel(val code: String): BaseAlertsViewModel() {
    var channelToEnroll: String? = null
    val description = ObservableField<CharSequence?>()
    val variable = ObservableField<CharSequence?>()
    val amount = ObservableField<CharSequence?>()
    val buttonEnabled = ObservableField<Boolean?>(false)
    val tosAccepted = ObservableField<Boolean?>()
    var originalAmount: String? = ""
    private var filteredAmount = ""
    var reConfirmedTos = false

    init {
        description.set(getString(R.string.alerts_projected_bill_description))
        concatRepoRequests(
                "",
                repo.getProgram(code)
                        .doOnNext { tosAccepted.set(it.enrolledChannels.isNotEmpty()) },
                repo.getVariables(code)
                        .doOnNext {
                            variable.set(it[0].variable?.label)
                            amount.set(it[0].varValue)
                            // Resetting here means the first edit after a load unticks the terms
                            // again.
                            reConfirmedTos = false
                            originalAmount = it[0].varValue
                            validate()
                        }
        )

        amount.addOnPropertyChangedCallback(object: Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                // For example, if the threshold loads as enrolled with terms ticked, typing clears
                // the tick. Once the user ticks it again, reConfirmedTos stays true and further
                // edits keep it.
                if (!reConfirmedTos) {
                    tosAccepted.set(false)
                }
                validate()
            }
        })

        tosAccepted.addOnPropertyChangedCallback(object: Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                reConfirmedTos = tosAccepted.get() ?: false
                validate()
            }
        })
    }

    /**
     * Strips every non-digit, so "$1,250" becomes "1250"; a null amount turns into "null" and then
     * into "".
     */
    fun getFilteredAmount(): String {
        return amount.get().toString().replace("[^\\d]".toRegex(), "")
    }

    /**
     * Saving needs accepted terms and a positive whole number that differs from the loaded value.
     * For example, "$150" against an original "150" stays disabled, as does "$0". Digits too large
     * for an Int also parse as 0, so they stay disabled.
     */
    fun validate() {
        buttonEnabled.set(
                tosAccepted.get() ?: false
                        && getFilteredAmount().isNotEmpty()
                        && (getFilteredAmount().toIntOrNull() ?: 0) > 0
                        && getFilteredAmount() != originalAmount
        )
    }

    fun save() {
        logAnalyticsEvent(getString(R.string.flurry_event_alerts_tap_modify_threshold))
        // A null or empty channel updates the existing enrollment; otherwise a new enrollment is
        // added for that channel. Either way, the on-load data is reloaded afterwards.
        if (channelToEnroll == null || channelToEnroll == "") {
            concatRepoRequests(
                    "ChangesSaved",
                    repo.updateEnrollment("HIGHBILL", getFilteredAmount()),
                    repo.getOnLoad(true)
            )
        } else {
            concatRepoRequests(
                    "ChangesSaved",
                    repo.addEnrollment("HIGHBILL", channelToEnroll ?: "", getFilteredAmount()),
                    repo.getOnLoad(true)
            )
        }
    }
}

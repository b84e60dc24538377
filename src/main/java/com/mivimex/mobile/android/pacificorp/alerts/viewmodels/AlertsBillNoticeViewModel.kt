/*
 * Loads the billing-alert program's enrollment state and its single on/off variable, then drives a
 * switch, a terms checkbox and a save button through observable fields. start() first registers
 * callbacks so that any change to tosAccepted or amount re-runs updateButtonEnabled. It then
 * fetches the program and, after that, its variables; the loaded value becomes the baseline
 * initialSwitchState. save() logs an analytics event for the chosen state and sends the new value,
 * followed by an on-load refresh.
 */
package com.mivimex.mobile.android.pacificorp.alerts.viewmodels

import androidx.databinding.Observable
import androidx.databinding.ObservableField

import com.mivimex.mobile.android.pacificorp.R

class AlertsBillNoticeViewModel: BaseAlertsViewModel() {
    val program = "BILNGALERT"
    var initialSwitchState: Boolean = false
    val amount: ObservableField<Boolean?> = ObservableField()
    val buttonEnabled: ObservableField<Boolean?> = ObservableField()
    val buttonVisible: ObservableField<Boolean?> = ObservableField()
    val tosAccepted = ObservableField<Boolean?>()
    var hasEnrollments: Boolean = false

    fun start() {
        tosAccepted.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                updateButtonEnabled()
            }
        })
        amount.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable, propertyId: Int) {
                updateButtonEnabled()
            }
        })
        // Before any data loads, tosAccepted holds no value, so this copies null into
        // buttonEnabled.
        buttonEnabled.set(tosAccepted.get())
        buttonVisible.set(false)

        // The program is fetched before the variables, so hasEnrollments is already set when the
        // variable values fire the callbacks.
        wrapRepoRequest(repo.getProgram(program)
                .doOnNext { hasEnrollments = it.enrolledChannels.isNotEmpty() }
                .flatMap {
                    repo.getVariables(program)
                            .doOnNext {
                                // Only the first variable is read; a null value leaves amount
                                // null, and any non-null text other than a case-insensitive "true"
                                // gives false.
                                amount.set(it[0].varValue?.toBoolean())
                                // A null amount counts as off in the baseline, and a switch that
                                // loads as on starts with terms already accepted.
                                initialSwitchState = amount.get() ?: false
                                tosAccepted.set(initialSwitchState)
                            }
                })
    }

    fun save() {
        if (amount.get() ?: false) {
            logAnalyticsEvent(getString(R.string.flurry_event_alerts_enrolled_bill_notice_attachemnts))
        } else {
            logAnalyticsEvent(getString(R.string.flurry_event_alerts_unenrolled_bill_notice_attachemnts))
        }

        concatRepoRequests(
                "ChangesSaved",
                repo.updateEnrollment(program, amount.get().toString()),
                repo.getOnLoad(true)
        )
    }

    fun updateButtonEnabled() {
        // Turning the switch on needs the terms checkbox, but turning it off does not. For
        // example, with a baseline of false and existing enrollments, switching on with terms
        // unticked disables the button; ticking the terms gives true && (false != true), which
        // enables it.
        val tosEnabled = if (amount.get() ?: false) {
            tosAccepted.get() ?: false
        } else {
            true
        }

        buttonEnabled.set(
                (tosEnabled) && (!hasEnrollments || (initialSwitchState != amount.get()))
        )
        // The button is shown only while the switch differs from the loaded value.
        buttonVisible.set(initialSwitchState != amount.get())
    }
}

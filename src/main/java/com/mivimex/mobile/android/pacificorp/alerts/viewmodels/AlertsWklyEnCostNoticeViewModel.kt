/*
 * Backs an alert enrolment screen for the program named by program. start() ties the button's
 * enabled state to the terms-accepted flag, then loads that program and fills the title,
 * description and flag from it. save() adds an enrolment for the selected channel and then forces
 * an on-load refresh. The request helpers come from the base classes.
 */
package com.mivimex.mobile.android.pacificorp.alerts.viewmodels

import androidx.databinding.Observable
import androidx.databinding.ObservableField

class AlertsWklyEnCostNoticeViewModel : BaseAlertsViewModel() {

    val buttonEnabled = ObservableField<Boolean>()
    val tosAccepted = ObservableField<Boolean>()
    val description = ObservableField<CharSequence>()
    val pacBarTitle = ObservableField<CharSequence>()

    fun start() {
        tosAccepted.addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                buttonEnabled.set(tosAccepted.get())
            }
        })
        // Sets the button state now, because the callback above only fires on later changes.
        buttonEnabled.set(tosAccepted.get())

        wrapRepoRequest(repo.getProgram(program)
                .doOnNext {
                    // An empty enrolledChannels list leaves the flag false, which also disables
                    // the button through the callback.
                    tosAccepted.set(it.enrolledChannels.isNotEmpty())
                    description.set(it.description)
                    pacBarTitle.set(it.name)
                }
                .doFinally {
                    inProgress.set(false)
                })
    }

    fun save() {
        // A null selectedChannel is sent as an empty string.
        concatRepoRequests("ChangesSaved", repo.addEnrollment(program, selectedChannel
                ?: ""),
                repo.getOnLoad(force = true))
    }

    val program = "WKLYUSAGE"
    var selectedChannel: String? = ""
}

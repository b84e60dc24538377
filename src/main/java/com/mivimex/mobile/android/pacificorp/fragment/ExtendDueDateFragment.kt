/*
 * Shows the amount due and the proposed new due date held by ExtendDueDateViewModel, and sends the
 * request when Continue is tapped. The view model reports its progress as string states. On
 * "SUCCESS" the fragment logs an analytics event and opens the shared confirmation screen with a
 * message built from those same two values. On "DisplayErrorMessage" it shows the error, and it
 * ignores every other state.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.viewmodels.ExtendDueDateViewModel
import kotlinx.android.synthetic.main.pac__fragment__extend_due_date.*

class ExtendDueDateFragment : MvvmPacFragment<ExtendDueDateViewModel>() {

    override fun getViewModel(): ExtendDueDateViewModel =
        ViewModelProvider(this)[ExtendDueDateViewModel::class.java]

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.pac__fragment__extend_due_date, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bind(vm.amountDue, amount_due)
        bind(vm.newDueDate, new_due_date)
        bindClick(btnContinue) { vm.submit() }
        bindClick(btnCancel) { pop() }

        // Called last, after every binding and click handler is attached.
        vm.start()
    }

    override fun onStateChanged(state: String) {
        when (state) {
            "SUCCESS" -> goToConfirmation()
            "DisplayErrorMessage" -> showError()
        }
    }

    fun goToConfirmation() {
        logAnalyticsEvent(R.string.flurry_event_enrolled_in_extend_due_date)
        navigate(
            R.id.action_extendDueDateFragment_to_commonConfirmationFragment,
            CommonConfirmationFragment.newInstanceBundle(
                getString(R.string.payments__dde_title),
                getString(R.string.confirmation_title),
                getString(R.string.payments__dde_success_explanation, vm.amountDue.get().toString(), vm.newDueDate.get().toString()),
                R.id.moreTimeToPayFragment
            )
        )
    }

    override fun getAnalyticsEventDescription(): String = "Extend Due Day"
}

/*
 * Shows a time payment plan's account balance and monthly installment, and enrolls the user when
 * they tap Continue. onViewCreated binds two vm values to text views and wires Continue to
 * vm.submit() and Cancel to pop(). vm.start() is called only after those bindings exist. State
 * "SUCCESS" logs an enrollment event and opens the shared confirmation screen, and
 * "DisplayErrorMessage" calls showError(). Any other state is ignored.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.viewmodels.TimePaymentPlanViewModel

class TimePaymentPlanFragment : MvvmPacFragment<TimePaymentPlanViewModel>() {

    override fun getViewModel(): TimePaymentPlanViewModel = ViewModelProvider(this)[TimePaymentPlanViewModel::class.java]

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pac__fragment__time_payment_plan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        vm.run {
            bind(
                accountBalance,
                requireView().findViewById<TextView>(R.id.tvAccountBalance)
            )
            bind(
                monthlyInstallment,
                requireView().findViewById<TextView>(R.id.tvMonthlyInstallment)
            )
            bindClick(
                requireView().findViewById<Button>(R.id.btnContinue),
                { vm.submit() }
            )
            bindClick(
                requireView().findViewById<Button>(R.id.btnCancel),
                { pop() }
            )
        }
        // Called once per view creation rather than in onStart as MoreTimeToPayFragment does.
        vm.start()
    }

    override fun onStateChanged(state: String) {
        when (state) {
            "SUCCESS" -> goToConfirmation()
            "DisplayErrorMessage" -> showError()
        }
    }

    fun goToConfirmation() {
        // The event is logged before navigation, so it is recorded even if the navigate call then
        // fails.
        logAnalyticsEvent(R.string.flurry_event_enrolled_in_time_payment_plan)
        navigate(
            R.id.action_timePaymentPlanFragment_to_commonConfirmationFragment,
            CommonConfirmationFragment.newInstanceBundle(
                getString(R.string.payments__tpp_title),
                getString(R.string.confirmation_title),
                getString(R.string.payments__tpp_confirmation),
                R.id.moreTimeToPayFragment
            )
        )
    }

    /**
     * A literal string, unlike MoreTimeToPayFragment, which reads its description from a resource.
     */
    override fun getAnalyticsEventDescription(): String = "Time Payment Plan"

}

/*
 * Shows two ways to get more time to pay, a due-date extension and a time payment plan, and reacts
 * to the outcome of each. Tapping either row calls the matching vm method. The resulting state
 * string then arrives in onStateChanged. An enroll state navigates to the matching screen and
 * passes an analytics event resource along. An ineligible or already-enrolled state opens an info
 * dialog through showErrorDialog.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.os.Bundle
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier
import com.mivimex.mobile.android.pacificorp.view.TitleBodyRow
import com.mivimex.mobile.android.pacificorp.viewmodels.MoreTimeToPayViewModel

class MoreTimeToPayFragment : MvvmPacFragment<MoreTimeToPayViewModel>() {

    override fun getViewModel(): MoreTimeToPayViewModel = ViewModelProvider(this)[MoreTimeToPayViewModel::class.java]

    override fun getAnalyticsEventDescription() = getString(R.string.flurry_event_tap_more_time_to_pay)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pac__fragment__more_time_to_pay, container, false)
    }

    override fun onStart() {
        // Runs on every onStart, not only the first, and before super.onStart(), so vm.start() is
        // invoked again each time the fragment is restarted.
        vm.start()
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().apply {
            findViewById<TitleBodyRow>(R.id.rowEdd).apply {
                bindClick(this) {
                    vm.dueDateExtension()
                }
            }
            findViewById<TitleBodyRow>(R.id.rowTpp).apply {
                bindClick(this) {
                    vm.timePaymentPlan()
                }
            }
            // getText keeps any styled spans defined in the string resource, which getString would
            // drop.
            findViewById<TextView>(R.id.etpp_body).text = getText(R.string.payments_etpp_plan_explanation)
        }
    }

    fun showErrorDialog(title: String, text: String) {
        // Arguments go in text-then-title order, with "OK" as the only button label.
        val dialog = DialogNotifier(activity).makeInfoNotification(
            text,
            title,
            "OK",
            null
        )
        // The message view is looked up only after show(); if no android.R.id.message view is
        // found, ?.let skips linkifying.
        dialog.show()
        // Make phone numbers in the message tappable
        dialog.findViewById<TextView>(android.R.id.message)
            ?.let {
                Linkify.addLinks(it, Linkify.PHONE_NUMBERS)
            }
    }

    /**
     * Unlisted state strings fall through with no effect because the when has no else branch. Both
     * ineligible cases share the payments__tpp_error_title resource. ALREADY_DDE_ENROLLED takes
     * its message from vm.ddeAlreadyEnrolledMessage instead of a string resource.
     */
    override fun onStateChanged(state: String) {
        when (state) {
            "ENROLL_DDE" -> navigate(
                R.id.action_moreTimeToPayFragment_to_extendDueDateFragment,
                R.string.flurry_event_tapped_extend_due_date_from_need_more_time_to_pay)

            "DDE_INELIGIBLE" ->
                showErrorDialog(
                    getString(R.string.payments__tpp_error_title),
                    getString(R.string.payments__dde_error_ineligible)
                )

            "TPP_INELIGIBLE" ->
                showErrorDialog(
                    getString(R.string.payments__tpp_error_title),
                    getString(R.string.payments__tpp_error_ineligible)
                )

            "ALREADY_DDE_ENROLLED" ->
                showErrorDialog(
                    getString(R.string.payments__tpp_already_enrolled_title),
                    vm.ddeAlreadyEnrolledMessage
                )

            "ALREADY_TPP_ENROLLED" ->
                showErrorDialog(
                    getString(R.string.payments__tpp_already_enrolled_title),
                    getString(R.string.payments__tpp_already_enrolled_text)
                )

            "ENROLL_TPP" -> navigate(
                R.id.action_moreTimeToPayFragment_to_timePaymentPlanFragment,
                R.string.flurry_event_tapped_time_payment_plan_from_need_more_time_to_pay
            )
        }
    }
}

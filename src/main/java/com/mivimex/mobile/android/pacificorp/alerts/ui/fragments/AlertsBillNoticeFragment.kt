/*
 * Shows the bill notice alert setting: a switch with a partly coloured label, a terms checkbox
 * that is visible only while the switch is on, and a save button. Observables on the view model
 * drive the views through bind blocks, and listeners on the switch and checkbox write user changes
 * back into those same observables. The view model is started only after every binding and
 * listener is in place. When the view model reports a state change, the screen either shows an
 * error dialog and then closes, or closes at once.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui.fragments

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider

import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.alerts.viewmodels.AlertsBillNoticeViewModel
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier

class AlertsBillNoticeFragment : MvvmPacFragment<AlertsBillNoticeViewModel>() {
    override fun getViewModel(): AlertsBillNoticeViewModel =
        ViewModelProvider(this).get(AlertsBillNoticeViewModel::class.java)

    override fun getAuthenticationType(): ViewAuthenticationType = ViewAuthenticationType.AUTHENTICATED

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.pac_fragment__alerts__bill_notice, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tv_description).setText(R.string.alerts_bill_notice_description)
        // This uses requireView(), so it must run after onCreateView has returned the view;
        // calling it earlier throws IllegalStateException.
        setToggleText()

        bind(vm.amount) {
            // A null amount counts as false. The switch is then unchecked and the checkbox is made
            // INVISIBLE, so it keeps its layout space, unlike the save button, which uses GONE.
            view.findViewById<SwitchCompat>(R.id.sw_attach_bill).isChecked = vm.amount.get() ?: false
            view.findViewById<CheckBox>(R.id.tos_checkbox).visibility =
                if (vm.amount.get() ?: false) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
        }

        bind(vm.buttonVisible) {
            view.findViewById<Button>(R.id.btn_save).visibility =
                if (vm.buttonVisible.get() ?: false) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }

        view.findViewById<SwitchCompat>(R.id.sw_attach_bill).setOnCheckedChangeListener { _, isChecked ->
            if (vm.amount.get() != isChecked) {
                vm.amount.set(isChecked)
            }
        }

        bind(vm.buttonEnabled) {
            view.findViewById<Button>(R.id.btn_save).isEnabled = vm.buttonEnabled.get() ?: false
        }

        bind(vm.tosAccepted) {
            view.findViewById<CheckBox>(R.id.tos_checkbox).isChecked = vm.tosAccepted.get() ?: false
        }
        view.findViewById<CheckBox>(R.id.tos_checkbox).setOnCheckedChangeListener { _, isChecked ->
            vm.tosAccepted.set(isChecked)
        }
        // Html.fromHtml turns the markup in the string resource into styled text.
        // LinkMovementMethod on the next line makes any links in it respond to taps.
        view.findViewById<CheckBox>(R.id.tos_checkbox).text = Html.fromHtml(resources.getString(R.string.bill_notice_tandc))
        view.findViewById<CheckBox>(R.id.tos_checkbox).movementMethod = LinkMovementMethod.getInstance()
        bindClick(view.findViewById<Button>(R.id.btn_save), vm::save)

        vm.start()
    }

    /**
     * The span covers indices 0 to 8, so the resource string must have at least nine characters,
     * or setSpan throws.
     */
    fun setToggleText() {
        val thresholdDescription =
            getString(R.string.alerts__bill_notice__threshold_description)
        val formattedThresholdDescription = SpannableStringBuilder(thresholdDescription)
        // Colours the first nine characters of the description red
        formattedThresholdDescription.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.pac_red)),
            0,
            9,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<SwitchCompat>(R.id.sw_attach_bill).text = formattedThresholdDescription
    }

    override fun onStateChanged(state: String) {
        // For "DisplayErrorMessage", the dialog shows vm.errorMessage and pops the screen only
        // when the dialog's button callback fires. Any other state pops immediately.
        if (state == "DisplayErrorMessage") {
            DialogNotifier(activity as Context).errorNotification(vm.errorMessage.get()) { _, _ -> pop() }
        } else {
            pop()
        }
    }

    override fun getAnalyticsEventDescription(): String = "Alerts Bill Notice"

    companion object {
        /**
         * The program code is stored under the key "ProgramCode". newInstanceBundle builds the
         * same bundle without creating a fragment.
         */
        fun newInstance(programCode: String): AlertsBillNoticeFragment = AlertsBillNoticeFragment().also { frag ->
            frag.arguments = Bundle().also { bundle ->
                bundle.putString("ProgramCode", programCode)
            }
        }

        fun newInstanceBundle(programCode: String): Bundle = Bundle().also { bundle ->
            bundle.putString("ProgramCode", programCode)
        }
    }
}

/*
 * Shows a weekly energy-use notice screen for an authenticated user, with a terms checkbox and a
 * save button wired to AlertsWklyEnCostNoticeViewModel. The fragment reads the selected channel
 * from its arguments and binds the view model's observables to views. It then calls vm.start(), so
 * the bindings are in place before the view model begins. Tapping save calls vm::save, and every
 * later state change either shows an error dialog that closes the screen when dismissed or closes
 * the screen at once.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.alerts.viewmodels.AlertsWklyEnCostNoticeViewModel
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier
import com.mivimex.mobile.android.pacificorp.view.PacBar

class AlertsWklyEnCostNoticeFragment : MvvmPacFragment<AlertsWklyEnCostNoticeViewModel>() {

    companion object {
        @JvmField
        val SELECTED_CHANNEL: String = "SEL_CH"
        /**
         * Stores programName under SELECTED_CHANNEL, the key onViewCreated reads back into
         * vm.selectedChannel.
         */
        fun newInstanceBundle(programName: String): Bundle {
            return Bundle().also { it.putString(SELECTED_CHANNEL, programName) }
        }
    }

    override fun getViewModel(): AlertsWklyEnCostNoticeViewModel {
        return ViewModelProvider(this)[AlertsWklyEnCostNoticeViewModel::class.java]
    }

    override fun getAuthenticationType(): ViewAuthenticationType {
        return ViewAuthenticationType.AUTHENTICATED
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pac_fragment__alerts__wkly_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Marked as in progress before start() runs.
        vm.inProgress.set(true)

        vm.selectedChannel = arguments?.getString(SELECTED_CHANNEL)

        bind(vm.description, requireView().findViewById<TextView>(R.id.tv_description))

        bind(vm.buttonEnabled) {
            // A null observable value leaves the button disabled.
            requireView().findViewById<Button>(R.id.btn_save).isEnabled = vm.buttonEnabled.get() ?: false
        }

        bind(vm.tosAccepted) {
            requireView().findViewById<CheckBox>(R.id.tos_checkbox).isChecked = vm.tosAccepted.get() ?: false
        }
        // Together with the binding above, this keeps tosAccepted and the checkbox in step in both
        // directions.
        requireView().findViewById<CheckBox>(R.id.tos_checkbox).setOnCheckedChangeListener { _, isChecked:
            Boolean ->
            vm.tosAccepted.set(isChecked)
        }

        bindPacBarText(vm.pacBarTitle, requireView().findViewById<PacBar>(R.id.pac_bar))

        requireView().findViewById<CheckBox>(R.id.tos_checkbox).text =
            Html.fromHtml(resources.getString(R.string.weekly_usage_tandc))
        // Without LinkMovementMethod, links in the HTML terms text would show but could not be
        // tapped.
        requireView().findViewById<CheckBox>(R.id.tos_checkbox).movementMethod = LinkMovementMethod.getInstance()

        bindClick(requireView().findViewById<Button>(R.id.btn_save), vm::save)

        vm.start()
    }

    override fun onStateChanged(state: String) {
        // Only this exact state string shows the dialog; any other state closes the screen
        // straight away.
        if (state == "DisplayErrorMessage") {
            DialogNotifier(activity as Context?).errorNotification(vm.errorMessage.get(), DialogInterface.OnClickListener { _, _ -> pop() })
        } else {
            pop()
        }
    }

    override fun getAnalyticsEventDescription(): String {
        return "Alerts Weekly Energy Use Notice"
    }
}

/*
 * Shows a form for setting a projected bill alert for the program code in the arguments, and saves
 * it through AlertsProjectedBillViewModel. onViewCreated binds the view model's description,
 * variable, amount, save-button and terms-checkbox observables to the views. A text watcher keeps
 * the amount in dollar-prefixed digit form. The save button calls vm.save(), and the view model's
 * answer arrives in onStateChanged: an error opens a dialog that closes the screen when dismissed,
 * and a successful save closes it directly.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui.fragments

import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.alerts.viewmodels.AlertsProjectedBillViewModel
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.extensions.viewModelWith
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils

class AlertsProjectedBillFragment: MvvmPacFragment<AlertsProjectedBillViewModel>() {

    /**
     * requireArguments() throws when no arguments were set, and !! throws when "ProgramCode" is
     * missing, so the fragment must be built with newInstance or given a bundle from
     * newInstanceBundle.
     */
    override fun getViewModel(): AlertsProjectedBillViewModel = viewModelWith { AlertsProjectedBillViewModel(requireArguments().getString("ProgramCode")!!) }

    override fun getAuthenticationType(): ViewAuthenticationType = ViewAuthenticationType.AUTHENTICATED

    companion object {
        /**
         * Builds the argument bundle; its keys must match the ones read in getViewModel and at the
         * end of onViewCreated.
         */
        fun newInstanceBundle(code: String, channel: String): Bundle {
            val bundle = Bundle()
            bundle.putString("ProgramCode", code)
            bundle.putString("ChannelToEnroll", channel)
            return bundle
        }

        fun newInstance(code: String, channel: String): AlertsProjectedBillFragment {
            val fragment = AlertsProjectedBillFragment()
            fragment.arguments = newInstanceBundle(code, channel)

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pac_fragment__alerts__projected_bill, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val descriptionObservable = vm.description
        bind(descriptionObservable, requireView().findViewById<TextView>(R.id.tv_description))

        val variableObservable = vm.variable
        bind(variableObservable, requireView().findViewById<TextView>(R.id.tv_variable))

        val amountObservable = vm.amount
        bindTwoWay(amountObservable, requireView().findViewById<EditText>(R.id.et_amount))

        // Keeps the amount as digits prefixed with a dollar sign
        requireView().findViewById<EditText>(R.id.et_amount).addTextChangedListener(object: TextWatcher {
            // Only text without a leading "$" is rewritten: non-digits are stripped and "$" is
            // prepended, so "12a3" becomes "$123". Clearing and appending re-enters this method,
            // but the rewritten text then starts with "$" and is left alone, which ends the
            // re-entry. A lone "$" is cleared, so deleting the last digit empties the field.
            override fun afterTextChanged(s: Editable?)
            {
                if (s == null) {
                    return
                }

                if (!s.toString().startsWith("$")) {
                    val numberInput = s.toString().replace("[^\\d]".toRegex(), "")

                    val withDollarSymbol = if (!numberInput.isEmpty()) {
                        "$$numberInput"
                    } else {
                        numberInput
                    }

                    s.clear()
                    s.append(withDollarSymbol)
                } else if (s.toString() == "$") {
                    s.clear()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        // A null flag counts as false, so the save button stays disabled until the view model sets
        // it to true.
        bind(vm.buttonEnabled) { requireView().findViewById<Button>(R.id.btn_save).isEnabled = vm.buttonEnabled.get() ?: false }
        // The view model's flag drives the checkbox here, and the listener below writes the user's
        // changes back, which links the terms acceptance both ways.
        bind(vm.tosAccepted) { requireView().findViewById<CheckBox>(R.id.tos_checkbox).isChecked = vm.tosAccepted.get() ?: false }
        requireView().findViewById<CheckBox>(R.id.tos_checkbox).setOnCheckedChangeListener { _, checked -> vm.tosAccepted.set(checked) }
        // The terms string is parsed as HTML, and the link movement method set next makes its
        // links respond to taps.
        requireView().findViewById<CheckBox>(R.id.tos_checkbox).text = Html.fromHtml(resources.getString(R.string.projected_bill_tandc))
        requireView().findViewById<CheckBox>(R.id.tos_checkbox).movementMethod = LinkMovementMethod.getInstance()

        bindClick(requireView().findViewById(R.id.btn_save)) { vm.save() }

        // This is set after the bindings, and it is null when the bundle has no "ChannelToEnroll"
        // entry.
        vm.channelToEnroll = arguments?.getString("ChannelToEnroll")
    }

    override fun onStateChanged(state: String) {

        // The keyboard is hidden for every state, including ones not handled below.
        ScreenUtils.hideSoftKeyboard(activity)

        if (state == "DisplayErrorMessage") {
            // The error text comes from the view model, and dismissing the dialog closes this
            // screen.
            DialogNotifier(activity).errorNotification(vm.errorMessage.get() as String?) { _, _-> run {
                pop()
            } }
        } else if (state == "ChangesSaved") {
            pop()
        }

    }

    override fun getAnalyticsEventDescription(): String = "Projected Bill"

}

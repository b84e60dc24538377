/*
 * Lets the user enter a verification code for an alert phone number, then submit, resend or
 * cancel. The number and new-number flag travel in the arguments bundle built by either factory
 * and are read when the view model is created. The code field is bound both ways to
 * vm.verificationCode, which also enables Submit. The view model reports results as state strings
 * that onStateChanged turns into dialogs, and confirming a success dialog leaves the flow and
 * posts a pager reset event.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.alerts.viewmodels.AlertsValidateNumberViewModel
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.extensions.viewModelWith
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier
import com.mivimex.mobile.android.pacificorp.util.Log
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils
import com.mivimex.mobile.android.pacificorp.view.PacBar

class AlertsValidateNumberFragment : MvvmPacFragment<AlertsValidateNumberViewModel>() {
    companion object {
        /**
         * Both factories write the same two keys that getViewModel reads back, so renaming a key
         * means changing all three places.
         */
        fun newInstance(phoneNumber: String, isNew: Boolean): AlertsValidateNumberFragment {

            val fragment = AlertsValidateNumberFragment()

            val args = Bundle()
            args.putString("PhoneNumber", phoneNumber)
            args.putBoolean("isNew", isNew)

            fragment.arguments = args
            return fragment
        }
        fun newInstanceBundle(phoneNumber: String, isNew: Boolean): Bundle {

            val args = Bundle()
            args.putString("PhoneNumber", phoneNumber)
            args.putBoolean("isNew", isNew)

            return args
        }
    }

    override fun getViewModel(): AlertsValidateNumberViewModel {
        // The !! throws if PhoneNumber is missing, while getBoolean yields false when isNew is
        // absent.
        return viewModelWith { AlertsValidateNumberViewModel(requireArguments().getString("PhoneNumber")!!, requireArguments().getBoolean("isNew")) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pac_fragment__alerts__validate_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Refreshes the toolbar title on each change to vm.screenTitle, showing an empty string
        // for null.
        bind(vm.screenTitle) {
            requireView().findViewById<PacBar>(R.id.pac_bar)?.titleText = vm.screenTitle.get() ?: ""
        }

        val observableString = vm.verificationCode
        val editText = requireView().findViewById<EditText>(R.id.et_verificationCode)
        // Two-way binding keeps the EditText and vm.verificationCode in sync, so the view model
        // holds the typed code when submit runs.
        bindTwoWay(observableString,editText)

        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener {
            vm.submit()
        }

        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            // The cast throws when context is null, because a null result cannot be cast to
            // InputMethodManager; the failure is only logged, and pop still runs.
            try {
                ((context?.getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager).hideSoftInputFromWindow(this.view?.windowToken, 0)
            } catch (e: Exception) {
                Log.d("examplecorp", "Dismiss keyboard failed")
            }
            pop()
        }

        bind(vm.verificationCode) {
            // Parses as (length ?: 0) > 0: a null code counts as length 0 and disables Submit,
            // while a 4-character code gives 4 > 0 and enables it.
            requireView().findViewById<Button>(R.id.btn_submit).isEnabled = vm.verificationCode.get()?.length ?: 0 > 0
        }

        requireView().findViewById<TextView>(R.id.tv_resend).setOnClickListener {
            vm.resend()
        }
    }

    /**
     * Any state string not listed here is ignored.
     */
    override fun onStateChanged(state: String) {
        when (state) {
            "ContactUpdated" -> {
                val msg = getString(R.string.alerts__validate_number__contact_updated)
                showAddedDialog(msg)
            }
            "DisplayErrorMessage" -> showError()

            "ContactVerified" -> {
                val msg = getString(R.string.alerts__validate_number__contact_added)
                showAddedDialog(msg)
            }
            "CodeResent" -> showResentDialog()

        }
    }

    fun showResentDialog() {
        // This local dialog shadows the base dialog field and is null when that field is null, in
        // which case nothing is shown.
        val dialog = dialog?.makeInfoNotification(
            getString(R.string.alerts__validate_number__code_resent),
            getString(R.string.alerts__dialog__success_title),
            getString(R.string.ok_button),
            null
        )

        // Any exception from show() is logged instead of being thrown.
        try {
            dialog?.show()
        } catch (e: Exception) {
            Log.e("ifdebug", "Cannot display dialog")
        }
    }

    fun showAddedDialog(messageText: String) {
            val dialog = dialog?.makeInfoNotification(
                    messageText,
                    getString(R.string.alerts__dialog__success_title),
                    getString(R.string.ok_button),
                    DialogInterface.OnClickListener { _, _ ->
                        ScreenUtils.hideSoftKeyboard(activity)
                        // Leaves the flow back past the add-number screen, then posts
                        // ResetPagerEvent on the static bus shared through MvvmPacFragment.
                        popFlow(R.id.alertsAddTextNumberFragment)
                        MvvmPacFragment.bus.post(AlertsManagementFragment.ResetPagerEvent())
                    }
            )

        try {
            dialog?.show()
        } catch (e: Exception) {
            Log.e("ifdebug", "Cannot display dialog")
        }
    }

    fun showDialogMsg(msg: String) {
        // Builds a new DialogNotifier from the activity on each call instead of using the base
        // dialog field.
        val dialog = DialogNotifier(activity)
        dialog.infoNotification(msg)
    }

    override fun getAnalyticsEventDescription(): String {
        return "Validate Text Number"
    }
}

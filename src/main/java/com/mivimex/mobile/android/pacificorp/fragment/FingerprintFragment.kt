/*
 * Settings screen that turns fingerprint sign-in on or off. A switch and a Done button are kept in
 * step with FingerprintViewModel, and Done calls saveChanges. After that the view model drives the
 * flow through string states. It may ask for the password through ConfirmPasswordDialog, or show
 * FingerPrintDialog while it authenticates. It can also push error text into that dialog, or
 * report success or completion, which logs an analytics event and pops the screen. Each dialog is
 * a single instance kept for the fragment's life and reused every time it is shown.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.view.ConfirmPasswordDialog
import com.mivimex.mobile.android.pacificorp.view.FingerPrintDialog
import com.mivimex.mobile.android.pacificorp.viewmodels.FingerprintViewModel
import kotlinx.android.synthetic.main.pac__fragment__fingerprint_settings.*

class FingerprintFragment : MvvmPacFragment<FingerprintViewModel>() {

    // Kept as fields so later state changes can update or dismiss the same instance; isAdded tells
    // whether it is currently attached.
    private val fingerprintDialog: FingerPrintDialog = FingerPrintDialog()
    private val passwordDialog = ConfirmPasswordDialog()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.pac__fragment__fingerprint_settings, container, false)

    override fun getViewModel(): FingerprintViewModel = ViewModelProvider(this)[FingerprintViewModel::class.java]

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bind(vm.fingerprintEnabled) {
            // A null value counts as off.
            val enabled = vm.fingerprintEnabled.get() ?: false
            // only update the switch when its state differs from the view model
            if (enabled != sw_fingerprint.isChecked) sw_fingerprint.isChecked = enabled
        }
        bind(vm.buttonEnabled) { button_done.isEnabled = vm.buttonEnabled.get() ?: false }
        bindClick(button_done) { vm.saveChanges() }

        // A user toggle goes straight into the view model, which runs the binding above; that
        // binding then leaves the switch alone because it already matches.
        sw_fingerprint.setOnCheckedChangeListener { _, isChecked -> vm.fingerprintEnabled.set(isChecked) }

        vm.start()
    }

    private fun dismissFingerprintDialog() {
        if (fingerprintDialog.isAdded) fingerprintDialog.dismiss()
    }

    private fun showFingerprintDialog() {
        // Dismissing first keeps the same dialog instance from being shown twice if this state
        // arrives while it is still open.
        dismissFingerprintDialog()
        fragmentManager?.let {
            fingerprintDialog.show(it, FingerPrintDialog::class.java.name)

            // Dismissing only calls cancel on UserManager's goldfinger, while cancelling also sets
            // fingerprintEnabled back to false, which turns the switch off through its binding.
            fingerprintDialog.setOnCancelDialog(object : FingerPrintDialog.OnCancelDialog {
                override fun onDismiss() {
                    UserManager.getInstance().goldfinger.cancel()
                }

                override fun onCancel() {
                    UserManager.getInstance().goldfinger.cancel()
                    vm.fingerprintEnabled.set(false)
                }
            })
        }
    }

    private fun showPasswordDialog() {
        fragmentManager?.let {
            // Callbacks are set before show(), so a submitted password goes to vm.verifyPassword
            // and a cancel goes to vm.cancelFingerprint.
            passwordDialog.setOnSubmitDialog(object : ConfirmPasswordDialog.OnSubmitDialog {
                override fun onSubmit(text: String?) = vm.verifyPassword(text)

                override fun onCancel() = vm.cancelFingerprint()
            })
            passwordDialog.show(it, ConfirmPasswordDialog::class.java.name)
        }
    }

    override fun onStateChanged(state: String) {
        super.onStateChanged(state)
        when (state) {
            "FingerPrintSuccess" -> {
                fingerprintDialog.authSuccess()
                dismissFingerprintDialog()
                logAnalyticsEvent(R.string.flurry_event_modified_fingerprint_authentication_from_settings)
                pop()
            }

            "DialogErrorMessage" -> {
                // The dialog stays open and shows the view model's error text; a null message
                // becomes an empty string.
                fingerprintDialog.setErrorString(vm.errorMessage.get() ?: "")
            }

            "DisplayErrorMessage" -> {
                dismissFingerprintDialog()
                showError()
            }

            "PROMPT FOR PASSWORD" -> showPasswordDialog()

            "STATE_AUTHENTICATE_FINGERPRINT" -> {
                // The dialog is put on screen before authentication is started in the view model.
                showFingerprintDialog()
                vm.authenticateFingerPrint()
            }

            "DONE_COMPLETE" -> {
                logAnalyticsEvent(R.string.flurry_event_modified_fingerprint_authentication_from_settings)
                pop()
            }
            else -> {
            }
        }
    }

    override fun getAnalyticsEventDescription() = "Fingerprint Settings"
}

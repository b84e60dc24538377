/*
 * Lets the user enter an SMS code, resend it or cancel, and sends the entry to
 * MfaVerifyCodeViewModel. The view model reports results as state strings, and onStateChanged maps
 * each one to an action. Most outcomes set an activity result and finish the host activity. A code
 * confirmed during login moves on to a thank-you screen instead. Extras on the host activity's
 * intent set whether the flow started from settings and whether the app bar is shown.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.MvvmMfaBaseFragment
import com.mivimex.mobile.android.pacificorp.util.Log
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils
import com.mivimex.mobile.android.pacificorp.viewmodels.MfaVerifyCodeViewModel

class MfaVerifyCodeFragment(): MvvmMfaBaseFragment<MfaVerifyCodeViewModel>() {

    /**
     * Read from the hosting activity's intent rather than fragment arguments; null when the
     * fragment is detached or the intent has no extras.
     */
    val extras: Bundle?
        get() = activity?.intent?.extras

    override fun getViewModel(): MfaVerifyCodeViewModel {
        return ViewModelProvider(this).get(MfaVerifyCodeViewModel::class.java)
    }

    override fun getAnalyticsEventDescription(): String {
        return getString(R.string.flurry_node_mfa_verify_code)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.pac_fragment__mfa__verify_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before any submit, since the view model uses it to pick its result state; it
        // defaults to false when the extra is absent.
        vm.isFromSettings = requireActivity().intent.getBooleanExtra("KEY_IS_UPDATING_FROM_SETTINGS", false)
        requireView().findViewById<TextView>(R.id.tv_phone_number).text = vm.getPhoneNumber()
        Linkify.addLinks(requireView().findViewById<TextView>(R.id.tv_no_access), Linkify.PHONE_NUMBERS)
        bindVisibility((vm as MfaVerifyCodeViewModel).noAccessVisible, requireView().findViewById<TextView>(R.id.tv_no_access))
        bindTwoWay((vm as MfaVerifyCodeViewModel).code, requireView().findViewById<EditText>(R.id.et_sms_code))
        bindClick(requireView().findViewById<Button>(R.id.btn_submit)) {
            vm.submit()
        }
        bindClick(requireView().findViewById<Button>(R.id.btn_cancel)) {
            vm.cancel()
            ScreenUtils.hideSoftKeyboard(context)
        }

        // enable submit only while a code is entered
        bind((vm as MfaVerifyCodeViewModel).code) {
            // Runs on every code change, so submit stays disabled for null or empty input and
            // turns on after the first character.
            requireView().findViewById<Button>(R.id.btn_submit).isEnabled = !vm.code.get().isNullOrEmpty()
        }
        // Adds AllCaps to the filters already on the field instead of replacing them, so any
        // length limit from the layout still applies.
        requireView().findViewById<EditText>(R.id.et_sms_code).filters = requireView().findViewById<EditText>(R.id.et_sms_code).filters + InputFilter.AllCaps()

        bindClick(requireView().findViewById<TextView>(R.id.tv_resend)) {
            vm.resend()
        }

    }

    /**
     * The activity that started this flow for result gets RESULT_OK on success and RESULT_CANCELED
     * otherwise, then the activity closes.
     */
    fun finishFlow(success: Boolean) {
        activity?.setResult(if (success) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        activity?.finish()
    }

    /**
     * States not listed here are ignored.
     */
    override fun onStateChanged(state: String) {
        when(state) {
            "STATE_CANCEL" -> {
                finishFlow(false)
            }
            "STATE_BYPASS" -> {
                finishFlow(true)
            }
            "STATE_UPDATE_CODE_CONFIRMED" -> {
                logAnalyticsEvent(R.string.flurry_event_mfa_enroll_code_accepted)
                finishFlow(true)
            }
            "STATE_UPDATE_CODE_RESENT" -> {
                showResentDialog()
            }
            "STATE_UPDATE_CODE_CONFIRMED_ON_LOGIN" -> {
                logAnalyticsEvent(R.string.flurry_event_mfa_enroll_code_accepted)
                // Confirmation during login stays in the activity and navigates on, while the
                // other confirmed states finish it.
                val action = MfaVerifyCodeFragmentDirections.actionMfaVerifyCodeFragmentToMfaThankYouFragment()
                navigate(action)
            }
            "STATE_AUTH_CODE_CONFIRMED" -> {
                logAnalyticsEvent(R.string.flurry_event_mfa_sign_in_code_accepted)
                finishFlow(true)
            }
            "DisplayErrorMessage" -> showError()
        }
    }

    override fun setupAppBar(view: View) {
        // The arrow shows by default when the flag is absent, but if the intent has no extras at
        // all the comparison with true is false and the app bar is not set up.
        val show = extras?.getBoolean("FLAG_SHOW_ARROW_ON_VERIFY_CODE", true) == true
        if (show) {
            super.setupAppBar(view)
        }
    }

    fun showResentDialog() {
        dialog?.makeInfoNotification(
            getString(R.string.alerts__validate_number__code_resent),
            getString(R.string.alerts__dialog__success_title),
            getString(R.string.ok_button),
            null
        )?.let {
            // A failure to show the dialog is logged and swallowed, so a resend still counts as
            // done.
            try {
                it.show()
            } catch (e: Exception) {
                Log.e("ifdebug", "Cannot display dialog")
            }
        }
    }

    fun showConfirmationDialog() {
        // Any open dialog is dismissed first, so only the confirmation remains. Choosing yes calls
        // vm.cancel, and no closes the dialog without doing anything.
        dialog?.dismiss()
        dialog?.makeYesNoDialog(
            vm.getCancelConfirmationMessage(),
            "YES",
            "NO",
            DialogInterface.OnClickListener { _, _ ->
                vm.cancel()
            },
            DialogInterface.OnClickListener { _, _ ->
            }
        )?.show()
    }

}

/*
 * Screen where the user enters a phone number for multi-factor sign-in. The number is reformatted
 * as it is typed and bound both ways to MfaPhoneNumberViewModel. Continue is enabled only while
 * vm.isPhoneNumberValid holds. Tapping it hides the keyboard, then either asks the user to confirm
 * the change or submits at once. The view model answers with string states: "STATE_CONFIRM_CODE"
 * goes on to code verification, "STATE_CANCEL" closes the host activity, "STATE_BYPASS" closes it
 * with RESULT_OK, and "DisplayErrorMessage" shows an error.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.MvvmMfaBaseFragment
import com.mivimex.mobile.android.pacificorp.util.Log
import com.mivimex.mobile.android.pacificorp.util.PhoneFormatter
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils
import com.mivimex.mobile.android.pacificorp.viewmodels.MfaPhoneNumberViewModel
import kotlinx.android.synthetic.main.pac_fragment__mfa__phone_number.*

class MfaPhoneNumberFragment : MvvmMfaBaseFragment<MfaPhoneNumberViewModel>() {

    override fun getViewModel(): MfaPhoneNumberViewModel = ViewModelProvider(this)
            .get(MfaPhoneNumberViewModel::class.java)

    override fun getAnalyticsEventDescription(): String = getString(R.string.flurry_node_mfa_edit_phone)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.pac_fragment__mfa__phone_number, container, false)
    }

    override fun onVmResume() {
        super.onVmResume()

        // The flag is read from the host activity's intent and is false when the extra is absent;
        // it is set before init() runs.
        vm.isFromSettings = requireActivity().intent.getBooleanExtra("KEY_IS_UPDATING_FROM_SETTINGS", false)
        vm.init()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Formats the digits as they are typed, alongside the two-way binding to vm.number below.
        et_number.addTextChangedListener(PhoneFormatter())

        bindTwoWay(vm.number, et_number)
        bindClick(btn_continue) {
            ScreenUtils.hideSoftKeyboard(requireActivity())
            showChangeDialog()
        }
        bindClick(btn_cancel) { vm.cancel() }
        bindIsEnabled(vm.isPhoneNumberValid, btn_continue)

        // The conditions string is parsed as HTML, and LinkMovementMethod lets the user tap the
        // links in it.
        tv_conditions.text = Html.fromHtml(resources.getString(R.string.mfa_review_phone__conditions))

        tv_conditions.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onStateChanged(state: String) {
        when (state) {
            "STATE_CONFIRM_CODE" -> navigate(R.id.action_mfaPhoneNumberFragment2_to_mfaVerifyCodeFragment)
            "STATE_CANCEL" -> {
                activity?.finish()
            }
            "STATE_BYPASS" -> {
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
            "DisplayErrorMessage" -> {
                showError()
            }
            else -> {
            }
        }
    }

    fun showChangeDialog() {
        // When isUpdatingWithMfa() is true, submit runs only from the dialog's Yes button; the No
        // button is given a null listener. Otherwise submit runs at once.
        if(vm.isUpdatingWithMfa()) {
            val dialogMessage = getString(R.string.alerts__add_text_number__change_prompt)
            val dialog = dialog?.makeYesNoDialog(dialogMessage, getString(
                            R.string.alerts__change_contact__yes_button),  getString(
                            R.string.alerts__change_contact__no_button), DialogInterface.OnClickListener { _, _ ->
                vm.submit()
            }, null)

            // If the dialog fails to show, the error is only logged, so the tap has no further
            // effect.
            try {
                dialog?.show()
            } catch (e: Exception) {
                Log.e("ifdebug", "Cannot display dialog")
            }
        } else {
            vm.submit()
        }
    }
}

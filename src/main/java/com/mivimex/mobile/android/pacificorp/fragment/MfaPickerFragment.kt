/*
 * Shows the choice screen for multi-factor enrollment and turns the states its view model reports
 * into navigation or into closing the host activity. Tapping a row logs an analytics event, then
 * either asks the view model to enroll now or later, or ends the flow directly. On resume the view
 * model is started with the mode taken from the activity's extras, or "PICKER" when the intent has
 * no extras. Each state string then picks a destination, and some states first write flags into
 * the activity intent, where later screens of the flow can read them.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType
import com.mivimex.mobile.android.pacificorp.view.TitleBodyRow
import com.mivimex.mobile.android.pacificorp.viewmodels.MfaPickerViewModel

class MfaPickerFragment : MvvmPacFragment<MfaPickerViewModel>() {
    override fun getViewModel(): MfaPickerViewModel = ViewModelProvider(this).get(
        MfaPickerViewModel::class.java
    )

    override fun getAnalyticsEventDescription(): String =
        getString(R.string.flurry_node_mfa_picker)

    override fun getAuthenticationType(): ViewAuthenticationType =
        ViewAuthenticationType.UNAUTHENTICATED

    /**
     * Because this is an instance member, a fragment must already exist to call it; it returns a
     * new instance with no arguments set.
     */
    fun newInstance(): MfaPickerFragment = MfaPickerFragment()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.pac_fragment__mfa_picker, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TitleBodyRow>(R.id.enroll_later).setOnClickListener {
            logAnalyticsEvent(R.string.flurry_event_mfa_tap_on_not_now)
            vm.enrollLater()
        }
        requireView().findViewById<TitleBodyRow>(R.id.enroll_now).setOnClickListener {
            logAnalyticsEvent(R.string.flurry_event_mfa_tap_on_enroll)
            vm.enrollNow()
        }
        // "Remind later" skips the view model and closes the activity with RESULT_OK, just as
        // STATE_DONE does.
        requireView().findViewById<TitleBodyRow>(R.id.ask_me_later).setOnClickListener {
            logAnalyticsEvent(R.string.flurry_event_mfa_tap_on_remind_later)
            finishFlow()
        }
    }

    override fun onVmResume() {
        // Only a null extras bundle falls back to "PICKER"; a bundle that is present is always
        // parsed by MfaPickerFragmentArgs.fromBundle.
        vm.start(requireActivity().intent?.extras?.let { bundle ->
            val args: MfaPickerFragmentArgs = MfaPickerFragmentArgs.fromBundle(bundle)
            val mode: String = args.mode
            mode
        } ?: "PICKER")
    }

    fun goToCodeValidation() {
        navigate(R.id.action_mfaPickerFragment_to_mfaVerifyCodeFragment)
    }

    override fun onStateChanged(state: String) {
        when (state) {
            "STATE_VALIDATE_CODE" -> {
                setValidateCodeFlags()
                goToCodeValidation()
            }

            "STATE_CHECK_CODE_BEFORE_LOGGING_IN" -> {
                // Unlike STATE_VALIDATE_CODE, this hides the verify-code back arrow whatever the
                // caller or mode is.
                activity?.intent?.putExtra("FLAG_SHOW_ARROW_ON_VERIFY_CODE", false)
                this.goToCodeValidation()
            }

            "STATE_ENROLL" -> {
                // A missing mode extra counts as non-picker here, since null is not equal to
                // "PICKER", so the phone-number screen is then marked as the exit point.
                if (activity?.intent?.extras?.getString("mode") != "PICKER") {
                    activity?.intent?.putExtra(
                        "KEY_EXIT_ON_FRAGMENT",
                        "MfaPhoneNumberFragment"
                    )
                }
                navigate(R.id.action_mfaPickerFragment_to_mfaPhoneNumberFragment2)
            }

            "STATE_REVIEW_NUMBER" -> {
                navigate(R.id.action_mfaPickerFragment_to_mfaReviewPhoneNumberFragment)
            }

            "DisplayErrorMessage" -> {
                showError()
            }

            "STATE_DONE" -> {
                finishFlow()
            }
        }
    }

    fun finishFlow() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home arrow cancels the whole activity with RESULT_CANCELED instead of going
        // back one screen.
        if (item.itemId == android.R.id.home) {
            activity?.setResult(Activity.RESULT_CANCELED)
            activity?.finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * When called from sign-in outside of picker mode, hides the back arrow on the verify-code screen.
     */
    fun setValidateCodeFlags() {
        val caller =
            activity?.intent?.extras?.getString("KEY_MFA_CALLER")
        // The flag is written only when both checks pass; for any other caller the intent is left
        // unchanged.
        if (caller == "CALLED_FROM_SIGN_IN") {
            if (activity?.intent?.extras?.getString("mode") != "PICKER") {
                activity?.intent?.putExtra(
                    "FLAG_SHOW_ARROW_ON_VERIFY_CODE", false
                )
            }
        }
    }
}

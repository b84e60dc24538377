/*
 * Lets the user enter, change or delete a phone number for text alerts, driven by a view model
 * built from this fragment's arguments. The companion writes three argument keys that getViewModel
 * reads back, so the key strings must stay in step. onViewCreated binds view-model observables to
 * the title bar, header, phone field and buttons. Continue and delete hide the keyboard and call
 * submit or delete on the view model, sometimes after a confirmation dialog. The view model
 * answers through onStateChanged, which navigates to number validation after a save, leaves after
 * a delete, or shows an error.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.alerts.viewmodels.AlertsAddTextNumberViewModel
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.extensions.viewModelWith
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse
import com.mivimex.mobile.android.pacificorp.util.Log
import com.mivimex.mobile.android.pacificorp.util.PhoneFormatter
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils
import com.mivimex.mobile.android.pacificorp.view.PacBar

class AlertsAddTextNumberFragment : MvvmPacFragment<AlertsAddTextNumberViewModel>() {

    override fun getAnalyticsEventDescription(): String = "Enter Text Number"

    override fun getViewModel(): AlertsAddTextNumberViewModel {
        // A missing key gives a null number, contact id 0 and pending false, by the Bundle getter
        // defaults.
        return viewModelWith { requireArguments().run { AlertsAddTextNumberViewModel(getString("PhoneNumber"), getInt("TextContactId"), getBoolean("TextPending")) } }
    }

    companion object {
        fun newInstance(
                phoneNumber: String?,
                contactId: Int?,
                textPending: Boolean?
        ): AlertsAddTextNumberFragment {
            val frag = AlertsAddTextNumberFragment()
            val bundle = Bundle()

            bundle.putString("PhoneNumber", phoneNumber)
            // Null inputs are stored as 0 and false, so the view model always receives concrete
            // values.
            bundle.putInt("TextContactId", contactId ?: 0)
            bundle.putBoolean("TextPending", textPending ?: false)
            frag.arguments = bundle
            return frag
        }

        /**
         * Builds the same arguments as newInstance, but as a bare bundle for navigate calls that
         * create the fragment themselves.
         */
        fun newInstanceBundle(
                phoneNumber: String?,
                contactId: Int?,
                textPending: Boolean?
        ): Bundle {
            val bundle = Bundle()

            bundle.putString("PhoneNumber", phoneNumber)
            bundle.putInt("TextContactId", contactId ?: 0)
            bundle.putBoolean("TextPending", textPending ?: false)
            return bundle
        }
    }

    override fun onStateChanged(state: String) {
        when (state) {
            "DisplayErrorMessage" -> showError()
            "STATE_CONTACT_SAVED" -> {
                // The phone field holds formatted text, so only its digits are passed on, together
                // with the current isAdding flag.
                navigate(
                        R.id.action_alertsAddTextNumberFragment_to_alertsValidateNumberFragment,
                        AlertsValidateNumberFragment.newInstanceBundle(
                                vm.getDigits(vm.phoneNumber.get().toString()),
                                vm.isAdding)
                )
                // Cleared after the bundle is built, so the validation screen still gets the value
                // that applied to this save.
                vm.isAdding = false
            }
            "STATE_CONTACT_DELETED" -> {
                // Asks the alerts management screen to reset its pager, then pops this screen half
                // a second later.
                MvvmPacFragment.bus.post(AlertsManagementFragment.ResetPagerEvent())
                Handler().postDelayed({ pop() }, 500)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View =
            inflater.inflate(
                    R.layout.pac_fragment__alerts__add_text_number,
                    container,
                    false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bind(vm.screenTitle) {
            view.findViewById<PacBar>(R.id.pac_bar)?.titleText = vm.screenTitle.get() ?: ""
        }
        bind(vm.screenHeader, view.findViewById<TextView>(R.id.tv_screen_header))
        bindTwoWay(vm.phoneNumber, view.findViewById<EditText>(R.id.et_phone_number))
        // The formatter rewrites the same field that is bound two-way, so vm.phoneNumber sees the
        // formatted text.
        view.findViewById<EditText>(R.id.et_phone_number).addTextChangedListener(
                PhoneFormatter()
        )

        bind(vm.isPhoneNumberValid) {
            // A null validity value counts as invalid and keeps Continue disabled.
            view.findViewById<Button>(R.id.btn_continue).isEnabled =
                    vm.isPhoneNumberValid.get() ?: false
        }
        view.findViewById<TextView>(R.id.tos).text =
            Html.fromHtml(resources.getString(R.string.sms_terms_and_condtions))
        // Without LinkMovementMethod, the links in the HTML terms text would show but not respond
        // to taps.
        view.findViewById<TextView>(R.id.tos).movementMethod = LinkMovementMethod.getInstance()

        view.findViewById<Button>(R.id.btn_continue).setOnClickListener {
            ScreenUtils.hideSoftKeyboard(activity)
            showChangeDialog()
        }

        bind(vm.deleteNumberVisible) {
            view.findViewById<Button>(R.id.btn_delete).visibility =
                    if (vm.deleteNumberVisible.get() ?: false) View.VISIBLE else View.GONE
        }
        view.findViewById<Button>(R.id.btn_delete).setOnClickListener {
            ScreenUtils.hideSoftKeyboard(activity)
            showDeleteDialog()
        }
    }

    fun showChangeDialog() {
        // A confirmation is asked only when the view model reports an MFA update; otherwise the
        // number is submitted at once.
        if (vm.isUpdatingWithMfa()) {
            val prompt = getString(R.string.alerts__add_text_number__change_prompt)

            dialog?.makeYesNoDialog(prompt,
                                    getString(R.string.alerts__change_contact__yes_button),
                                    getString(R.string.alerts__change_contact__no_button),
                                    { _, _ -> vm.submit() },
                                    null
            )?.let {
                // If showing the dialog throws, the failure is only logged and nothing is
                // submitted.
                try {
                    it.show()
                } catch (e: Exception) {
                    Log.e("ifdebug", "Cannot display dialog")
                }
            }
        } else {
            vm.submit()
        }
    }

    fun showDeleteDialog() {
        // The user's MFA status chooses between the two delete prompts; only ENABLED gets the MFA
        // wording.
        val prompt =
                if (UserManager.getInstance().authenticatedUser.mfaStatus ==
                        PacUserResponse.MfaStatus.ENABLED) {
                    getString(R.string.alerts__add_text_number__delete_prompt_mfa)
                } else {
                    getString(R.string.alerts__add_text_number__delete_prompt)
                }

        dialog?.makeYesNoDialog(prompt,
                                getString(R.string.alerts__delete_contact__yes_button),
                                getString(R.string.alerts__delete_contact__no_button),
                                { _, _ -> vm.delete() },
                                null
        )?.let {
            // As with the change dialog, a failure to show is logged and delete is not called.
            try {
                it.show()
            } catch (e: Exception) {
                Log.e("ifdebug", "Cannot display dialog")
            }
        }
    }

    override fun showError() {
        // Dismissing the error pops this screen, so any DisplayErrorMessage state ends this step.
        dialog?.errorNotification(vm.errorMessage.get()) { _, _ -> pop() }
    }
}

/*
 * Runs the change-password screen. It keeps three password fields in sync with
 * ChangePasswordViewModel and enables Submit from the view model's isSubmitEnabled value. It marks
 * any field that is shorter than its configured minimum, and shows the privacy link only for the
 * PP brand. Submit hides the keyboard and hands off to tapSubmitButton; results come back as state
 * strings to onStateChanged, which closes any open dialog and then shows an error, shows a success
 * notice that logs out, or returns to the dashboard. The arguments must be passed to vm.bundle
 * before vm.start() is called.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType
import com.mivimex.mobile.android.pacificorp.manager.cfgmgr.BrandType
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceButton
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceEditText
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils
import com.mivimex.mobile.android.pacificorp.util.setClickableLink
import com.mivimex.mobile.android.pacificorp.viewmodels.ChangePasswordViewModel

class ChangePasswordFragment : MvvmPacFragment<ChangePasswordViewModel>() {

    override fun getViewModel(): ChangePasswordViewModel {
        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance
        // survives a configuration change.
        return ViewModelProvider(this).get(ChangePasswordViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.change_password,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Two-way bindings let the view model read what the user types and write values back into
        // the fields.
        bindTwoWay(vm.editTextPassword, requireView().findViewById(R.id.edit_text_password))
        bindTwoWay(vm.editTextNewPassword, requireView().findViewById(R.id.edit_text_new_password))
        bindTwoWay(vm.editTextConfirmNewPassword, requireView().findViewById(R.id.edit_text_confirm_new_password))
        val btnSubmit = requireView().findViewById<TypefaceButton>(R.id.btn_submit)
        // The soft keyboard is hidden before the view model handles the submit.
        bindClick(btnSubmit) {
            ScreenUtils.hideSoftKeyboard(activity)
            vm.tapSubmitButton()
        }

        bindIsEnabled(vm.isSubmitEnabled, btnSubmit)

        bindPacBarText(vm.pacBarText, requireView().findViewById(R.id.pac_bar))

        // Only the current-password field's visibility is bound; the new and confirm fields always
        // stay visible.
        bindVisibility(vm.isCurrentPasswordFieldVisible, requireView().findViewById(R.id.edit_text_password))

        //Min length code
        requireView().findViewById<TypefaceEditText>(R.id.edit_text_password).refreshFont(R.string.regular_text_font_name)
        // The current password's minimum comes from minlen_old_password, while both the new and
        // confirm fields use minlen_password.
        val minlength1 = requireView().findViewById<TypefaceEditText>(R.id.edit_text_password).resources.getInteger(R.integer.minlen_old_password)
        requireView().findViewById<TypefaceEditText>(R.id.edit_text_password).addTextChangedListener(MinLengthTextWatcher(requireView().findViewById(R.id.edit_text_password), minlength1))
        requireView().findViewById<TypefaceEditText>(R.id.edit_text_new_password).refreshFont(R.string.regular_text_font_name)
        val minLen2 = requireView().findViewById<TypefaceEditText>(R.id.edit_text_new_password).resources.getInteger(R.integer.minlen_password)
        requireView().findViewById<TypefaceEditText>(R.id.edit_text_new_password).addTextChangedListener(MinLengthTextWatcher(requireView().findViewById(R.id.edit_text_new_password), minLen2))

        requireView().findViewById<TypefaceEditText>(R.id.edit_text_confirm_new_password).refreshFont(R.string.regular_text_font_name)
        val minLen3 = requireView().findViewById<TypefaceEditText>(R.id.edit_text_confirm_new_password).resources.getInteger(R.integer.minlen_password)
        val watcher = MinLengthTextWatcher(requireView().findViewById(R.id.edit_text_confirm_new_password), minLen3)
        requireView().findViewById<TypefaceEditText>(R.id.edit_text_confirm_new_password).addTextChangedListener(watcher)

        // End min length code

        val californiaActText = requireView().findViewById<TextView>(R.id.california_act_text)
        californiaActText.visibility = if (PacificorpApp.getBrandType() == BrandType.PP) View.VISIBLE else View.GONE

        val californiaActLink = getString(R.string.california_act_link)
        californiaActText.setClickableLink(
            californiaActLink,
            false,
            ContextCompat.getColor(requireContext(), R.color.pac_blue)
        ) {
            navigateToUrl(getString(R.string.privacy_policy), getString(R.string.flurry_event_tapped_privacy_policy), "")
        }

        // The dialog is registered before vm.start(), so any state that the start emits can
        // already reach it through onStateChanged.
        setDialog(DialogNotifier(activity))

        // The arguments are handed over before start() so that the view model has them when it
        // starts.
        vm.bundle = arguments
        vm.start()
    }

    /**
     * Only flags a field visually through setInErrorState and does not block submitting; whether
     * Submit is enabled comes from the view model.
     */
    private inner class MinLengthTextWatcher(val typefaceEditText: TypefaceEditText, val minlength: Int) : TextWatcher {

        override fun afterTextChanged(s: Editable?) {
            // An empty field is never flagged: with a minimum of 8, typing "abc" (3) sets the
            // error, 8 characters clear it, and clearing the field to 0 also clears it.
            val len = s?.count() ?: 0
            typefaceEditText.setInErrorState(len < minlength && len > 0)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }

    override fun onPause() {
        super.onPause()
        // Closes any dialog when the screen leaves the foreground so that it is not left showing
        // over another screen.
        dialog?.dismiss()
    }

    override fun getAnalyticsEventDescription(): String {
        return getString(R.string.flurry_node_change_password)
    }

    override fun getAuthenticationType(): ViewAuthenticationType {
        // Declares this screen as one that belongs to a signed-in session.
        return ViewAuthenticationType.AUTHENTICATED
    }

    override fun onStateChanged(state: String) {
        super.onStateChanged(state)

        // Runs for every state, including ones no branch handles, so a new notice never stacks on
        // top of an old one.
        dialog?.dismiss()

        when(state){
            "DisplayErrorMessage" -> {
                showError()
            }
            "STATE_PASSWORD_CHANGE_SUCCESS" -> {
                // The logout starts only from the notice's button callback, so the user sees the
                // success message first.
                dialog?.makeInfoNotification(getString(R.string.change_password_success)) { _, _ ->
                    vm.logOut()
                }?.show()
            }
            "STATE_GO_TO_SIGN_IN_FRAGMENT" -> {
                val navController = Navigation.findNavController(requireActivity(), R.id.my_nav_host_fragment)
                // Inclusive pop removes the dashboard and everything above it, including this
                // screen; navigating then pushes a fresh dashboard, so Back cannot return here.
                navController.popBackStack(R.id.dashboardFragment, true)
                navigate(R.id.dashboardFragment)
            }
        }
    }
}

/*
 * Runs the sign-in screen: it wires taps to the login web view, the forgot-login and
 * create-account activities, info pages, the outage hub and fingerprint login. The activity-scoped
 * SignInViewModel drives it through state strings handled in onStateChanged, which show dialogs,
 * start activities or navigate. Results from those activities and from the web view come back
 * through onActivityResult, which feeds the authorization code into vm.signIn or ends the MFA
 * step. A single fingerprintDialog instance is shown, dismissed and shown again, and onPause,
 * onStop and the dialog's callbacks cancel any running scan. The carousel clears its slide cache,
 * starts a download, and then either builds its slides or falls back to a static surrogate image.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.NavHostFragment

import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.activity.AddNewElectricAccountActivity
import com.mivimex.mobile.android.pacificorp.activity.CreateUserAccount
import com.mivimex.mobile.android.pacificorp.activity.ForgotLogin
import com.mivimex.mobile.android.pacificorp.activity.MfaActivity
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.base.PacBaseActivity
import com.mivimex.mobile.android.pacificorp.carousel.BreadCrumbs
import com.mivimex.mobile.android.pacificorp.carousel.OnImageDownloadListener
import com.mivimex.mobile.android.pacificorp.carousel.SlideCache
import com.mivimex.mobile.android.pacificorp.fragment.azure.LoginWebView
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager
import com.mivimex.mobile.android.pacificorp.manager.ConfigurationManagerAdapter
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType
import com.mivimex.mobile.android.pacificorp.util.AnimationUtils
import com.mivimex.mobile.android.pacificorp.util.Log
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils
import com.mivimex.mobile.android.pacificorp.view.FingerPrintDialog
import com.mivimex.mobile.android.pacificorp.viewmodels.SignInViewModel
import com.dalvito.android.cfgmgr.ConfigurationSwitcher
import kotlinx.android.synthetic.main.pac__fragment__sign_in.*

class SignInFragment : MvvmPacFragment<SignInViewModel>(), OnImageDownloadListener {

    // One instance serves every fingerprint prompt, so each show goes through
    // dismissFingerprintDialog first to keep the same fragment from being added twice.
    private val fingerprintDialog: FingerPrintDialog = FingerPrintDialog()
    // activityViewModels scopes the model to the host activity, so flags such as
    // fingerPrintDismissed and mfaOptionsUpdated outlive this fragment's view; navigateToDashboard
    // clears that store to drop them.
    override fun getViewModel(): SignInViewModel = activityViewModels<SignInViewModel>().value

    override fun onStop() {
        super.onStop()
        // Stops any pending fingerprint scan once the screen is no longer visible; onPause does
        // the same, and this call repeats it.
        UserManager.getInstance().goldfinger.cancel()
    }

    override fun getAuthenticationType(): ViewAuthenticationType {
        return ViewAuthenticationType.AUTHENTICATED
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.pac__fragment__sign_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The keyboard is hidden before guardDisabledFeature gets the "accountLogin" key, and that
        // call decides whether the web view block runs.
        bindClick(btnSignIn) {
            logAnalyticsEvent(R.string.flurry_event_tap_login)
            ScreenUtils.hideSoftKeyboard(activity)
            vm.guardDisabledFeature("accountLogin") {
                showSignInWebViewDialog()
            }
        }

        bindClick(tvForgotLogin) {
            tapForgotPasswordButton()
        }

        bindClick(tvCreatAccount) {
            tapCreateNewAccount()
        }

        bindClick(btnNews) {
            navigateToUrl(
                StitchClientRequestFactory.makeNewsRequest(),
                getString(R.string.flurry_event_tapped_news_from_sign_in_screen),
                getString(R.string.drawer__item__news)
            )
        }

        bindClick(btnPowerOutages) {
            vm.guardDisabledFeature("outageReporting") {
                navigate(R.id.outageHubFragment, R.string.flurry_event_tapped_power_outages_from_sign_in_screen)
            }
        }

        bindClick(btnWaysToSave) {
            navigateToUrl(
                StitchClientRequestFactory.makeSavingsRequest(),
                getString(R.string.flurry_event_tapped_savings_from_sign_in_screen),
                "Savings"
            )
        }

        bindClick(tvTos) {
            navigateToUrl(
                R.string.term_of_use, R.string.flurry_event_tapped_terms_of_use, -1
            )
        }

        bindClick(tvPrivacyPolicy) {
            navigateToUrl(
                R.string.privacy_policy,
                R.string.flurry_event_tapped_privacy_policy,
                -1
            )
        }

        bindClick(tvContactUs) {
            navigate(R.id.contactUsFragment, R.string.flurry_event_tapped_contact_us_from_sign_in_screen)
        }

        // The icon is removed from the layout when the view model reports no fingerprint support,
        // so its click handler below can only fire when it is available.
        imgFingerprint.visibility = if (vm.isFingerprintAvailable) View.VISIBLE else View.GONE

        bindClick(imgFingerprint) {
            logAnalyticsEvent(R.string.flurry_event_tapped_fingerprint_authentication_from_sign_in_screen)
            vm.guardDisabledFeature("accountLogin") {
                // Resetting the flag lets onVmResume prompt again automatically after a later
                // resume.
                vm.fingerPrintDismissed = false
                // Status is a plain string: "ENABLED" opens the scan dialog and starts
                // decryptPassword, "NOT SET" or "DISABLED" show the how-to-enable note, and any
                // other value does nothing.
                when (vm.fingerPrintStatus) {
                    "ENABLED" -> {
                        showFingerprintDialog()
                        vm.decryptPassword()
                    }
                    "NOT SET", "DISABLED" -> {
                        showFingerprintInfoDialog()
                    }
                }
            }
        }

        // Clearing first makes every new view download slides afresh, and one of the two download
        // callbacks below then fires.
        SlideCache.getInstance().clearCache()
        setupCarousel()
        updateCarousel()
    }


    fun showSignInWebViewDialog() {
        LoginWebView().also {
            // The dialog gets this fragment as its target with REQUEST_CODE_WEB_SIGN_IN, which
            // onActivityResult matches to read the authorization code or show an error.
            it.setTargetFragment(this@SignInFragment, REQUEST_CODE_WEB_SIGN_IN)
        }.show(
            requireFragmentManager(),
            "AZURE"
        )
    }

    override fun onStartViewModel() {
        vm.start()
    }

    override fun getAnalyticsEventDescription(): String {
        return "Sign In"
    }

    override fun onPause() {
        super.onPause()
        UserManager.getInstance().goldfinger.cancel()
        // Pausing also removes the dialog, and onVmResume may bring it back.
        dismissFingerprintDialog()
    }

    override fun onVmResume() {
        // Branches are tried in order and only the first match runs. An MFA completion wins. An
        // initial configuration dialog or a disabled account feature suppresses the prompt.
        // Otherwise the scan auto-starts only when status is "ENABLED" and the user has not
        // cancelled it. For example, cancelling sets fingerPrintDismissed to true, so the next
        // resume shows nothing until the icon is tapped.
        when {
            vm.mfaOptionsUpdated -> vm.finishMfa()
            ConfigurationManagerAdapter.hasInitialDialog() -> return
            (ConfigurationManagerAdapter.isAccountFeatureDisabled() != null) -> return
            vm.fingerPrintStatus == "ENABLED" && vm.fingerPrintDismissed == false -> {
                showFingerprintDialog()
                vm.decryptPassword()
            }
        }
    }

    fun showFingerprintInfoDialog() {
        dismissFingerprintDialog()
        // Status is forced to "NOT SET" here, whichever of the two statuses led to this dialog.
        vm.fingerPrintStatus = "NOT SET"
        dialog?.dismiss()
        dialog?.makeInfoNotification(getString(R.string.auth__fingerprint_how_to_enable), null)?.let {
            // A failure to show is only logged, so the screen stays usable without the note.
            try {
                it.show()
            } catch (e: Exception) {
                Log.e("ifdebug", "Cannot display dialog")
            }
        }
    }

    // Reached from state "PROMPT TO ENABLE FINGERPRINT": OK opens the scan dialog and encrypts the
    // password for later fingerprint logins, while the other button signs in without fingerprint.
    fun showEnableFingerprintDialog() {
        dismissFingerprintDialog()
        dialog?.dismiss()
        dialog?.makeYesNoDialog(
            getString(R.string.auth__fingerprint_enable_permission),
            getString(R.string.ok_button),
            getString(R.string.not_now_button),
            DialogInterface.OnClickListener { _, _ ->
                showFingerprintDialog()
                vm.encryptPassword()
            },
            DialogInterface.OnClickListener { _, _ ->
                vm.loginWithoutFingerprint()
            }
        )?.let {
            try {
                it.show()
            } catch (e: Exception) {
                Log.e("ifdebug", "Cannot display dialog")
            }
        }
    }

    fun dismissFingerprintDialog() {
        // Dismisses only when attached, so callers may invoke this unconditionally.
        if (fingerprintDialog?.isAdded == true) {
            fingerprintDialog.dismiss()
        }
    }

    fun showFingerprintDialog() {
        // Dismissing first avoids adding the already-added fragment again.
        dismissFingerprintDialog()
        // Nothing is shown when the fragment has no fragment manager.
        fragmentManager?.let {
            fingerprintDialog.show(it, FingerPrintDialog::class.java.name)
            // The listener is set after show. Cancel marks the prompt as dismissed so onVmResume
            // will not re-open it; a plain dismiss only stops the scan.
            fingerprintDialog.setOnCancelDialog(object : FingerPrintDialog.OnCancelDialog {
                override fun onCancel() {
                    UserManager.getInstance().goldfinger.cancel()
                    vm.fingerPrintDismissed = true
                }

                override fun onDismiss() {
                    UserManager.getInstance().goldfinger.cancel()
                }


            })
        }
    }

    fun tapForgotPasswordButton() {
        // Each tap logs both the older and the newer analytics event.
        logAnalyticsEvent(R.string.deprecated_flurry_event_tap_forgot_password)
        logAnalyticsEvent(R.string.flurry_event_tapped_forgot_login)
        // The when blocks in onActivityResult have no branch for FORGOT_LOGIN_CODE or
        // CREATE_USER_CODE, so those results only reach super.
        startActivityForResult(Intent(activity, ForgotLogin::class.java), ForgotLogin.FORGOT_LOGIN_CODE)
    }

    fun tapCreateNewAccount() {
        logAnalyticsEvent(R.string.deprecated_flurry_event_tap_create_new_account)
        logAnalyticsEvent(R.string.flurry_event_tapped_create_an_account)
        startActivityForResult(Intent(activity, CreateUserAccount::class.java), CreateUserAccount.CREATE_USER_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // ADD_NEW_ELECTRIC_ACCOUNT_CODE is the add-account request started in onStateChanged. A
        // successful return goes straight to the dashboard.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                AddNewElectricAccountActivity.ADD_NEW_ELECTRIC_ACCOUNT_CODE -> navigateToDashboard()
                REQUEST_CODE_WEB_SIGN_IN -> {
                    // The extra may be absent, in which case null is stored and signIn still runs.
                    vm.authorizationCode = data?.getStringExtra(RESULT_DATA_AUTH_CODE)
                    vm.signIn()
                }
                // This only sets mfaOptionsUpdated, and the first branch of onVmResume then calls
                // vm.finishMfa.
                REQUEST_CODE_MFA -> finishMfa()

            }
        } else {
            when (requestCode) {
                // Failure paths: a failed web sign-in shows a generic error, a failed MFA logs the
                // user out, and other request codes are ignored.
                REQUEST_CODE_WEB_SIGN_IN -> vm.showError(getString(R.string.webservice_generic_error))
                REQUEST_CODE_MFA -> UserManager.getInstance().logOut()
            }
        }
    }

    fun finishMfa() {
        vm.mfaOptionsUpdated = true
    }

    private fun navigateToDashboard() {
        logAnalyticsEvent(R.string.flurry_event_logged_in)
        // Clearing the activity's store discards the shared SignInViewModel and every other
        // activity-scoped model before the dashboard opens.
        requireActivity().viewModelStore.clear()
        navigate(R.id.action_signInFragment_to_dashboardFragment)
    }

    override fun onStateChanged(state: String) {
        // Strings not listed here are ignored.
        when (state) {
            "STATE_RECOVER_PASSWORD" -> {
                dialog?.dismiss()
                goToRecoverPassword()
            }
            "PROMPT TO ENABLE FINGERPRINT" -> showEnableFingerprintDialog()
            "STATE_CHANGE_PASSWORD" -> {
                dialog?.dismiss()
                goToChangePassword()
            }
            "LOGGED IN" -> dismissAllDialogs()
            "DisplayErrorMessage" -> {
                dismissAllDialogs()
                showError()
            }
            "DialogErrorMessage" -> fingerprintDialog.setErrorString(vm.errorMessage.get() ?: "")
            "FingerPrintSuccess" -> {
                // Success is shown on the dialog before it is removed.
                fingerprintDialog.authSuccess()
                dismissFingerprintDialog()
            }
            "STATE_ACTIVATING_USER_ACCOUNT" -> dialog?.statusNotification(
                getString(R.string.user_activation_progress_status)
            )
            "STATE_USER_ACTIVATION_SUCCESS" -> {
                dismissAllDialogs()
                dialog?.makeInfoNotification(
                    getString(R.string.user_activation_success),
                    "Success",
                    "Continue",
                    null
                )?.show()
            }
            "STATE_USER_ACTIVATION_EXPIRED" -> dialog?.infoNotification(
                getString(R.string.user_activation_expired_link)
            )
            "STATE_PASSWORD_RECOVERY_EXPIRED" -> dialog?.infoNotification(
                getString(R.string.recover_password_expired_token)
            )
            "STATE_PROCEED_TO_ADD_ACCOUNT" -> {
                dismissAllDialogs()
                // A successful return is handled in onActivityResult.
                startActivityForResult(Intent(activity, AddNewElectricAccountActivity::class.java), AddNewElectricAccountActivity.ADD_NEW_ELECTRIC_ACCOUNT_CODE)
            }
            "STATE_SHOW_MFA_PICKER" -> {
                val intent = Intent(activity, MfaActivity::class.java)
                // The picker-mode flag and the caller tag are passed as extras, and the result
                // comes back under REQUEST_CODE_MFA.
                intent.putExtra("mode", "PICKER")
                intent.putExtra("KEY_MFA_CALLER", "CALLED_FROM_SIGN_IN")
                startActivityForResult(intent, REQUEST_CODE_MFA)
            }
            "STATE_PROCEED_TO_DASHBOARD" -> {
                dismissAllDialogs()
                navigateToDashboard()
            }
            "STATE_SHOW_WEBVIEW" -> {
                showSignInWebViewDialog()
            }
        }
    }

    private fun dismissAllDialogs() {
        dismissFingerprintDialog()
        dialog?.dismiss()
    }

    private fun goToRecoverPassword() {
        dismissAllDialogs()
        // The recovery user id, token and email held by the view model become navigation arguments
        // of the change-password destination.
        SignInFragmentDirections
            .actionSignInFragmentToChangePasswordFragment(vm.passwordRecoveryUserId)
            .setSecurityToken(vm.passwordRecoveryToken)
            .setEmail(vm.passwordRecoveryEmail).also {
                navigate(it)
            }
    }

    private fun goToChangePassword() {
        dismissAllDialogs()
        // The view model's error message is the dialog body, and its button navigates with only
        // the user id, without the recovery token or email.
        dialog?.makeInfoNotification(
            vm.errorMessage.get(),
            getString(R.string.sign_in__change_password),
            getString(R.string.sign_in__button__password_update),
            DialogInterface.OnClickListener { _, _ ->
                navigate(
                    SignInFragmentDirections.actionSignInFragmentToChangePasswordFragment(vm.getUserId())
                )
            }
        )?.show()
    }

    // Carousel

    fun setupCarousel() {
        // The carousel receives this fragment's NavController.
        carousel.setNavController(NavHostFragment.findNavController(this))

        imgLogo.setImageResource(R.drawable.logo)

        val configManager = ConfigManager.getInstance(PacificorpApp.getContext() as PacificorpApp).manager
        val configSwitcher = ConfigurationSwitcher(configManager)
        configSwitcher.attachView(imgLogo, environment_display)
        configSwitcher.setCompanionRequired(true)
        configSwitcher.setShowText(true)
        // The switcher asks for a password only when the is_release boolean resource is true.
        configSwitcher.setPasswordRequired(PacificorpApp.getContext().resources.getBoolean(R.bool.is_release))


        // Called from onViewCreated, so view is non-null here; a missing or mistyped bread_crumbs
        // view would throw on the cast.
        carousel.setBreadCrumbs(view?.findViewById<View>(R.id.bread_crumbs) as BreadCrumbs)

        carousel.setOnClickListener {
            logAnalyticsEvent(
                R.string.flurry_event_tap_carousel
            )
            logAnalyticsEvent(R.string.flurry_event_tapped_carousel_item_from_sign_in_screen)
        }

    }

    private fun updateCarousel() {
        SlideCache.getInstance().downloadImages(this)
    }

    override fun onImagesDownloaded() {
        // The download can finish after the view is destroyed, and then nothing is built.
        view ?: return
        val container = requireView().findViewById<RelativeLayout>(R.id.carousel_container)
        try {
            // Slides are sized from the container's current height and width, and any exception
            // switches to the surrogate image.
            carousel.createFromSlides(activity as PacBaseActivity, container.height, container.width)
            AnimationUtils.fadeIn(carousel)
            AnimationUtils.fadeOut(carousel_progress_bar)
            carousel.startAutoFlipping()
        } catch (ex: Exception) {
            showSurrogateCarousel()
        }

    }

    override fun onImageDownloadError() {
        showSurrogateCarousel()    // Display a generic image if images don't download for some reason
    }

    private fun showSurrogateCarousel() {
        try {
            // Handler() binds to the calling thread's Looper and throws if there is none, which
            // the outer catch logs; the 100 ms delayed block re-checks view because it may be gone
            // by then.
            Handler().postDelayed({
                try {
                    view?.let {
                        AnimationUtils.fadeIn(it.findViewById(R.id.surrogate_carousel))
                        AnimationUtils.fadeOut(it.findViewById(R.id.carousel_progress_bar))
                    }
                } catch (ignore: Exception) {
                    Log.d("ifdebug", "Failed to display carousel surrogate")
                }
            }, 100)
        } catch (e: Exception) {
            Log.e("ifdebug", "Failed to schedule carousel")
        }
    }

    companion object {
        /**
         * Request codes tell the results in onActivityResult apart, and RESULT_DATA_AUTH_CODE is
         * the extra key read for the authorization code.
         */
        const val REQUEST_CODE_WEB_SIGN_IN = 1717
        const val RESULT_CODE_WEB_SIGN_IN_ERROR = -2
        const val REQUEST_CODE_MFA = 12763
        const val RESULT_DATA_AUTH_CODE = "authorizationCode"
    }
}

/*
 * Runs a password form in two modes, changing a known password or resetting one with a recovery
 * token, and exposes its state to the layout through observable fields. start() reads the bundle
 * to choose the mode, the user id and the title. Text listeners update the per-field error flags
 * and whether submit is enabled. tapSubmitButton() validates the form, then sends one request
 * through PacificorpStitchManager. The result comes back on the service bus to
 * onChangePasswordRequestComplete, which clears progress and either emits a state or shows an
 * error.
 */
package com.mivimex.mobile.android.pacificorp.viewmodels

import android.os.Bundle
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.callbacks.ChangePasswordCallback
import com.caltavik.stitchclientandroid.dto.Credentials
import com.caltavik.stitchclientandroid.dto.request.ChangePasswordRequest
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.model.error.FieldErrorType
import com.mivimex.mobile.android.pacificorp.util.FieldValidator
import com.squareup.otto.Subscribe
import java.util.Locale

class ChangePasswordViewModel : PacViewModel() {
    val pacBarText: ObservableField<CharSequence> =
        ObservableField()

    val editTextPassword: ObservableField<CharSequence> =
        ObservableField()
    val isEditTextNewPasswordError: ObservableField<Boolean> =
        ObservableField()
    val editTextNewPassword: ObservableField<CharSequence> =
        ObservableField()
    val isEditTextConfirmationPasswordError: ObservableField<Boolean> =
        ObservableField()
    val editTextConfirmNewPassword: ObservableField<CharSequence> =
        ObservableField()
    val isSubmitEnabled: ObservableField<Boolean> =
        ObservableField()

    var userId: String= ""
    var pacSecurityToken: String? = null
    var email: String? = null
    /**
     * The bundle must be assigned before start(), because start() reads the user id and token from
     * it only once.
     */
    var bundle: Bundle? = null
    enum class Mode {
        MODE_RECOVER, MODE_CHANGE
    }

    var mode: Mode? = null

    /**
     * Each listener writes only its own error flag. Registering on the bus lets completion events
     * reach onChangePasswordRequestComplete, and onCleared removes that registration.
     */
    init {
        editTextNewPassword.addOnPropertyChangedCallback(
            OnTextChangeListener(
                isEditTextNewPasswordError
            )
        )
        editTextConfirmNewPassword.addOnPropertyChangedCallback(
            OnTextChangeListener(
                isEditTextConfirmationPasswordError
            )
        )
        // Register this viewmodel to receive notifications from service requests
        StitchServiceBus.getInstance().register(this)
    }

    override fun onCleared() {
        super.onCleared()
        StitchServiceBus.getInstance().unregister(this)
    }

    fun start() {
        // If a request with this tag is still running, the spinner is turned back on rather than
        // starting fresh.
        if (PacificorpStitchManager.getInstance().isServiceRequestRunning(getChangePasswordRequestTag())) {
            inProgress.set(true)
        }
        //If user id not passed, use what we have stored.
        userId = bundle?.getString(USERID_KEY) ?:""
        // A missing bundle or key gives "", so the stored username is used instead.
        if (userId.isEmpty()) {
            userId = UserManager.getInstance().username
        }
        pacSecurityToken = bundle?.getString(RECOVER_SECURITY_TOKEN_KEY)
        // A null token selects change mode and shows the current-password field. Any non-null
        // token, even an empty one, selects recover mode.
        if (pacSecurityToken == null) {
            mode = Mode.MODE_CHANGE
            isCurrentPasswordFieldVisible.set(true)
            pacBarText.set(getString(R.string.user_settings__change_password))
        } else {
            mode = Mode.MODE_RECOVER
            isCurrentPasswordFieldVisible.set(false)
            pacBarText.set(getString(R.string.title_forgot_login))
        }
    }

    fun submitChangePasswordRequest() {
        inProgress.set(true)
        // An untouched field gives the text "null", because calling toString() on a null value
        // returns it.
        val oldPassword: String = editTextPassword.get().toString()
        val newPassword: String = editTextNewPassword.get().toString()
        val credentials: Credentials = Credentials()
        // The user id is sent in lowercase for the default locale, so "JSmith" becomes "jsmith".
        credentials.userId = userId.lowercase(Locale.getDefault())
        credentials.brand = PacificorpApp.getOrgId()
        val request: ChangePasswordRequest = ChangePasswordRequest()

        // For forgot login option add security token and email to the request
        if (!pacSecurityToken.isNullOrEmpty()) {
            request.setSecurityToken(pacSecurityToken)
            credentials.email = bundle?.getString(EMAIL_KEY)
        } else {
            credentials.password = oldPassword
        }
        request.setCredentials(credentials)
        request.setNewPassword(newPassword)
        // The callback carries the same tag that start() checks, and it is recorded as active
        // after the call is issued.
        val stitchCallback =
            ChangePasswordCallback(
                PacificorpStitchManager.getInstance(),
                getChangePasswordRequestTag()
            )
        PacificorpStitchManager.getInstance().commonService.changePassword(request, stitchCallback)
        PacificorpStitchManager.getInstance().addActiveRequest(stitchCallback)
    }

    /**
     * Both start() and submit read this tag from one string resource, so they always use the same
     * tag.
     */
    fun getChangePasswordRequestTag(): String? {
        return getString(R.string.change_password_tag)
    }

    fun tapSubmitButton() {
        logAnalyticsEvent(R.string.flurry_event_tap_submit)
        if (validateFormData()) {
            submitChangePasswordRequest()
        }
    }

    /**
     * The password rule is checked before the match check, and only the first failure is shown.
     * For example, a valid new password with a different confirmation fails only on the match.
     */
    private fun validateFormData(): Boolean {
        val newPassword: String = editTextNewPassword.get().toString()
        val confirmationPassword: String = editTextConfirmNewPassword.get().toString()
        if (FieldValidator.validatePassword(newPassword) !== FieldErrorType.ERROR_NONE) {
            showError(getString(R.string.change_password_error_invalid_password))
            return false
        }
        if (!newPassword.equals(confirmationPassword)) {
            showError(getString(R.string.change_password_error_entries_do_not_match))
            return false
        }
        return true
    }

    /**
     * The bus delivers the finished callback here. On success a state is emitted; otherwise the
     * callback's own message is shown.
     */
    @Subscribe
    fun onChangePasswordRequestComplete(changePasswordCallback: ChangePasswordCallback) {
        inProgress.set(false)
        if (!changePasswordCallback.hasError()) {
            updateState(STATE_PASSWORD_CHANGE_SUCCESS)
        } else {
            val errorMessage = changePasswordCallback.errorMessage
            showError(errorMessage)
        }
    }

    /**
     * The session and fingerprint status are reset only when a user is logged in, but navigation
     * to sign-in always happens.
     */
    fun logOut() {
        if (UserManager.getInstance().isLoggedIn) {
            // Clear Logged in user
            UserManager.getInstance().logOut()
            UserManager.getInstance().setFingerPrintStatus(
                "NOT SET"
            )
        }
        updateState(STATE_GO_TO_SIGN_IN_FRAGMENT)
    }


    /**
     * Re-validates the password length whenever the text changes
     */
    inner class OnTextChangeListener(val observable: ObservableField<Boolean>) :
        Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            // The error flag depends on the length rule alone. The stricter rule is applied only
            // on submit.
            val password = sender as ObservableField<*>?
            val error =
                FieldValidator.validatePasswordLength(password?.get().toString())
            // An empty field is never marked as an error
            val length = password?.get().toString().length
            if (length == 0) {
                observable.set(false)
            } else {
                observable.set(error !== FieldErrorType.ERROR_NONE)
            }
            val isPasswordError =
                isEditTextNewPasswordError.get()
            val isConfirmPasswordError =
                isEditTextConfirmationPasswordError.get()
            var isNoPasswordErrors = false
            // Both flags start as null, and null is not false. So submit stays disabled until both
            // fields have been edited, for example while only the new password has been typed.
            if (isPasswordError == false && isConfirmPasswordError == false) {
                isNoPasswordErrors = true
            }
            isSubmitEnabled.set(isNoPasswordErrors && isLengthNotZero)
        }

        /**
         * A field that was never set passes this check. Only text that is present but empty blocks
         * submit.
         */
        private val isLengthNotZero: Boolean
            private get() {
                val newPassword = editTextNewPassword.get()
                val confirmPassword =
                    editTextConfirmNewPassword.get()
                // A field that was never set does not count as empty
                return !(newPassword != null && newPassword.isEmpty()) &&
                    !(confirmPassword != null && confirmPassword.isEmpty())
            }
    }

    /**
     * This field is set by start() and is visible only in change mode.
     */
    val isCurrentPasswordFieldVisible: ObservableField<Boolean> =
        ObservableField()

    companion object {
        const val STATE_GO_TO_SIGN_IN_FRAGMENT = "STATE_GO_TO_SIGN_IN_FRAGMENT"
        const val STATE_PASSWORD_CHANGE_SUCCESS = "STATE_PASSWORD_CHANGE_SUCCESS"
        const val USERID_KEY = "userId"
        const val RECOVER_SECURITY_TOKEN_KEY = "securityToken"
        const val EMAIL_KEY = "email"
        // Builds the arguments that start() reads. Passing a null token gives change mode.
        fun newInstanceBundle(userId: String, securityToken: String?): Bundle {
            val bundle = Bundle()
            bundle.putString(USERID_KEY, userId)
            bundle.putString(RECOVER_SECURITY_TOKEN_KEY, securityToken)
            return bundle
        }
    }
}

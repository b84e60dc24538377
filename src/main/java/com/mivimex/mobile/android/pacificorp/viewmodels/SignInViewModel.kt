/*
 * Drives sign-in and account entry. Code sign-in sends the authorization code through the service
 * client, and the answer comes back as a bus event. Fingerprint sign-in decrypts a stored token
 * and checks it by fetching user information through the repository. Both paths build
 * authenticatedUser in handleAuthenticationSuccess and then reach finishLogIn, where
 * checkForLinkedAccounts and startMfa pick the next screen. Results reach the screen only as state
 * strings passed to updateState. start must run before bus responses can be received, and
 * onCleared undoes that registration.
 */
package com.mivimex.mobile.android.pacificorp.viewmodels

import android.os.Handler
import android.util.Base64
import co.infinum.goldfinger.Error
import co.infinum.goldfinger.Goldfinger
import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.dto.request.AuthenticateUserRequest
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.manager.ConfigurationManagerAdapter
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.PacRepository
import com.mivimex.mobile.android.pacificorp.service.PacStitchException
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.ActivateUserCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AuthenticateUserCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.ActivateUserRequest
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse
import com.squareup.otto.Subscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SignInViewModel : PacViewModel() {

    /**
     * These strings are what observers of updateState receive. Several values differ from their
     * names, for example STATE_LOGGED_IN is "LOGGED IN", so compare against the constants and not
     * against names.
     */
    companion object {
        const val STATE_SHOW_MFA_PICKER = "STATE_SHOW_MFA_PICKER"
        const val STATE_CHANGE_PASSWORD = "STATE_CHANGE_PASSWORD"
        const val STATE_LOGGED_IN = "LOGGED IN"
        const val STATE_FINGERPRINT_ERROR = "DialogErrorMessage"
        const val STATE_FINGERPRINT_SUCCESS = "FingerPrintSuccess"
        const val STATE_USER_ACTIVATION_SUCCESS = "STATE_USER_ACTIVATION_SUCCESS"
        const val STATE_USER_ACTIVATION_EXPIRED = "STATE_USER_ACTIVATION_EXPIRED"
        const val STATE_PASSWORD_RECOVERY_EXPIRED = "STATE_PASSWORD_RECOVERY_EXPIRED"
        const val STATE_RECOVER_PASSWORD = "STATE_RECOVER_PASSWORD"
        const val STATE_ACTIVATING_USER_ACCOUNT = "STATE_ACTIVATING_USER_ACCOUNT"
        const val STATE_PROCEED_TO_DASHBOARD = "STATE_PROCEED_TO_DASHBOARD"
        const val STATE_PROCEED_TO_ADD_ACCOUNT = "STATE_PROCEED_TO_ADD_ACCOUNT"
        const val STATE_SHOW_WEBVIEW = "STATE_SHOW_WEBVIEW"
        const val STATE_PROMPT_ENABLE_FINGERPRINT = "PROMPT TO ENABLE FINGERPRINT"
    }

    /**
     * Taken from UserManager once in init and used for both encrypting and decrypting the stored
     * token.
     */
    private var goldfinger: Goldfinger
    /**
     * Both encryptPassword and decryptPassword pass this key name, so a token encrypted under it
     * can be decrypted by the same view model code later.
     */
    val PASSWORD_KEY = "FINGER_PRINT_AUTH_PASSWORD_KEY"
    val repo: PacRepository

    /**
     * Lets start be called on every screen start while registering with the bus only once;
     * onCleared resets it after unregistering.
     */
    private var registered: Boolean = false

    /**
     * These three are filled by recoverPassword before STATE_RECOVER_PASSWORD is posted, so the
     * screen reacting to that state can read them.
     */
    var passwordRecoveryUserId: String = ""
    var passwordRecoveryToken: String = ""
    var passwordRecoveryEmail: String = ""
    /**
     * Sent as the request token on code sign-in, so it must be set before signIn is called.
     */
    var authorizationCode: String? = null
    /**
     * Starts empty. onAuthenticateUserResponse replaces it with the Base64 of "id:token" when the
     * service holds a token, and finishLogIn passes it to UserManager.authUser.
     */
    var authToken: String? = ""
    var authenticatedUser: PacUser? = null

    /**
     * Read and written through UserManager, so other code reading the status there sees the same
     * value. This class uses "ENABLED", "DISABLED" and "NOT SET".
     */
    var fingerPrintStatus: String?
        get() = UserManager.getInstance().fingerPrintStatus
        set(value) {
            UserManager.getInstance().setFingerPrintStatus(value)
        }

    /**
     * Computed once in init: the feature flag, fingerprint hardware and at least one enrolled
     * fingerprint must all hold. Enrolling a fingerprint later does not change it for this
     * instance.
     */
    val isFingerprintAvailable: Boolean

    var fingerPrintDismissed: Boolean = false

    var mfaOptionsUpdated: Boolean = false

    /**
     * Set by authenticateUser and read by handleAuthenticationSuccess to tell code sign-in from
     * fingerprint sign-in.
     */
    var authenticatedViaFingerprint: Boolean = false

    init {
        this.goldfinger = UserManager.getInstance().goldfinger
        isFingerprintAvailable = StitchClientRequestFactory.getResources().getBoolean(R.bool.auth__feature_fingerprint)
                && goldfinger.hasFingerprintHardware()
                && goldfinger.hasEnrolledFingerprint()

        repo = ServiceLocator.get(PacRepository::class.java)
    }

    fun start() {
        if (!registered) {
            StitchServiceBus.getInstance().register(this)
            registered = true
        }

        // Consume any pending action
        if (UserManager.getInstance().hasPostedAccountActivation()
                || UserManager.getInstance().hasPostedPasswordRecovery()) {
            // Pending activation or recovery takes precedence, so the fingerprint web-view check
            // below is skipped on that start.
            consumePendingActions()
        } else if (isFingerprintAvailable) {
            // The web view opens only when all of these hold: fingerprint was turned down, a user
            // id is cached, no user is signed in or signing in (back from MFA), no initial dialog
            // is pending, and the account feature check returns null.
            if (fingerPrintStatus  == "DISABLED"
                    && !UserManager.getInstance().cachedUserId.isNullOrEmpty()
                    && UserManager.getInstance().authenticatedUser == null
                    && !ConfigurationManagerAdapter.hasInitialDialog()
                    && ConfigurationManagerAdapter.isAccountFeatureDisabled() == null) {
                updateState(STATE_SHOW_WEBVIEW)
            }
        }
    }

    /**
     * Fingerprint path: the token set by decryptPassword is checked by fetching the user on an IO
     * thread, with the result handled on the main thread. A 401 expires the stored authorization
     * and logs out with a biometric timeout message. Any other failure shows its own message or a
     * generic one.
     */
    fun getUserInformation() {
        inProgress.set(true)

        disposables.add(
                repo.getUserInformation()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                { response ->
                                    if (handleAuthenticationSuccess(response)) {
                                        // Goes straight to finishLogIn, so the enable-fingerprint
                                        // prompt used on code sign-in never appears on this path.
                                        finishLogIn(STATE_LOGGED_IN)
                                    }
                                },
                                { e ->
                                    inProgress.set(false)
                                    logAnalyticsEvent(R.string.flurry_event_user_authentication_failed)
                                    if (e is PacStitchException) {
                                        val errorCode = e.errorCode
                                        if (errorCode == 401) {
                                            showError(getString(R.string.authorization_timed_out_biometrics))
                                            UserManager.getInstance().expireAuthorization()
                                            UserManager.getInstance().logOut()
                                            return@subscribe
                                        }
                                    }
                                    showError(e.message ?: getString(R.string.login_failed_generic_failed_msg))
                                }
                        )
        )
    }

    /**
     * Chooses the path and records which one was used before any response arrives, because
     * handleAuthenticationSuccess reads authenticatedViaFingerprint.
     */
    fun authenticateUser(viaFingerprint: Boolean) {
        authenticatedViaFingerprint = viaFingerprint
        if (viaFingerprint) {
            getUserInformation()
        } else {
            inProgress.set(true)

            // Cleared before the request so the non-null token check in onAuthenticateUserResponse
            // does not act on a token left from an earlier sign-in.
            PacificorpStitchManager.getInstance().setToken(null)
            // Username and password are empty; the authorization code travels in the request token
            // instead.
            val request = AuthenticateUserRequest(PacificorpApp.getOrgId(), "", "")
            request.token = authorizationCode
            val callback = AuthenticateUserCallback(authenticateUserTag)
            val stitchClient = PacificorpStitchManager.getInstance().getService(PacStitchClient::class.java as Class<PacStitchClient>)

            stitchClient.authenticateUser(request, callback)

            // The result is delivered later as an AuthenticateUserCallback event to
            // onAuthenticateUserResponse, which needs the bus registration made in start.
            PacificorpStitchManager.getInstance().addActiveRequest(callback)
        }
    }

    private val authenticateUserTag: String
        get() = getString(R.string.validating_user_tag)

    /**
     * Resets the fingerprint status when needed, then copies the response into a new PacUser
     * stored in authenticatedUser. Every path returns true, so the callers' checks always pass.
     */
    fun handleAuthenticationSuccess(response: PacUserResponse): Boolean {
        inProgress.set(false)
        logAnalyticsEvent(getString(R.string.flurry_event_user_authentication_succeeded))
        if (!authenticatedViaFingerprint
                && isFingerprintAvailable
                && fingerPrintStatus  == "ENABLED") {
            // if the fingerprint is enabled and the user authenticates via auth code
            // update the state to NOT SET so that we will prompt them to use their fingerprint
            // the next time they log in.
            fingerPrintStatus = "NOT SET"
        }

        val user = PacUser()
        user.id = response.id
        user.firstName = response.firstName
        user.lastName = response.lastName
        user.email = response.email
        user.mfaStatus = response.mfaStatus
        user.energyAccounts = response.energyAccounts
        user.oneLoginId = response.oneLoginId
        user.smsPhoneNumberStatus = response.smsPhoneNumberStatus
        user.smsPhoneNumber = response.smsPhoneNumber

        // Any MFA status other than ENABLED, including null, leaves deviceId null.
        if (response.mfaStatus == PacUserResponse.MfaStatus.ENABLED) {
            val deviceId = response.smsPhoneNumber
            // use the already set phone number before falling back to generic "Phone" text
            user.deviceId = if (deviceId != null) deviceId else "Phone"
        } else {
            user.deviceId = null
        }
        user.stateToken = response.stateToken
        authenticatedUser = user
        return true
    }

    @Subscribe
    fun onAuthenticateUserResponse(callback: AuthenticateUserCallback) {
        inProgress.set(false)

        if (!callback.hasError()) {
            val user = callback.response as PacUserResponse
            if (handleAuthenticationSuccess(user)) {
                if (PacificorpStitchManager.getInstance().token != null) {
                    authToken = Base64.encodeToString(
                        "${authenticatedUser?.id}:${PacificorpStitchManager.getInstance().token}"
                            .toByteArray(), Base64.NO_WRAP)
                    PacificorpStitchManager.getInstance().setToken(authToken)
                }
                // Status "NOT SET" shows the prompt instead of finishing, which covers the reset
                // at the top of handleAuthenticationSuccess. Example: fingerprint was ENABLED, the
                // user signs in by code, the status becomes "NOT SET", and the prompt appears.
                if (isFingerprintAvailable
                        && fingerPrintStatus  == "NOT SET") {
                    updateState(STATE_PROMPT_ENABLE_FINGERPRINT)
                } else {
                    finishLogIn(STATE_LOGGED_IN)
                }
            }
        } else {
            // On failure the cached user id is forgotten first. A 409 keeps the service message in
            // errorMessage and moves to the change-password state; any other code shows the
            // message as an error.
            UserManager.getInstance().forgetUserId()
            logAnalyticsEvent(R.string.flurry_event_user_authentication_failed)
            if (callback.responseCode == 409) {
                errorMessage.set(callback.errorMessage)
                changePassword()
            } else {
                showError(callback.errorMessage)
            }
        }
    }

    /**
     * Reached only from checkForLinkedAccounts once the user has at least one energy account.
     */
    private fun startMfa() {
        // Do not prompt for 2fa if mfa status disabled
        if (authenticatedUser?.mfaStatus == PacUserResponse.MfaStatus.DISABLED) {
            UserManager.getInstance().completeLogin()
            proceedToApp()
        } else if (authenticatedUser?.mfaStatus == PacUserResponse.MfaStatus.ENABLED) {
            // The picker asks for the sign-in code first; finishMfa completes the login after it.
            updateState(STATE_SHOW_MFA_PICKER)
        } else {
            // A null or any other MFA status also shows the picker, but completes the login before
            // it does.
            UserManager.getInstance().completeLogin()
            updateState(STATE_SHOW_MFA_PICKER)
        }
    }

    /**
     * Completes the login only if UserManager still marks it in progress, then moves to the
     * dashboard state.
     */
    fun finishMfa() {
        if (UserManager.getInstance().isAuthInProgress) {
            // Complete a login that is still in progress
            UserManager.getInstance().completeLogin()
        }
        proceedToApp()
    }

    fun consumePendingActions() {
        // Handler() binds to the calling thread's looper, so this block runs after the current
        // message, for example after start returns. Only one action is handled per call, and
        // activation is checked first.
        Handler().post {
            if (UserManager.getInstance().hasPostedAccountActivation()) {
                val recovery = UserManager.getInstance()
                        .consumePendingActivation()
                // A null pending activation is treated as expired.
                if (recovery != null) {
                    activateUser(recovery.userId)
                } else {
                    updateState(STATE_USER_ACTIVATION_EXPIRED)
                }
                // The posted flag is reset whether or not the activation was still valid, so the
                // same post is not handled again on the next start.
                UserManager.getInstance().resetPostedAccountActivation()

            } else if (UserManager.getInstance().hasPostedPasswordRecovery()) {
                val recovery = UserManager.getInstance()
                        .consumePendingPasswordRecovery()
                if (recovery != null) {
                    recoverPassword(recovery.userId, recovery.pacCodeToken, recovery.email)
                } else {
                    updateState(STATE_PASSWORD_RECOVERY_EXPIRED)
                }
                // Reset on both outcomes, as for activation above.
                UserManager.getInstance().resetPostedPasswordRecovery()
            }
        }
    }

    fun activateUser(userId: String?) {
        // The activating state is shown first, and the request goes out 2500 ms later on the
        // calling thread's looper.
        updateState(STATE_ACTIVATING_USER_ACCOUNT)

        // Submit the request after a short delay
        Handler().postDelayed({ submitActivateUserRequest(userId) }, 2500)
    }

    /**
     * Builds the request from the pending activation held by UserManager. The result arrives on
     * the bus at onActivateUserRequestComplete.
     */
    fun submitActivateUserRequest(userId: String?) {
        val request = ActivateUserRequest()
        request.userId = userId
        request.brand = PacificorpApp.getOrgId()
        request.token = UserManager.getInstance().consumePendingActivation().pacCodeToken
        request.email = UserManager.getInstance().consumePendingActivation().email

        val callback = ActivateUserCallback(activateUserTag)
        val stitchClient = PacificorpStitchManager.getInstance().getService(PacStitchClient::class.java as Class<PacStitchClient>)

        stitchClient.activateUser(request, callback)

        PacificorpStitchManager.getInstance().addActiveRequest(callback)
    }

    @Subscribe
    fun onActivateUserRequestComplete(activateUserCallback: ActivateUserCallback?) {
        if (activateUserCallback == null || !activateUserCallback.hasError()) {
            // On success the fingerprint status is set to "NOT SET", so a later sign-in with
            // fingerprint available can offer the prompt.
            UserManager.getInstance().signalSuccessfulAccountActivation()
            UserManager.getInstance().setFingerPrintStatus("NOT SET")
            updateState(STATE_USER_ACTIVATION_SUCCESS)
        } else {
            // Falls back to a fixed text when the callback carries no message, so showError always
            // gets a non-null string.
            val msg = if (activateUserCallback != null && activateUserCallback.errorMessage != null)
                activateUserCallback.errorMessage
            else
                "Error Activating User"
            showError(msg!!)
        }
    }

    val activateUserTag: String
        get() = StitchClientRequestFactory.getResources().getString(R.string.activate_user_tag)

    /**
     * Only stores the values and posts STATE_RECOVER_PASSWORD; no request is sent here.
     */
    fun recoverPassword(userId: String, securityToken: String, email: String) {
        passwordRecoveryUserId = userId
        passwordRecoveryToken = securityToken
        passwordRecoveryEmail = email
        updateState(STATE_RECOVER_PASSWORD)
    }

    /**
     * The user is handed to UserManager before any state is posted, and checkForLinkedAccounts may
     * then post a second state right after the first.
     */
    private fun finishLogIn(state: String) {
        UserManager.getInstance().authUser(authenticatedUser, true, authToken)
        updateState(state)
        checkForLinkedAccounts()
    }

    private fun proceedToApp() {
        updateState(STATE_PROCEED_TO_DASHBOARD)
    }

    private fun checkForLinkedAccounts() {
        // A null user, a null account list and an empty list all count as zero and lead to the
        // add-account state. Example: energyAccounts null gives 0, which equals 0.
        if (authenticatedUser?.energyAccounts?.size ?: 0 == 0) {
            UserManager.getInstance().completeLogin()
            updateState(STATE_PROCEED_TO_ADD_ACCOUNT)
        } else {
            startMfa()
        }
    }

    fun encryptPassword() {
        // Encrypts the current service token, not a password. Only success finishes the login; on
        // error the status goes back to "NOT SET" and only the error state is posted.
        goldfinger.encrypt(PASSWORD_KEY, PacificorpStitchManager.getInstance().token, object : Goldfinger.Callback {
            override fun onSuccess(value: String) {
                // save the state
                fingerPrintStatus = "ENABLED"
                UserManager.getInstance().setEncryptedPassword(value)
                finishLogIn(STATE_FINGERPRINT_SUCCESS)
            }

            override fun onError(error: Error) {
                errorMessage.set(error.name)
                fingerPrintStatus = "NOT SET"
                updateState(STATE_FINGERPRINT_ERROR)
            }
        })
    }

    fun decryptPassword() {
        // Decrypts the ciphertext saved by encryptPassword. On success the result becomes the
        // service token and the fingerprint path runs, inside the accountLogin feature guard.
        goldfinger.decrypt(PASSWORD_KEY, UserManager.getInstance().getEncryptedPassword(), object : Goldfinger.Callback {
            override fun onSuccess(value: String) {
                guardDisabledFeature("accountLogin") {
                    PacificorpStitchManager.getInstance().setToken(value)
                    authenticateUser(true)
                }
            }

            override fun onError(error: Error?) {
                // Only decryption or encryption failures clear the saved ciphertext and status.
                // Other errors change no state and post nothing.
                if (isNonRecoverableError(error)) {
                    fingerPrintStatus = "NOT SET"
                    UserManager.getInstance().setEncryptedPassword(null)
                    errorMessage.set(getString(R.string.auth__fingerprint__error_msg))
                    updateState(STATE_FINGERPRINT_ERROR)
                }
            }
        })
    }

    fun isNonRecoverableError(error: Error?): Boolean {
        return error == Error.DECRYPTION_FAILED || error == Error.ENCRYPTION_FAILED
    }

    fun loginWithoutFingerprint() {
        // The "DISABLED" status recorded here is what start later checks before showing the web
        // view.
        fingerPrintStatus = "DISABLED"
        finishLogIn(STATE_LOGGED_IN)
    }

    fun signIn() {
        // Code sign-in goes through the same accountLogin feature guard as fingerprint sign-in.
        guardDisabledFeature("accountLogin") {
            authenticateUser(false)
        }
    }

    override fun onCleared() {
        // Unregisters only if start registered, keeping the bus calls paired.
        if (registered) {
            StitchServiceBus.getInstance().unregister(this)
            registered = false
        }
        super.onCleared()
    }

    fun changePassword() {
        // Clears the progress flag before moving on, since this is reached from an authentication
        // response.
        inProgress.set(false)
        updateState(STATE_CHANGE_PASSWORD)
    }

    fun getUserId(): String {
        // Returns the user id stored by recoverPassword, or an empty string if it was never
        // called.
        return this.passwordRecoveryUserId
    }
}

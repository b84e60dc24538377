/*
 * Runs the fingerprint sign-in toggle on a settings screen and reports progress to the view by
 * passing state strings to updateState. Turning the toggle off takes effect at once in
 * saveChanges. Turning it on runs a chain: a password prompt, then verifyPassword sends a
 * credential check, then onVerifyCredentials receives the result from the event bus and asks for a
 * scan, and finally authenticateFingerPrint stores the status and ciphertext in UserManager. start
 * must run before the bus result arrives, because it registers this object, and onCleared
 * unregisters it. buttonEnabled tracks whether the toggle differs from the stored status.
 */
package com.mivimex.mobile.android.pacificorp.viewmodels

import androidx.databinding.Observable
import androidx.databinding.ObservableField

import co.infinum.goldfinger.Goldfinger

import com.caltavik.stitchclientandroid.StitchServiceBus
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.VerifyCredentialsCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.VerifyCredentialsRequest
import com.squareup.otto.Subscribe

class FingerprintViewModel : PacViewModel() {

    /**
     * Key name passed to the goldfinger encrypt call. It is an instance val, not a companion
     * const.
     */
    val PASSWORD_KEY: String = "FINGER_PRINT_AUTH_PASSWORD_KEY"

    companion object {
        const val STATE_AUTHENTICATE_FINGERPRINT = "STATE_AUTHENTICATE_FINGERPRINT"
        const val DONE_COMPLETE = "DONE_COMPLETE"
        const val STATE_FINGERPRINT_SUCCESS = "FingerPrintSuccess"
        const val STATE_FINGERPRINT_ERROR = "DialogErrorMessage"
        const val STATE_PROMPT_FOR_PASSWORD = "PROMPT FOR PASSWORD"
    }

    val fingerprintEnabled = ObservableField(false)
    val buttonEnabled = ObservableField(false)

    fun start() {
        // Seeds the toggle from the stored status. Any value other than "ENABLED", including null,
        // reads as off.
        fingerprintEnabled.set(UserManager.getInstance().fingerPrintStatus == "ENABLED")
        // The listener is added after the seed, so seeding does not fire it and buttonEnabled
        // stays false until the user acts. For example, with ENABLED stored, switching off gives
        // "DISABLED" != "ENABLED", which is true; switching back on gives false.
        this.fingerprintEnabled.addOnPropertyChangedCallback(object :
            Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
                val status = if (fingerprintEnabled.get() == true) "ENABLED" else "DISABLED"
                buttonEnabled.set(status != UserManager.getInstance().fingerPrintStatus)
            }
        })
        // Without this registration, onVerifyCredentials would never receive the bus event.
        StitchServiceBus.getInstance().register(this)
    }

    fun saveChanges() {
        if (fingerprintEnabled.get() != true) {
            UserManager.getInstance().fingerPrintStatus = "DISABLED"
            // Clears the stored ciphertext along with the status.
            UserManager.getInstance().encryptedPassword = null
            updateState(DONE_COMPLETE)
        } else {
            // Turning it on changes nothing yet: the password is asked for first, and the stored
            // status only becomes ENABLED after the encrypt call below succeeds.
            updateState(STATE_PROMPT_FOR_PASSWORD)
        }
    }

    /**
     * Checks the password typed in the confirm dialog; onVerifyCredentials goes on to the
     * fingerprint scan.
     */
    fun verifyPassword(password: String?) {
        inProgress.set(true)
        // A null password is sent as an empty string instead of stopping the request.
        val request = VerifyCredentialsRequest(PacificorpApp.getOrgId(), UserManager.getInstance().username, password ?: "")
        val callback = VerifyCredentialsCallback(getString(R.string.verify_credentials_tag))
        PacificorpStitchManager.getInstance().getService(PacStitchClient::class.java).verifyCredentials(request, callback)
        // The result does not come back from this call: the callback is tracked by the manager and
        // later arrives through the bus in onVerifyCredentials.
        PacificorpStitchManager.getInstance().addActiveRequest(callback)
    }

    /**
     * Otto dispatches by parameter type, so every VerifyCredentialsCallback posted while this
     * object is registered lands here.
     */
    @Subscribe
    fun onVerifyCredentials(callback: VerifyCredentialsCallback) {
        if (callback.hasError()) {
            // Reverting the toggle fires the listener, which recomputes buttonEnabled against the
            // unchanged stored status.
            cancelFingerprint()
            showError(callback.errorMessage)
        } else {
            inProgress.set(false)
            updateState(STATE_AUTHENTICATE_FINGERPRINT)
        }
    }

    fun authenticateFingerPrint() {
        // Because of the safe call, nothing runs and no state is posted when UserManager holds no
        // goldfinger instance. The stitch manager's token is encrypted under PASSWORD_KEY.
        UserManager.getInstance().goldfinger?.encrypt(PASSWORD_KEY, PacificorpStitchManager.getInstance().token, object : Goldfinger.Callback {
            override fun onSuccess(value: String) {
                inProgress.set(false)
                updateState(STATE_FINGERPRINT_SUCCESS)
                // This success path is the only place the status becomes ENABLED and the
                // ciphertext is saved.
                UserManager.getInstance().fingerPrintStatus = "ENABLED"
                UserManager.getInstance().encryptedPassword = value
            }

            override fun onError(error: co.infinum.goldfinger.Error) {
                // The error enum's name is used as the displayed message.
                errorMessage.set(error.name)
                cancelFingerprint()
                updateState(STATE_FINGERPRINT_ERROR)
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        StitchServiceBus.getInstance().unregister(this)
    }

    /**
     * Only unchecks the toggle. The stored status in UserManager is left as it is.
     */
    fun cancelFingerprint() {
        fingerprintEnabled.set(false)
    }


}

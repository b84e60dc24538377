/*
 * Exposes whether fingerprint sign-in can be offered: only when the feature flag resource is on,
 * fingerprint hardware exists and a fingerprint is enrolled.
 */
package com.mivimex.mobile.android.pacificorp.viewmodels

import co.infinum.goldfinger.Goldfinger

import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory
import com.mivimex.mobile.android.pacificorp.manager.UserManager

class UserSettingsViewModel : PacViewModel() {
    private val goldfinger : Goldfinger = UserManager.getInstance().goldfinger

    /**
     * Computed once at construction, and && skips the device checks when the flag is off.
     */
    val isFingerprintAvailable: Boolean = (
            StitchClientRequestFactory.getResources().getBoolean(R.bool.auth__feature_fingerprint)
            && goldfinger.hasFingerprintHardware()
            && goldfinger.hasEnrolledFingerprint() )
}

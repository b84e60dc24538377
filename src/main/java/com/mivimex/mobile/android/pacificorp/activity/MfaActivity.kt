/*
 * Shows the MFA layout without requiring sign-in, and closes it with RESULT_CANCELED as soon as
 * the session-expired flag turns true. The companion holds only string constants, and this class
 * reads none of them itself.
 */
package com.mivimex.mobile.android.pacificorp.activity

import android.app.Activity
import android.os.Bundle
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.PacBaseActivity
import com.mivimex.mobile.android.pacificorp.manager.AutoLogoutManager
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType

class MfaActivity : PacBaseActivity() {
    override fun getAuthenticationType(): ViewAuthenticationType {
        return ViewAuthenticationType.UNAUTHENTICATED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mfa)

        // The lifecycle-bound observer reacts only to true. A false value keeps the screen open.
        AutoLogoutManager.getInstance().isSessionExpired.observe(this) {
            if (it) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    override fun getAnalyticsEventDescription(): String {
        // An empty string is returned as this screen's analytics description.
        return ""
    }

    companion object {
        const val CALLED_FROM_SIGN_IN = "CALLED_FROM_SIGN_IN"
        const val KEY_EXIT_ON_FRAGMENT = "KEY_EXIT_ON_FRAGMENT"
        const val KEY_IS_UPDATING_FROM_SETTINGS = "KEY_IS_UPDATING_FROM_SETTINGS"
        const val KEY_MFA_CALLER = "KEY_MFA_CALLER"
        const val FLAG_SHOW_ARROW_ON_VERIFY_CODE = "FLAG_SHOW_ARROW_ON_VERIFY_CODE"

        /**
         * MODE is a lowercase string, while the three MODE_ values below are uppercase.
         */
        const val MODE = "mode"
        const val MODE_PICKER = "PICKER"
        const val MODE_ENROLL = "ENROLL"
        const val MODE_EDIT_NUMBER = "EDIT_NUMBER"
    }
}

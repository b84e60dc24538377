/*
 * Shows the add-electric-account layout to a user who needs no sign-in, and ends the screen with
 * RESULT_CANCELED when the session expires or the user confirms leaving. The toolbar home button
 * and the system back button both go through the same yes/no dialog. Only its positive answer logs
 * the user out and then finishes.
 */
package com.mivimex.mobile.android.pacificorp.activity

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.PacBaseActivity
import com.mivimex.mobile.android.pacificorp.manager.AutoLogoutManager
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier

class AddNewElectricAccountActivity : PacBaseActivity() {

    /**
     * Built by lazy on first back navigation, once the activity exists, and reused for every later
     * prompt.
     */
    private val dialog by lazy {
        DialogNotifier(this)
    }

    override fun getAuthenticationType(): ViewAuthenticationType {
        return ViewAuthenticationType.UNAUTHENTICATED
    }

    public override fun getAnalyticsEventDescription(): String {
        return getString(R.string.flurry_node_add_electric_account)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_electric_account_activity)

        // The observer is tied to this activity's lifecycle. A true value cancels and finishes,
        // while false leaves the screen open.
        AutoLogoutManager.getInstance().isSessionExpired.observe(this) {
            if (it) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Returning true for home marks the event as consumed. Other items fall through to the
        // base class.
        val result: Boolean = when (item.itemId) {
            android.R.id.home -> {
                onHandleBackNavigation()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

        return result
    }

    /**
     * Super is not called, so back never closes the screen directly.
     */
    override fun onBackPressed() {
        onHandleBackNavigation()
    }

    /**
     * Logout runs before the result is set, so the caller only sees the cancel after the user is
     * signed out.
     */
    private fun logout() {
        UserManager.getInstance().logOut()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun onHandleBackNavigation() {
        val appName = getString(R.string.utility_name)
        // No listener is passed for the cancel button, so declining leaves the user on this
        // screen.
        dialog
            .makeYesNoDialog(
                getString(R.string.add_electric_account__back_alert_title, appName),
                getString(R.string.add_electric_account__ok_button),
                getString(R.string.add_electric_account__cancel_button),
                { _, _ -> logout() },
                null
            )
            .show()
    }

    companion object {
        const val ADD_NEW_ELECTRIC_ACCOUNT_CODE = 7548
    }
}

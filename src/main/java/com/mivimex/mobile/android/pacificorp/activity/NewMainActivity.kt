/*
 * Hosts the main screen: a navigation host fragment driven by a side drawer menu, where the drawer
 * is unlocked only on the dashboard. onCreate builds the drawer and subscribes to the
 * unread-alerts count and the session-expiry LiveData. It also checks for a posted account
 * activation or password recovery, and onNewIntent repeats that check. Session expiry, a posted
 * activation or recovery, and a confirmed sign-out all reset the same way: clear the back stack
 * down to a fresh dashboard and log the user out. The isPaused flag is set in onResume and
 * onPause, and it keeps setBadge from editing the menu while the activity is not resumed, so
 * onResume refreshes the badge itself.
 */
package com.mivimex.mobile.android.pacificorp.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.View
import androidx.databinding.Observable
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.ui.NavigationUI
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.PacAlertAwareActivity
import com.mivimex.mobile.android.pacificorp.manager.AutoLogoutManager
import com.mivimex.mobile.android.pacificorp.manager.ConfigurationManagerAdapter
import com.mivimex.mobile.android.pacificorp.manager.NotificationsManager
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier
import com.mivimex.mobile.android.pacificorp.util.Log
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils
import com.mivimex.mobile.android.pacificorp.view.RoundedBackgroundSpan

class NewMainActivity : PacAlertAwareActivity() {

    var dialog :DialogNotifier ?=null
    var isPaused = true

    /**
     * Rebuilds the Alerts badge whenever the unread-alerts observable changes. It is added in
     * onCreate and removed in onDestroy, so the notifications singleton does not keep calling into
     * a destroyed activity.
     */
    private val unreadAlertsCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            setBadge()
        }
    }

    override fun getAuthenticationType(): ViewAuthenticationType {
        return ViewAuthenticationType.IGNORE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_main)
        dialog = DialogNotifier(this)
        setupDrawer()

        NotificationsManager.registerDeviceOnNotifi(this)
        // setBadge returns at once if this fires before the first onResume, because isPaused
        // starts as true.
        NotificationsManager.getInstance().unreadAlertsCount.addOnPropertyChangedCallback(unreadAlertsCallback)
        checkDeepLinking()

        // Observed with this activity as lifecycle owner, so values are delivered only while it is
        // at least started. A false value is ignored.
        AutoLogoutManager.getInstance().isSessionExpired.observe(
            this,
            Observer { hasExpired ->
                if (hasExpired) {
                    onSessionExpired()
                }
            }
        )
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        checkDeepLinking()
    }

    /**
     * Popping the dashboard inclusively removes it and everything above it, and the navigate call
     * then pushes a fresh dashboard on top. The posted flags are not cleared here, and while
     * either one is set, onSessionExpired skips its navigation and message.
     */
    fun checkDeepLinking() {
        // log out and return to the dashboard when an account activation or password recovery has been posted
        if (UserManager.getInstance().hasPostedAccountActivation() || UserManager.getInstance().hasPostedPasswordRecovery()) {
            dialog?.dismiss()
            Navigation.findNavController(this, R.id.my_nav_host_fragment).popBackStack(R.id.dashboardFragment, true)
            Navigation.findNavController(this, R.id.my_nav_host_fragment).navigate(R.id.dashboardFragment)
            UserManager.getInstance().logOut()
        }
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
        // Checks expiry on return to the foreground as well as through the LiveData observer. It
        // pairs with saveSessionTimeStamp in onStop.
        if (AutoLogoutManager.getInstance().resumeWithExpiredSession()) {
            onSessionExpired()
        }
        // A pending unread alert message, when present, is shown on every resume.
        var unreadAlert : String? = NotificationsManager.getUnreadAlert()
        if (unreadAlert != null)  {
            showUnreadNotificationsAlert(unreadAlert)
        }
        // This must run after isPaused is cleared, otherwise setBadge returns without updating.
        setBadge()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onStop() {
        super.onStop()
        AutoLogoutManager.getInstance().saveSessionTimeStamp()
    }

    override fun onDestroy() {
        NotificationsManager.getInstance().unreadAlertsCount.removeOnPropertyChangedCallback(unreadAlertsCallback)
        super.onDestroy()
    }

    fun setupDrawer() {
        findViewById<NavigationView>(R.id.navigationView).let {
            NavigationUI.setupWithNavController(it, Navigation.findNavController(this, R.id.my_nav_host_fragment))
        }
        // On the dashboard the drawer can be swiped open. Any other destination locks it closed,
        // so the menu is reachable only from the dashboard.
        Navigation.findNavController(this, R.id.my_nav_host_fragment).addOnDestinationChangedListener { _, destination, _ ->
            val lockMode =
                if (destination.id == R.id.dashboardFragment) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            findViewById<DrawerLayout>(R.id.navDrawer).setDrawerLockMode(lockMode)
        }

        // Each tap is logged first. Log out returns early without closing the drawer, because the
        // confirm action closes it. Savings and News open URLs built by the request factory, and
        // every other item goes through the feature-flag check. Returning true marks the item as
        // handled.
        findViewById<NavigationView>(R.id.navigationView).setNavigationItemSelectedListener {
            logAnalyticsEventFromNavigation(it.itemId)
            when (it.itemId) {
                R.id.menuLogOut -> {
                    logAnalyticsEvent(R.string.flurry_event_tap_logout)
                    attemptToLogOut()
                    return@setNavigationItemSelectedListener true
                }
                R.id.savingsView -> {
                    navigateToUrl(
                        StitchClientRequestFactory.makeSavingsRequest(),
                        R.string.flurry_event_tapped_savings_from_hamburger_menu,
                        R.string.drawer__item__savings)
                }
                R.id.newsView -> {
                    navigateToUrl(
                        StitchClientRequestFactory.makeNewsRequest(),
                        R.string.flurry_event_tapped_news_from_sign_in_screen,
                        R.string.drawer__item__news)
                }
                else -> {
                    navigateIfEnabled(it.itemId)
                }
            }
            (findViewById<NavigationView>(R.id.navigationView).getParent() as DrawerLayout).closeDrawers()

            true
        }

        findViewById<DrawerLayout>(R.id.navDrawer).addDrawerListener(object: DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                logAnalyticsEvent(R.string.flurry_event_tapped_hamburger_menu)
            }
        })
    }

    /**
     * Only payments, alerts, outages and view bill map to a feature name, and other ids pass null.
     * A non-null result is a message that is shown instead of navigating. For example, tapping
     * Payments while "payments" is disabled shows that text and leaves the current screen.
     */
    private fun navigateIfEnabled(itemId: Int) {
        val featureFlag: String? = when (itemId) {
            R.id.paymentsFragment -> "payments"
            R.id.alertsFragment -> "notifications"
            R.id.outageHubFragment -> "outageReporting"
            R.id.viewBillFragment -> "viewBill"
            else ->  null
        }

        val disabledMsg = ConfigurationManagerAdapter.isFeatureDisabled(featureFlag)

        if(disabledMsg != null) {
            dialog?.infoNotification(disabledMsg)
        } else {
            Navigation.findNavController(this, R.id.my_nav_host_fragment).navigate(itemId)
        }

    }

    /**
     * Items without a mapped event are not logged. A log-out tap records this sign-out event and
     * also the tap_logout event in the menuLogOut branch.
     */
    private fun logAnalyticsEventFromNavigation(itemId: Int) {
        val eventId = when (itemId) {
            R.id.userSettingsFragment -> R.string.flurry_event_tapped_my_settings_from_hamburger_menu
            R.id.equalPayFragment -> R.string.flurry_event_tapped_equal_pay_from_hamburger_menu
            R.id.viewBillFragment -> R.string.flurry_event_tapped_view_bills_from_hamburger_menu
            R.id.paperlessBillingFragment -> R.string.flurry_event_tapped_go_paperless_from_hamburger_menu
            R.id.contactUsFragment -> R.string.flurry_event_tapped_contact_us_from_hamburger_menu
            R.id.alertsFragment -> R.string.flurry_event_tapped_alerts_from_hamburger_menu
            R.id.outageHubFragment -> R.string.flurry_event_tapped_power_outages_from_hamburger_menu
            R.id.paymentsFragment -> R.string.flurry_event_tapped_payment_options_from_hamburger_menu
            R.id.selectMeteredAgreementFragmentUsage -> R.string.flurry_event_tapped_my_usage_from_hamburger_menu
            R.id.menuLogOut -> R.string.flurry_event_tapped_sign_out_from_hamburger_menu
            else -> { null }
        }

        if (eventId != null) {
            logAnalyticsEvent(eventId)
        }
    }

    /**
     * Appends the unread count to the Alerts menu title as a red, bold, white, 12dp pill. Counts
     * above 99 show as "99+".
     */
    fun setBadge() {
        if (isPaused) {
            return;
        }
        val alerts = (findViewById<View>(com.mivimex.mobile.android.pacificpower.R.id.navigationView) as NavigationView).menu.findItem(R.id.alertsFragment)
        if (NotificationsManager.getInstance().unreadCount > 0) {
            val unreadCount = NotificationsManager.getInstance().unreadCount
            val unreadCountString = if (unreadCount > 99) { "99+" } else { unreadCount.toString() }
            val menuItemTitle = "Alerts    $unreadCountString "
            val text = SpannableString(menuItemTitle)
            val textSizePx = resources.getDimension(R.dimen.alerts_count_size)
            // The spans cover the space before the count, the count and the trailing space. For
            // count 7 the title "Alerts    7 " has length 12, so the span runs from 12-(1+2)=9 to
            // 12. For 150 ("99+") the length is 14 and the span runs from 14-5=9, so it always
            // starts at index 9.
            text.setSpan(RoundedBackgroundSpan(Color.RED, textSizePx), menuItemTitle.length - (unreadCountString.length + 2), menuItemTitle.length, 0)
            text.setSpan(ForegroundColorSpan(Color.WHITE), menuItemTitle.length - (unreadCountString.length + 2), menuItemTitle.length, 0)
            text.setSpan(
                StyleSpan(Typeface.BOLD),
                menuItemTitle.length - (unreadCountString.length + 2),
                menuItemTitle.length,
                0
            )
            text.setSpan(
                AbsoluteSizeSpan(12, true),
                menuItemTitle.length - (unreadCountString.length + 2),
                menuItemTitle.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            alerts.setTitle(text)
        } else {
            // A count of zero or less restores the plain title, which removes an earlier badge.
            alerts.title = "Alerts"
        }
    }

    /**
     * The user is logged out before the skip checks, so the skipped cases still log out and only
     * the navigation and message are skipped. Message choice: expired authorization with
     * fingerprint "ENABLED" gives the biometrics text, and expired authorization otherwise gives
     * authorization timed out. Unexpired authorization without fingerprint gives session timed
     * out. Unexpired authorization with "ENABLED" shows no message. When authorization has
     * expired, the fingerprint status is then reset to "NOT SET".
     */
    fun onSessionExpired() {
        UserManager.getInstance().logOut()
        // ignore the session timeout when:
        // 1) app has been destroyed
        // 2) the orientation of the device has changed
        // 3) an account activation has been posted
        // 4) a password recovery has been posted
        if (isDestroyed || isChangingConfigurations
            || UserManager.getInstance().hasPostedAccountActivation()
            || UserManager.getInstance().hasPostedPasswordRecovery()) {
            return
        }

        dialog?.dismiss()
        // return to the dashboard
        Navigation.findNavController(this, R.id.my_nav_host_fragment).popBackStack(R.id.dashboardFragment, true)
        Navigation.findNavController(this, R.id.my_nav_host_fragment).navigate(R.id.dashboardFragment)
        if (UserManager.getInstance().isAuthorizationExpired() && UserManager.getInstance().getFingerPrintStatus() == "ENABLED") {
            displaySessionExpiredMessage(getString(R.string.authorization_timed_out_biometrics))
        } else if (UserManager.getInstance().isAuthorizationExpired() && UserManager.getInstance().getFingerPrintStatus() != "ENABLED") {
            displaySessionExpiredMessage(getString(R.string.authorization_timed_out))
        } else if(!UserManager.getInstance().isAuthorizationExpired() && UserManager.getInstance().getFingerPrintStatus() != "ENABLED") {
            displaySessionExpiredMessage(getString(R.string.session_timed_out))
        }
        if(UserManager.getInstance().isAuthorizationExpired()) {
            UserManager.getInstance().setFingerPrintStatus("NOT SET")
        }
    }

    override fun getAnalyticsEventDescription(): String {
        return ""
    }

    /**
     * Hides the keyboard and dismisses any dialog already showing, so the expiry message appears
     * alone.
     */
    private fun displaySessionExpiredMessage(message: String) {
        ScreenUtils.hideSoftKeyboard(this)
        dialog?.dismiss()
        dialog?.infoNotification(message)
    }

    /**
     * The badge is refreshed after the base class handles an incoming alert.
     */
    override fun onAlert(message: String?) {
        super.onAlert(message)
        setBadge()
    }

    /**
     * The negative button has no listener, so it only dismisses. The positive action closes the
     * drawer and scrolls the menu list back to the top so the drawer reopens at its first item. It
     * then resets to a fresh dashboard and logs out. Any exception while building or showing the
     * dialog is logged and swallowed.
     */
    private fun attemptToLogOut() {
        try {
            val dialog2 = dialog?.makeYesNoDialog(
                getString(R.string.sign_out_dialog__sign_out_prompt),
                getString(R.string.sign_out_dialog__positive_button),
                getString(R.string.sign_out_dialog__negative_button),
                DialogInterface.OnClickListener { _, _ ->
                    (findViewById<NavigationView>(R.id.navigationView).parent as DrawerLayout).closeDrawers()
                    // The NavigationView's first child is checked as a RecyclerView before
                    // scrolling, and no scroll happens otherwise.
                    val childView = findViewById<NavigationView>(R.id.navigationView).getChildAt(0)
                    if (childView is RecyclerView) {
                        childView.smoothScrollToPosition(0)
                    }
                    Navigation.findNavController(this, R.id.my_nav_host_fragment).popBackStack(R.id.dashboardFragment, true)
                    Navigation.findNavController(this, R.id.my_nav_host_fragment).navigate(R.id.dashboardFragment)
                    (UserManager.getInstance().logOut())
                },
                null
            )
            dialog2?.show()
        } catch (e : Exception) {
            Log.e("ifdebug", "Failed to display dialog")
        }

    }

    /**
     * Back does nothing on the four confirmation destinations. Elsewhere an open drawer is closed
     * first, and only a closed drawer lets the default back handling run.
     */
    override fun onBackPressed() {
        val currentFrag = Navigation.findNavController(this, R.id.my_nav_host_fragment).currentDestination
        if (currentFrag != null && (currentFrag.id == R.id.reportOutageConfirmation
            || currentFrag.id == R.id.paymentConfirmationFragment
            || currentFrag.id == R.id.cardPaymentConfirmationFragment
            || currentFrag.id == R.id.commonConfirmationFragment)) {
            return
        }
        val navDrawer = findViewById<NavigationView>(R.id.navigationView).getParent() as DrawerLayout
        if (navDrawer.isDrawerOpen(Gravity.LEFT)) {
            navDrawer.closeDrawers()
        } else {
            super.onBackPressed()
        }
    }
}

/*
 * Shows a signed-in account's billing summary: amounts and dates due, past-due sections, autopay
 * and paperless status, and the last payment, with rows that lead to other screens. onViewCreated
 * either sends a signed-out user to sign-in or connects each view-model observable to its view
 * through bind and bindClick, and then always calls vm.start(). The navigation-drawer toggle is
 * built after the view is attached, and setBadge rebuilds its badge icon whenever the unread alert
 * count changes or the screen resumes. onPause and onDestroyView dismiss the two dialogs the
 * screen owns, and onDestroyView also removes the drawer listeners.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.manager.NotificationsManager
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier
import com.mivimex.mobile.android.pacificorp.view.BadgeDrawerArrowDrawable
import com.mivimex.mobile.android.pacificorp.viewmodels.DashboardViewModel
import kotlinx.android.synthetic.main.pac__fragment__dashboard.view.*

class DashboardFragment : MvvmPacFragment<DashboardViewModel>() {

    // ViewModelProvider(this) scopes the view model to this fragment, so the same instance
    // survives configuration changes.
    override fun getViewModel() = ViewModelProvider(this).get(DashboardViewModel::class.java)
    override fun getAnalyticsEventDescription()= getString(R.string.flurry_node_dashboard)
    override fun getAuthenticationType() = ViewAuthenticationType.AUTHENTICATED

    // Stays null until the posted setupBurger runs and is nulled again in onDestroyView, so
    // setBadge uses safe calls on it.
    var drawerToggle: ActionBarDrawerToggle? = null
    // Kept so that onDestroyView can remove this exact listener instance from the drawer.
    private var shiftingListener: ScreenShiftingDrawerListener? = null
    // Holds the last dialog opened by showClickableNotification so that onDestroyView can dismiss
    // it.
    private var clickableNotification: Dialog? = null

    // The inflated root is returned unchanged; apply only sets the inherited dialog property as a
    // side effect, and onPause dismisses that dialog.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.pac__fragment__dashboard, container, false)
            .apply { dialog = DialogNotifier(activity) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A signed-out user is sent to sign-in without any bindings, but vm.start() below still
        // runs in both branches.
        if (!UserManager.getInstance().isLoggedIn()) {
            navigate(R.id.action_dashboardFragment_to_signInFragment)
        } else {
            // Run once the view is attached: when NewMainActivity starts with a signed-in user,
            // this view is made while new_main (and its drawer) is still being inflated.
            view.post { setupBurger(view) }
            bind(vm.amountDue, requireView().amount_due)
            // Only true shows the past-due sections; false or null shows the plain due date
            // instead.
            bind(vm.hasAmountPastDue) {
                if (it == true) {
                    requireView().due_by_date.visibility = View.GONE
                    requireView().past_due_sections.visibility = View.VISIBLE
                } else {
                    requireView().due_by_date.visibility = View.VISIBLE
                    requireView().past_due_sections.visibility = View.GONE
                }
            }
            // The click handler reads the description again at click time and falls back to a
            // fixed message if it has become null.
            bind(vm.exceptionDescription) {
                if (!it.isNullOrEmpty()) {
                    requireView().exceptionInfo.visibility = View.VISIBLE
                    requireView().exceptionInfo.setOnClickListener {
                        showClickableNotification(vm.exceptionDescription.get() as String? ?: "Your balance is unavailable at this time. Please call us at 1-800-555-0100.")
                    }
                } else
                    requireView().exceptionInfo.visibility = View.GONE
            }
            bind(vm.dueDate, requireView().due_by_date)
            bind(vm.currentDueAmount, requireView().current_amount_due)
            // Both the current and the past amount rerun adjustDueLayouts because the font size
            // depends on the wider of the two.
            bind(vm.currentDueAmount) {
                adjustDueLayouts()
            }
            bind(vm.pastDueAmount) {
                adjustDueLayouts()
            }
            bind(vm.currentDueDate, requireView().current_due_date)
            bind(vm.pastDueAmount, requireView().past_amount_due)
            bind(vm.pastDueDate, requireView().past_due_date)
            bind(vm.nickName, requireView().tvNickname)
            bindVisibility(vm.isNickNameVisible, requireView().tvNickname)
            bind(vm.accountNumber, requireView().tvAccountNumber)
            // The status label appears only for the exact value "CLOSED".
            bind(vm.accountStatusType) {
                requireView().tvStatus.visibility = if (it == "CLOSED") View.VISIBLE else View.GONE
            }
            bind(vm.autoPayText, requireView().auto_pay_label)

            bind(vm.lastPaymentVisible) {
                // INVISIBLE keeps the label's space in the layout, so nearby views do not move
                // when it hides.
                requireView().last_payment_label.visibility =
                    if (it == true) View.VISIBLE else View.INVISIBLE
            }
            // Only a change to the amount rebuilds this text; the date is read at the same moment,
            // so a change to the date alone does not refresh it.
            bind(vm.lastPaymentAmount) {
                val item =
                    SpannableStringBuilder("Last Payment of ${vm.lastPaymentAmount.get()} made ${vm.lastPaymentDate.get()}\u200a");
                // The bold span starts at the first match of the amount text and covers its
                // length; for example, an amount of "$45.00" bolds the six characters after "Last
                // Payment of ".
                var index = item.indexOf(vm.lastPaymentAmount.get().toString())
                item.setSpan(
                    StyleSpan(Typeface.BOLD),
                    index,
                    index + (vm.lastPaymentAmount.get()?.length ?: 0),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // The date is found the same way, by its first match in the whole sentence.
                index = item.indexOf(vm.lastPaymentDate.get().toString())
                item.setSpan(
                    StyleSpan(Typeface.BOLD),
                    index,
                    index + (vm.lastPaymentDate.get()?.length ?: 0),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                requireView().last_payment_label.text = item
            }
            bindClick(requireView().tvManage) {
                navigate(
                    R.id.action_dashboardFragment_to_accountSelectionFragment,
                    R.string.flurry_event_tapped_manage_from_dashboard
                )
            }
            bindClick(requireView().rowPowerOutages) {
                // Navigation runs inside guardDisabledFeature with the "outageReporting" key; the
                // payment and bill rows below use the same guard with their own keys.
                vm.guardDisabledFeature("outageReporting") {
                    navigate(
                        R.id.outageHubFragment,
                        R.string.flurry_event_tapped_power_outages_from_dashboard
                    )
                }
            }
            bindClick(requireView().rowPaymentOptions) {
                vm.guardDisabledFeature("payments") {
                    navigate(
                        R.id.paymentsFragment,
                        R.string.flurry_event_tapped_payment_options_from_dashboard
                    )
                }
            }
            // Unlike the other rows, My Usage navigates with no feature guard.
            bindClick(requireView().rowMyUsage) {
                navigate(
                    R.id.selectMeteredAgreementFragmentUsage,
                    R.string.flurry_event_tapped_my_usage_from_dashboard
                )
            }
            bindClick(requireView().rowViewBills) {
                vm.guardDisabledFeature("viewBill") {
                    navigate(
                        R.id.viewBillFragment,
                        R.string.flurry_event_tapped_view_bills_from_dashboard
                    )
                }
            }
            bindClick(requireView().pay_bill_label) {
                vm.guardDisabledFeature("payments") {
                    navigate(
                        R.id.makeAPaymentFragment,
                        R.string.flurry_event_tapped_pay_bill_from_dashboard
                    )
                }
            }
            bindClick(requireView().more_time_to_pay_label) {
                vm.guardDisabledFeature("payments") {
                    navigate(
                        R.id.moreTimeToPayFragment,
                        R.string.flurry_event_tapped_need_more_time_to_pay_from_dashboard
                    )
                }
            }

            bindClick(requireView().tvPaperlessLink) {
                // The analytics event depends on the current paperless state, but both branches go
                // to the same screen.
                if (vm.paperlessOn.get() as Boolean? == true)
                    logAnalyticsEvent(R.string.flurry_event_tapped_paperless_billing_details)
                else
                    logAnalyticsEvent(R.string.flurry_event_tapped_paperless_billing_enroll_now)
                navigate(R.id.paperlessBillingFragment)
            }
            // Three separate bindings each update one part of the paperless row, and each treats
            // null as off.
            bind(vm.paperlessOn) { requireView().tvPaperlessStatus.text = if (it == true) "ON" else "OFF" }
            bind(vm.paperlessOn) {
                val color = if (it == true) {
                    R.color.black
                } else {
                    R.color.main_text
                }
                requireView().tvPaperlessStatus.setTextColor(resources.getColor(color))
            }
            bind(vm.paperlessOn) { requireView().tvPaperlessLink.text = if (it == true) "DETAILS" else "ENROLL NOW" }
            bindClick(requireView().auto_pay_label) {
                showAutopayInfo()
            }
            bindClick(requireView().auto_pay_info_icon) {
                showAutopayInfo()
            }
            // Any change to the unread alert count reruns setBadge, which reads unreadCount from
            // the same manager.
            bind(NotificationsManager.getInstance().unreadAlertsCount) {
                setBadge()
            }
        }
        vm.start()
    }

    // Shrinks the due amounts and their labels so the widest one fits its column
    fun adjustDueLayouts() {
        // These are the layout params of past_due_values and past_due_labels, and their horizontal
        // margins are summed below.
        val currentDueLabels = requireView().past_due_values.layoutParams as ConstraintLayout.LayoutParams
        val pastLabels = requireView().past_due_labels.layoutParams as ConstraintLayout.LayoutParams
        val margins = currentDueLabels.rightMargin + pastLabels.leftMargin + pastLabels.rightMargin

        // The starting size is the amount's current size in pixels, so sizes reduced by an earlier
        // call are never enlarged again.
        var fontSize = requireView().current_amount_due.textSize

        val paint = TextPaint()
        paint.typeface = Typeface.DEFAULT_BOLD
        paint.textSize = fontSize

        // The label's width at the same bold size is counted as fixed space next to the amount.
        val fixedSpaceSize = paint.measureText(requireView().current_amount_due_label.text.toString())


        // The content is the wider of the two amounts plus the label width.
        val contentWidth = Math.max(paint.measureText(vm.currentDueAmount.get().toString()), paint.measureText(vm.pastDueAmount.get().toString())) + fixedSpaceSize

        // A portrait screen 1080 px wide with margins of 40 gives 1080/2 - 40 = 500 px; in
        // landscape the width is divided by 4.
        val availableSpace = (resources.displayMetrics.widthPixels / (if(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 4 else 2)) - margins;
        if (contentWidth > availableSpace) {
            // With content of 600 px and 500 px available, a 48 px font becomes 48 / (600/500) =
            // 40 px.
            fontSize /= (contentWidth / availableSpace)
        }
        // All four views get the same pixel size, so the amounts and their labels stay aligned.
        requireView().current_amount_due.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        requireView().current_amount_due_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        requireView().past_amount_due_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        requireView().past_amount_due.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
    }

    fun showAutopayInfo() {
        logAnalyticsEvent(R.string.flurry_event_tapped_autopay_icon_on_from_dashboard)
        showClickableNotification(vm.getAutoPayNotificationText())

    }

    fun showClickableNotification(text: String) {
        // The dialog has the title "Notification", one OK button and null for its last argument.
        val dialog = DialogNotifier(activity).makeInfoNotification(
            text,
            "Notification", "OK", null
        )
        clickableNotification = dialog
        dialog.show()
        // The message view is looked up after show(), when the dialog's content exists; if it is
        // missing, the text is shown without links.
        val message = dialog.findViewById<TextView>(android.R.id.message)
        if (message != null) {
            // Linkify.ALL turns phone numbers and web and email addresses in the text into
            // tappable links.
            Linkify.addLinks(
                message,
                Linkify.ALL
            )
        }
    }

    fun setupBurger(view: View) {
        // activity!! throws if the fragment is detached by the time the posted call runs.
        val navDrawer = activity!!.findViewById(com.mivimex.mobile.android.pacificpower.R.id.navDrawer) as DrawerLayout
        // The toggle drives the toolbar inside pac_bar and uses the open and close strings as
        // accessibility text.
        drawerToggle = ActionBarDrawerToggle(
            requireActivity(), navDrawer,
            requireView().pac_bar.toolbar, R.string.open, R.string.close
        )
        val drawerArrowDrawable =
            BadgeDrawerArrowDrawable(requireActivity())
        drawerArrowDrawable.isSpinEnabled = true
        drawerToggle!!.drawerArrowDrawable = drawerArrowDrawable
        navDrawer.addDrawerListener(drawerToggle!!)
        // syncState makes the icon match the drawer's current open or closed state.
        drawerToggle!!.syncState()
        val screenShiftingDrawerListener = ScreenShiftingDrawerListener(
            R.id.my_nav_host_fragment
        )
        // The same instance is added here and removed in onDestroyView.
        navDrawer.addDrawerListener(screenShiftingDrawerListener)
        shiftingListener = screenShiftingDrawerListener
    }
    fun setBadge() {
        // Updates made while the screen is not resumed are skipped; onResume calls this again, so
        // the badge catches up then.
        if (!isResumed()) return
        val drawerArrowDrawable = BadgeDrawerArrowDrawable(requireActivity())
        // A new drawable is created on each call, with the badge shown only when unreadCount is
        // above zero.
        drawerArrowDrawable.badgeEnabled =
            NotificationsManager.getInstance().unreadCount > 0
        drawerArrowDrawable.isSpinEnabled = true
        // These safe calls do nothing before setupBurger has run or after onDestroyView.
        drawerToggle?.drawerArrowDrawable = drawerArrowDrawable
        drawerToggle?.syncState()
    }
    override fun onStateChanged(state: String) {
        super.onStateChanged(state)
        // Only these two state strings get extra handling here; every state first goes through the
        // base class.
        if (state.equals("GO TO LOGIN"))
            navigate(R.id.action_dashboardFragment_to_signInFragment)
        else if (state.equals("DisplayErrorMessage"))
            showError()
    }

    override fun onResume() {
        super.onResume()
        setBadge()
    }

    override fun onPause() {
        super.onPause()
        dialog?.dismiss()
    }

    override fun onDestroyView() {
        // The drawer may not be found once the activity is gone, in which case both removals are
        // skipped.
        val navDrawer = activity?.findViewById<DrawerLayout>(com.mivimex.mobile.android.pacificpower.R.id.navDrawer)
        drawerToggle?.let { navDrawer?.removeDrawerListener(it) }
        shiftingListener?.let { navDrawer?.removeDrawerListener(it) }
        // Clearing both fields makes later setBadge calls do nothing and releases this fragment's
        // toggle.
        drawerToggle = null
        shiftingListener = null
        clickableNotification?.dismiss()
        clickableNotification = null
        // The base class is called last, after this fragment's own cleanup.
        super.onDestroyView()
    }
}

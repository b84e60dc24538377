/*
 * Shows the user's alert contacts (text number, primary phone, secondary phone and email) and
 * opens the screens that add or edit the text and secondary numbers. onViewCreated binds each
 * view-model observable to the views it drives, wires the click handlers and only then calls
 * vm.start(). pageResumed calls vm.fetchData() each time the parent pager selects this page.
 * Secondary-number visibility depends on both the primary phone number and the secondary enrolment
 * flag, so both of those bindings route through updateSecondaryNumber.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.alerts.viewmodels.AlertsContactsViewModel
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType

class AlertsContactsFragment : MvvmPacFragment<AlertsContactsViewModel>(), PageStateListener {
    /**
     * Called by AlertsManagementFragment's page listener when this tab becomes the selected page.
     */
    override fun pageResumed() {
        vm.fetchData()
    }

    override fun getViewModel() = ViewModelProvider(this)[AlertsContactsViewModel::class.java]
    override fun getAuthenticationType() = ViewAuthenticationType.AUTHENTICATED
    override fun getAnalyticsEventDescription() = getString(R.string.flurry_node_alerts_contacts)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.pac_fragment__alerts__contacts, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bind(vm.textEnrolled) {
            // The two text-number views toggle as a pair, so exactly one is visible; comparing
            // with true makes a null flag count as not enrolled and shows the prompt.
            requireView().findViewById<TextView>(R.id.tv_no_text_number).visibility = if (vm.textEnrolled.get() == true) View.GONE else View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.rl_text_number).visibility = if (vm.textEnrolled.get() == true) View.VISIBLE else View.GONE
        }

        bind(vm.secondaryNumberEnrolled) {
            updateSecondaryNumber()
        }

        bind(vm.textNumber) {
            requireView().findViewById<TextView>(R.id.tv_text_number).text = vm.textNumber.get()
        }

        // A change to the primary number can reveal or hide the secondary section, so visibility
        // is recomputed here as well as on the enrolment flag.
        bind(vm.phoneNumber) {
            requireView().findViewById<TextView>(R.id.tv_phone).text = it
            updateSecondaryNumber()
        }

        bind(vm.secondaryPhoneNumber) {
            requireView().findViewById<TextView>(R.id.tv_secondary_phone_number).text = vm.secondaryPhoneNumber.get()
        }

        bind(vm.email) {
            requireView().findViewById<TextView>(R.id.tv_email).text = vm.email.get()
        }

        // The pending label is independent of enrolment, so a pending and an enrolled number can
        // both show it.
        bind(vm.textPending) {
            requireView().findViewById<TextView>(R.id.tv_text_number_pending).visibility = if (vm.textPending.get() == true) View.VISIBLE else View.GONE
        }

        // Tapping the enrolled row and tapping the empty-state prompt both lead to the same
        // add-text-number screen.
        requireView().findViewById<ConstraintLayout>(R.id.rl_text_number).setOnClickListener {
            startAddContactActivity(if (vm.textEnrolled.get() == true) vm.phoneNumber.get().toString() else "")
        }

        requireView().findViewById<TextView>(R.id.tv_no_text_number).setOnClickListener {
            startAddContactActivity(null)
        }

        requireView().findViewById<TextView>(R.id.tv_no_secondary_number).setOnClickListener {
            startAddSecondaryNumberActivity(null)
        }

        // An enrolled secondary number is passed through for editing; otherwise an empty string is
        // sent, which differs from the null sent by the empty-state prompt.
        requireView().findViewById<ConstraintLayout>(R.id.rl_secondary_phone_number).setOnClickListener {
            startAddSecondaryNumberActivity(if (vm.secondaryNumberEnrolled.get() == true) vm.secondaryPhoneNumber.get().toString() else "")
        }


        vm.start()
    }

    // The secondary number section is only shown once a primary phone number exists.
    fun updateSecondaryNumber(){
        // isEmpty treats null and "" alike, so with no primary number both secondary views are
        // hidden, whatever the secondary enrolment flag says.
        if (!TextUtils.isEmpty(vm.phoneNumber.get())) {
            requireView().findViewById<TextView>(R.id.tv_no_secondary_number).visibility = if (vm.secondaryNumberEnrolled.get() == true) View.GONE else View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.rl_secondary_phone_number).visibility = if (vm.secondaryNumberEnrolled.get() == true) View.VISIBLE else View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.tv_no_secondary_number).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.rl_secondary_phone_number).visibility = View.GONE
        }
    }

    fun startAddSecondaryNumberActivity(phoneNumber: String?) {
        // A null primary number becomes "", which then passes through the digit filter unchanged.
        val primary = vm.phoneNumber.get() ?: ""
        navigate(
                R.id.action_alertsManagementFragment_to_addSecondaryPhoneNumberFragment,
                AlertsSecondaryPhoneNumberFragment.newInstanceBundle(
                    primary.replace("[^\\d]".toRegex(), ""),
                    phoneNumber,
                    vm.secondaryNumberContactId.get()
            )
        )
    }

    /**
     * The destination bundle is built from the view model's current text number, contact id and
     * pending flag at tap time.
     */
    fun startAddContactActivity(phoneNumber: String?) {
        navigate(
                R.id.action_alertsManagementFragment_to_alertsAddTextNumberFragment,
                AlertsAddTextNumberFragment.newInstanceBundle(
                        vm.textNumber.get(),
                        vm.textContactId.get(),
                        vm.textPending.get()
                )
        )
    }

}

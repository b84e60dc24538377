/*
 * Shows the alert program list as the programs page of the alerts pager and turns view-model state
 * strings into navigation, dialogs or list refreshes. onStart calls vm.start, and onResume fetches
 * data only for a logged-in user. The adapter reads vm directly, so each state change or page
 * resume only needs notifyDataSetChanged. Program rows lead to a threshold screen chosen by
 * vm.selectedProgram, and the contacts state moves the parent pager to its second page.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.alerts.ui.AlertsSettingsAdapter
import com.mivimex.mobile.android.pacificorp.alerts.viewmodels.AlertsSettingsViewModel
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.extensions.setTitle
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType

class AlertsSettingsFragment : MvvmPacFragment<AlertsSettingsViewModel>(), PageStateListener {

    /**
     * Called through PageStateListener; redraws rows from the view model's current data without
     * fetching again.
     */
    override fun pageResumed() {
        requireView().findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
    }

    /**
     * A provider scoped to this fragment returns the same view model instance for as long as the
     * fragment's store lives, including across configuration changes.
     */
    override fun getViewModel(): AlertsSettingsViewModel {
        return ViewModelProvider(this)[AlertsSettingsViewModel::class.java]
    }

    override fun getAuthenticationType(): ViewAuthenticationType {
        return ViewAuthenticationType.AUTHENTICATED
    }

    override fun getAnalyticsEventDescription(): String {
        return getString(R.string.flurry_node_alert_settings)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pac_fragment__alerts__settings, container, false)
    }

    override fun onPause() {
        super.onPause()

        // Closes any dialog still showing; if dialog is null nothing happens.
        dialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // With no logged-in user nothing is fetched, and the list keeps what the adapter already
        // shows.
        if(UserManager.getInstance().isLoggedIn()) {
            vm.fetchData()
            requireView().findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter gets vm itself rather than a list, so later refreshes need no new data;
        // activity!! throws if the fragment is detached.
        requireView().findViewById<RecyclerView>(R.id.list).adapter =
                AlertsSettingsAdapter(
                    vm,
                    activity!!
                )

        requireView().findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager =
                LinearLayoutManager(activity)
    }

    override fun onStart() {
        super.onStart()
        vm.start()
    }


    override fun onStateChanged(state: String) {
        // Clears the progress flag for every state, including strings not matched below.
        vm.inProgress.set(false)
        when (state){
            AlertsSettingsViewModel.START_THRESHOLD_ACTIVITY_STATE ->
            {
                startThresholdActivity()
            }
            AlertsSettingsViewModel.LIST_UPDATED_STATE ->
            {
                Log.e("TAG","Updating the list")
                requireView().findViewById<RecyclerView>(R.id.list).adapter?.notifyDataSetChanged()
            }
            AlertsSettingsViewModel.DISPLAY_ERROR_MESSAGE_STATE ->
            {
                showError()
                requireView().findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
            }
            AlertsSettingsViewModel.NOT_ENROLLED_SATE ->{
                dialog?.errorNotification(getString(R.string.alerts__dialog__sms_not_enrolled))
                requireView().findViewById<RecyclerView>(R.id.list)?.adapter?.notifyDataSetChanged()
            }
            // Index 1 is AlertsContactsFragment in AlertsTabAdapter; if the parent view or pager
            // is missing, the null-checked calls do nothing.
            AlertsSettingsViewModel.GO_TO_MY_CONTACTS_STATE ->
            {
                (parentFragment?.view?.findViewById<View>(R.id.viewpager) as ViewPager?)?.setCurrentItem(1)
            }
        }

    }
    /**
     * The high-bill screen gets program and channel, the billing notice only the program, and
     * weekly usage only the channel; any other key leaves the screen and title unchanged.
     */
    fun startThresholdActivity(){
        val selectedProgram = vm.selectedProgram
        if (selectedProgram == AlertsSettingsViewModel.HIGH_BILL_KEY){

            navigate(R.id.action_alertsManagementFragment_to_alertsProjectedBillFragment , AlertsProjectedBillFragment.newInstanceBundle(vm.selectedProgram, vm.selectedChannel))
            setTitle(R.string.alerts__projected_bill__title)
        }else if (selectedProgram == AlertsSettingsViewModel.BILLING_ALERT_KEY){
            navigate(R.id.action_alertsManagementFragment_to_alertsBillNoticeFragment ,AlertsBillNoticeFragment.newInstanceBundle(vm.selectedProgram))
            setTitle(R.string.alerts__billing_notice__title)
        }else if (selectedProgram == AlertsSettingsViewModel.WEEKLY_USAGE_KEY){
            navigate(R.id.action_AlertsManagementFragment_to_alertsWklyEnCostNoticeFragment , AlertsWklyEnCostNoticeFragment.newInstanceBundle(vm.selectedChannel))
            setTitle(R.string.alerts__weekly_energy_cost_title)
        }

    }


}

/*
 * Hosts the alerts screen, with a back button and a ViewPager whose tabs come from
 * AlertsTabAdapter. When a page is selected, the listener looks up that page's fragment in the
 * adapter and calls pageResumed so the page can refresh. The fragment is registered on the event
 * bus from onCreate to onDestroy, and a ResetPagerEvent returns the pager to the first tab. If the
 * view is missing or state is already saved, the reset is recorded in resetPending and applied on
 * the next onResume.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.alerts.viewmodels.AlertsViewModel
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType
import com.squareup.otto.Subscribe

class AlertsManagementFragment : MvvmPacFragment<AlertsViewModel>() {

    /**
     * Carries no data; receiving this type on the bus is the whole signal.
     */
    class ResetPagerEvent

    override fun getViewModel() = ViewModelProvider(this)[AlertsViewModel::class.java]
    override fun getAuthenticationType() = ViewAuthenticationType.AUTHENTICATED
    override fun getAnalyticsEventDescription() = getString(R.string.flurry_node_alerts)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pac_fragment__alerts__alerts, container, false)?.apply {
            findViewById<View>(R.id.button)?.setOnClickListener {
                // Pops the fragment manager's back stack when the layout's button is tapped.
                fragmentManager?.popBackStack()
            }
        }
    }

    /**
     * Set by onPagerReset when it cannot switch tabs, and cleared once onResume applies the reset.
     */
    var resetPending = false

    // Notifies the newly selected tab's page that it has become visible.
    val pageListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            // The adapter's entry for this position, or what it resolves to, may be null, and in
            // that case no page is notified.
            val fragStateListener = (requireView().findViewById<ViewPager>(R.id.viewpager).adapter as AlertsTabAdapter)
                    .fragments.get(position)?.get()
            fragStateListener?.pageResumed()
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter = AlertsTabAdapter(childFragmentManager)
        requireView().findViewById<TabLayout>(R.id.pager_tabs).setupWithViewPager(requireView().findViewById(R.id.viewpager))
        requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(0)
        // The listener is attached after setCurrentItem(0), so that initial selection does not
        // reach onPageSelected.
        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(pageListener)

        vm.start()
    }

    override fun onResume() {
        super.onResume()
        if(resetPending) {
            requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(0, true)
            resetPending = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration spans onCreate to onDestroy, which is longer than the view's life, so
        // events can arrive while there is no view.
        bus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        bus.unregister(this)
    }

    // Resets to the first tab now if possible, otherwise on the next resume.
    @Subscribe
    fun onPagerReset(event: ResetPagerEvent){
        // With no view, or with state already saved, the reset is deferred rather than touching
        // the pager.
        if(isStateSaved || view?.findViewById<ViewPager>(R.id.viewpager) == null){
            resetPending = true
        } else {
            requireView().findViewById<ViewPager>(R.id.viewpager).setCurrentItem(0, true)
            resetPending = false
        }
    }

    companion object {
        fun newInstance() = AlertsManagementFragment()
    }
}

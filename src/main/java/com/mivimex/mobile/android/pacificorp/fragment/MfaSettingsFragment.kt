/*
 * Hosts the MFA settings screen, where a switch both reflects and changes whether MFA is enabled
 * through the view model. User taps on the switch go to vm.toggleMfa, while changes to
 * vm.mfaEnabled flow back through updateToggle, which also swaps the enrolled and not-enrolled
 * panels. View-model state strings arrive in onStateChanged, which can launch MfaActivity for
 * result through showMfa in enroll or edit-number mode.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.activity.MfaActivity
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.util.setClickableLink
import com.mivimex.mobile.android.pacificorp.viewmodels.MfaSettingsViewModel

class MfaSettingsFragment(): MvvmPacFragment<MfaSettingsViewModel>() {
    companion object {
        /**
         * Request code that showMfa passes to startActivityForResult, so the result from
         * MfaActivity can be matched to this screen.
         */
        const val REQUEST_CODE = 1753
    }

    override fun getViewModel(): MfaSettingsViewModel {
        return ViewModelProvider(this).get(MfaSettingsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pac_fragment__mfa__settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This listener fires on user taps and also when updateToggle sets isChecked in code, so
        // the silentToggleUpdate check keeps a view-model-driven change from being sent back as a
        // new toggle request.
        requireView().findViewById<SwitchCompat>(R.id.sw_mfa).setOnCheckedChangeListener { _, enabled ->
            logAnalyticsEvent(if (enabled) R.string.flurry_event_mfa_settings_tap_enable else R.string.flurry_event_mfa_settings_tap_disable)
            if (!silentToggleUpdate) {
                vm.toggleMfa(enabled)
            }
        }
        // Every change to vm.mfaEnabled re-runs updateToggle, so the switch and both panels follow
        // the view-model value.
        bind(vm.mfaEnabled, ::updateToggle)
        bind(vm.phone, requireView().findViewById<TextView>(R.id.tv_phone_number))
        requireView().findViewById<TextView>(R.id.tv_no_access).setClickableLink(getString(R.string.mfa_review_phone__no_access_update_link), true) {
            logAnalyticsEvent(R.string.flurry_event_mfa_tap_on_update_phone)
            showMfa("EDIT_NUMBER", true)
        }
    }

    /**
     * True only while updateToggle runs; it marks switch changes that come from code rather than
     * from the user.
     */
    var silentToggleUpdate = false
    fun updateToggle(enabled: Boolean?) {
        silentToggleUpdate = true
        // A null value counts as disabled, and isChecked is written only when it differs, so no
        // extra listener call happens when the switch already matches (for example, null with the
        // switch off leaves it untouched).
        if ((enabled == true) != requireView().findViewById<SwitchCompat>(R.id.sw_mfa).isChecked) {
            requireView().findViewById<SwitchCompat>(R.id.sw_mfa).isChecked = enabled ?: false
        }
        // The two panels are always opposite: enabled shows mfa_enrolled, while false or null
        // shows mfa_not_enrolled.
        requireView().findViewById<LinearLayout>(R.id.mfa_enrolled).visibility = if (enabled == true) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.mfa_not_enrolled).visibility = if (enabled == true) View.GONE else View.VISIBLE
        silentToggleUpdate = false
    }

    override fun onStart() {
        super.onStart()
        vm.start()
    }

    /**
     * Runs again on return from MfaActivity or the background, so the switch is brought back in
     * line with the stored value even if it was left flipped.
     */
    override fun onResume() {
        super.onResume()
        // check to make sure switch matches state
        updateToggle(vm.mfaEnabled.get())
    }

    override fun onStateChanged(state: String) {
        when(state) {
            "STATE_ON_LOAD_FETCHED" -> vm.onOnLoadFetched()
            "DisplayErrorMessage" -> {
                // The user's tap has already flipped the switch, so after a failed toggle this
                // resets it to the view model's value before the error is shown.
                updateToggle(vm.mfaEnabled.get())
                showError()
            }
            "STATE_ENROLL" -> showMfa("ENROLL")
        }
    }

    /**
     * Extras tell MfaActivity which mode to open, whether it came from settings (read back by
     * MfaVerifyCodeFragment), which caller started it and on which fragment the flow ends.
     */
    fun showMfa(mode: String, isUpdatingFromSettings: Boolean = false) {
        val intent = Intent(activity, MfaActivity::class.java)
        intent.putExtra("mode", mode)
        intent.putExtra("KEY_IS_UPDATING_FROM_SETTINGS", isUpdatingFromSettings)
        intent.putExtra("KEY_MFA_CALLER", "MfaSettingsFragment")
        intent.putExtra("KEY_EXIT_ON_FRAGMENT", "MfaVerifyCodeFragment")
        startActivityForResult(intent, REQUEST_CODE)
    }

    override fun getAnalyticsEventDescription(): String {
        return "MFA settings"
    }
}

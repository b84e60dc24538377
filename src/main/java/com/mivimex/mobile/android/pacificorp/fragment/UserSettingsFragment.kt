/*
 * Settings screen with rows for fingerprint login, password change and MFA settings, each wired in
 * onViewCreated to navigate elsewhere. The fingerprint row hands an analytics event resource to
 * navigate. The password row logs its event first, then navigates through generated directions
 * that carry the current username. The MFA row navigates with no event. The fingerprint row is
 * shown or hidden from vm.isFingerprintAvailable, read once each time the view is created.
 */
package com.mivimex.mobile.android.pacificorp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.view.FormRow
import com.mivimex.mobile.android.pacificorp.viewmodels.UserSettingsViewModel

class UserSettingsFragment : MvvmPacFragment<UserSettingsViewModel>() {

    override fun getViewModel(): UserSettingsViewModel = ViewModelProvider(this).get(UserSettingsViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pac__fragment__user_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().apply {
            findViewById<FormRow>(R.id.row_touch_id).apply {
                bindClick(this) {
                    navigate(
                        R.id.action_userSettingsFragment_to_fingerprintFragment,
                        R.string.flurry_event_tapped_on_fingerprint_authentication_from_settings
                    )
                }
            }

            findViewById<FormRow>(R.id.row_change_password).apply {
                bindClick(this) {
                    logAnalyticsEvent(R.string.flurry_event_tapped_on_changed_password_from_my_settings)
                    // The username is read from UserManager at tap time, not at view creation, so
                    // it is the one current when the row is tapped.
                    with(UserSettingsFragmentDirections.actionUserSettingsFragmentToChangePasswordFragment(
                        UserManager.getInstance().username)) {
                        navigate(this)
                    }
                }
            }

            findViewById<FormRow>(R.id.row_mfa).apply {
                bindClick(this) {
                    // No analytics event resource is passed here, unlike the other two rows.
                    navigate(R.id.action_userSettingsFragment_to_mfaSettingsFragment)
                }
            }

            // The core-ktx isVisible setter uses GONE for false, so a hidden row takes no layout
            // space. Nothing in this class changes the value again until the view is recreated.
            requireView().findViewById<FormRow>(R.id.row_touch_id).isVisible = with(vm) {
                isFingerprintAvailable
            }

        }
    }

    override fun getAnalyticsEventDescription(): String = "User Settings"
}

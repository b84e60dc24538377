/*
 * Shows alert settings as a RecyclerView list: a header row followed by one row per entry in
 * viewModel.items. getItemViewType gives position 0 type 0 and every other position type 1.
 * onCreateViewHolder inflates the header or program layout to match, and onBindViewHolder fills
 * it. A program row shows a switch for each channel the program is eligible for, checked when the
 * user is enrolled in that channel. Toggles go back to the view model with the item's index in
 * items. The header text carries a link that moves the view model to GO_TO_MY_CONTACTS_STATE.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.alerts.services.AlertsProgramItem
import com.mivimex.mobile.android.pacificorp.alerts.viewmodels.AlertsSettingsViewModel
import com.mivimex.mobile.android.pacificorp.util.TextUtil

class AlertsSettingsAdapter(val viewModel: AlertsSettingsViewModel, val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            0 -> {
                with(holder as AlertsSettingsHeaderViewHolder) {
                    tvInformation.text = viewModel.tvInformation
                    // Makes TEXT_LINK_SUBSTRING inside the header text clickable; a tap asks the
                    // view model for GO_TO_MY_CONTACTS_STATE.
                    TextUtil.setClickableLink(tvInformation, AlertsSettingsViewModel.TEXT_LINK_SUBSTRING, {
                        viewModel.updateState(AlertsSettingsViewModel.GO_TO_MY_CONTACTS_STATE)
                    }, true)
                }
            }
            1 -> {
                with(holder as AlertsSettingsViewHolder) {
                    // Row 0 is the header, so program items start at position 1
                    val adjustedPosition = position - 1
                    // The name is set only when the title view was found.
                    title?.apply { title.text = (viewModel.items[adjustedPosition] as AlertsProgramItem?)?.name }
                    description.text = (viewModel.items[adjustedPosition] as AlertsProgramItem?)?.description
                    // Each channel switch is shown only if the program lists that channel code as
                    // eligible, otherwise GONE; the codes are E_MAIL, SMS, PUSH and IVR.
                    emailSwitch.visibility = if ((viewModel.items[adjustedPosition] as AlertsProgramItem).eligibleChannels.contains("E_MAIL")) View.VISIBLE else View.GONE
                    // The listener is cleared before isChecked is set, so restoring a recycled
                    // switch does not fire the previous row's listener and send a false enrollment
                    // change.
                    emailSwitch.setOnCheckedChangeListener(null)
                    emailSwitch.isChecked = (viewModel.items[adjustedPosition] as AlertsProgramItem).enrolledChannels.contains("E_MAIL")
                    // A switch is enabled when the program is eligible or the switch is already
                    // on. An ineligible program enrolled in E_MAIL can still be switched off, but
                    // an unenrolled one cannot be switched on.
                    emailSwitch.isEnabled = (viewModel.items[adjustedPosition] as AlertsProgramItem).isProgramEligible || emailSwitch.isChecked
                    // The lambda captures adjustedPosition, so a toggle updates the item in items
                    // that this row was bound to.
                    emailSwitch.setOnCheckedChangeListener { _, isChecked -> viewModel.updateEmailEnrollment(adjustedPosition, isChecked) }
                    smsSwitch.visibility = if ((viewModel.items[adjustedPosition] as AlertsProgramItem).eligibleChannels.contains("SMS")) View.VISIBLE else View.GONE
                    smsSwitch.setOnCheckedChangeListener(null)
                    smsSwitch.isChecked = (viewModel.items[adjustedPosition] as AlertsProgramItem).enrolledChannels.contains("SMS")
                    smsSwitch.isEnabled = (viewModel.items[adjustedPosition] as AlertsProgramItem).isProgramEligible || smsSwitch.isChecked
                    smsSwitch.setOnCheckedChangeListener { _, isChecked -> viewModel.updateSmsEnrollment(adjustedPosition, isChecked) }
                    pushSwitch.visibility = if ((viewModel.items[adjustedPosition] as AlertsProgramItem).eligibleChannels.contains("PUSH")) View.VISIBLE else View.GONE
                    pushSwitch.setOnCheckedChangeListener(null)
                    pushSwitch.isChecked = (viewModel.items[adjustedPosition] as AlertsProgramItem).enrolledChannels.contains("PUSH")
                    pushSwitch.isEnabled = (viewModel.items[adjustedPosition] as AlertsProgramItem).isProgramEligible || pushSwitch.isChecked
                    pushSwitch.setOnCheckedChangeListener { _, isChecked -> viewModel.updatePushEnrollment(adjustedPosition, isChecked) }
                    voiceSwitch.visibility = if ((viewModel.items[adjustedPosition] as AlertsProgramItem).eligibleChannels.contains("IVR")) View.VISIBLE else View.GONE
                    voiceSwitch.setOnCheckedChangeListener(null)
                    voiceSwitch.isChecked = (viewModel.items[adjustedPosition] as AlertsProgramItem).enrolledChannels.contains("IVR")
                    voiceSwitch.isEnabled = (viewModel.items[adjustedPosition] as AlertsProgramItem).isProgramEligible || voiceSwitch.isChecked
                    voiceSwitch.setOnCheckedChangeListener { _, isChecked -> viewModel.updateVoiceEnrollment(adjustedPosition, isChecked) }
                    // The threshold link is shown only when the item has a threshold and the view
                    // model allows it. Otherwise it is GONE and takes no space. A tap opens
                    // threshold editing for this index.
                    if (viewModel.hasThreshold(adjustedPosition) && viewModel.shouldShowThreshold(adjustedPosition)) {
                        thresholdLink.visibility = if (viewModel.shouldShowThreshold(adjustedPosition)) View.VISIBLE else View.INVISIBLE
                        thresholdLink.text = (viewModel.items[adjustedPosition] as AlertsProgramItem).threshold
                        thresholdLink.setTextColor(ContextCompat.getColor(context, R.color.pac_blue))
                        thresholdLink.setOnClickListener { viewModel.goToEditThreshold(adjustedPosition) }
                    } else {
                        thresholdLink.visibility = View.GONE
                    }
                    // The ineligibility notice is shown exactly when the program is not eligible.
                    ineligibleText.visibility = if ((viewModel.items[adjustedPosition] as AlertsProgramItem).isProgramEligible) View.GONE else View.VISIBLE
                }
            }
        }
    }

    /**
     * One extra row for the header, so an empty items list still shows the header.
     */
    override fun getItemCount() = viewModel.items.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            AlertsSettingsHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.pac_item__alerts__settings_header, parent, false))
        } else {
            AlertsSettingsViewHolder(LayoutInflater.from(context).inflate(R.layout.pac_item__alerts__program, parent, false))
        }
    }

    /**
     * For example, position 0 gives type 0 (header), and position 3 gives type 1 and binds
     * items[2].
     */
    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1
}

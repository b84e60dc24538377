/*
 * Holds the views of one alert-program row: title, description, four channel switches, the
 * threshold link and the ineligibility text. Each view is found by id once, when the holder is
 * created. AlertsSettingsAdapter then sets their text, checked state, visibility and listeners on
 * every bind.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.mivimex.mobile.android.pacificorp.R

class AlertsSettingsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title = view.findViewById<TextView>(R.id.tv_title)
    val description = view.findViewById<TextView>(R.id.tv_description)
    var smsSwitch = view.findViewById<SwitchCompat>(R.id.sw_text)
    var emailSwitch = view.findViewById<SwitchCompat>(R.id.sw_email)
    var pushSwitch = view.findViewById<SwitchCompat>(R.id.sw_app_notifications)
    var thresholdLink = view.findViewById<TextView>(R.id.tv_threshold_link)
    var voiceSwitch = view.findViewById<SwitchCompat>(R.id.sw_voice)
    var ineligibleText = view.findViewById<TextView>(R.id.tv_ineligble_text)
}

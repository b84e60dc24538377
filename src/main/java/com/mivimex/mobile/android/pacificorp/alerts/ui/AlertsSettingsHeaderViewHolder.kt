/*
 * Holds the header row's information TextView, found by id once when the holder is created and
 * reused on each bind.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mivimex.mobile.android.pacificorp.R

class AlertsSettingsHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val tvInformation = view.findViewById<TextView>(R.id.tv_information)
}

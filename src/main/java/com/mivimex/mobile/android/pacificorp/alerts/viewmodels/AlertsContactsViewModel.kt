/*
 * Fills the display fields for alert contact channels from the repository's contact list.
 * fetchData() runs again every time the on-load data is refreshed, and its result is mapped
 * through setFields. setFields resets the text-message and secondary-number fields, then routes
 * each contact by its channel type. Text-message, email, primary voice and secondary voice
 * channels each fill their own fields, and unmatched types are ignored. start() does nothing.
 */
package com.mivimex.mobile.android.pacificorp.alerts.viewmodels

import android.text.TextUtils

import androidx.databinding.ObservableField

import com.caltavik.stitchclientandroid.dto.notifi.Contact
import com.caltavik.stitchclientandroid.dto.notifi.collections.Contacts
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.OnLoadResponse
import com.mivimex.mobile.android.pacificorp.util.PhoneFormatter

class AlertsContactsViewModel: BaseAlertsViewModel() {

    override fun onLoadUpdated(onLoad: OnLoadResponse) {
        fetchData()
    }

    val textEnrolled = ObservableField<Boolean>()
    val textPending = ObservableField<Boolean>()
    val textNumber = ObservableField<String>()
    val textContactId = ObservableField<Int>()
    val email = ObservableField<String>()
    val phoneNumber = ObservableField<String>()
    val secondaryNumberEnrolled = ObservableField<Boolean>()
    val secondaryPhoneNumber = ObservableField<String>()
    val secondaryNumberContactId = ObservableField<Int>()

    fun fetchData() {
        wrapRepoRequest(repo.getContacts().map {
            setFields(it)
        })
    }

    /**
     * Only the text-message and secondary-number fields are reset before the loop. Email,
     * phoneNumber and the contact IDs keep whatever the last load set unless a matching contact
     * arrives.
     */
    fun setFields(contacts: Contacts) {
        // Progress is cleared here because this is where fetched contacts arrive.
        inProgress.set(false)
        textEnrolled.set(false)
        textNumber.set("")
        textPending.set(false)
        secondaryPhoneNumber.set("")
        secondaryNumberEnrolled.set(false)

        // If several contacts share a channel type, the last one in the list wins.
        for(contact: Contact in contacts) {
            when(contact.channelType) {
                "SMS" -> {
                    textEnrolled.set(true)
                    textNumber.set(PhoneFormatter.formatPhone(contact.contact))
                    // A text-message contact that is not enabled is shown as pending.
                    textPending.set(!contact.enabled)
                    textContactId.set(contact.id)
                }
                "E_MAIL" -> {
                    email.set(contact.contact)
                }
                "IVR" -> {
                    phoneNumber.set(PhoneFormatter.formatPhone(contact.contact))
                }
                "IVR2" -> {
                    secondaryNumberEnrolled.set(true)
                    secondaryPhoneNumber.set(PhoneFormatter.formatPhone(contact.contact))
                    secondaryNumberContactId.set(contact.id)
                }
            }
        }

        // Without a primary phone number the secondary number is not shown
        if (TextUtils.isEmpty(phoneNumber.get()?.trim())) {
            secondaryNumberEnrolled.set(false)
            secondaryPhoneNumber.set("")
        }
    }

    fun start() {

    }
}

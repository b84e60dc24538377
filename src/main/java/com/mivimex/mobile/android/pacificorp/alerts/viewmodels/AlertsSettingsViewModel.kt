/*
 * Backs the alerts settings list: it holds the program items and the SMS contact state. It turns
 * each channel switch change into an enrollment, an unenrollment or a move to the threshold
 * screen, and reports the outcome as a named state through updateState or concatRepoRequests. Each
 * onLoad update goes through fetchData, which reloads both contacts and programs. The positional
 * methods all index into items, so a position must come from the current list. selectedProgram and
 * selectedChannel are set before the threshold state is raised, so the handler of that state can
 * read them.
 */
package com.mivimex.mobile.android.pacificorp.alerts.viewmodels

import com.caltavik.stitchclientandroid.dto.notifi.collections.Contacts
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.alerts.services.AlertsProgramItem
import com.mivimex.mobile.android.pacificorp.manager.NotificationsManager
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.OnLoadResponse
import com.mivimex.mobile.android.pacificorp.util.Log
import com.mivimex.mobile.android.pacificorp.util.PhoneFormatter

class AlertsSettingsViewModel : BaseAlertsViewModel() {
    companion object {
        /**
         * Program codes compared against AlertsProgramItem.code to choose threshold and enrollment
         * behavior.
         */
        val WEEKLY_USAGE_KEY = "WKLYUSAGE"
        val BILLING_ALERT_KEY = "BILNGALERT"
        val HIGH_BILL_KEY = "HIGHBILL"

        /**
         * State names passed to updateState or concatRepoRequests to report which outcome
         * occurred.
         */
        val START_THRESHOLD_ACTIVITY_STATE = "SetThresholdAndEnroll"
        val NOT_ENROLLED_SATE = "NotEnrolledError"
        val DISPLAY_ERROR_MESSAGE_STATE = "DisplayErrorMessage"
        val LIST_UPDATED_STATE = "ListUpdated"
        val GO_TO_MY_CONTACTS_STATE = "goToMyContacts"

        /**
         * Channel names used for enrollment requests and for matching contact channel types and
         * enrolledChannels entries.
         */
        val E_MAIL_CHANNEL = "E_MAIL"
        val SMS_CHANNEL = "SMS"
        val IVR_CHANNEL = "IVR"
        val PUSH_CHANNEL = "PUSH"

        val TEXT_LINK_SUBSTRING = "make changes anytime"
    }

    /**
     * Marks smsNumber as having no SMS contact; updateSmsEnrollment compares against it, so a
     * formatted phone number must not equal it.
     */
    val NOT_ENROLLED_LABEL = "Not enrolled"

    /**
     * fetchData clears and refills this list in place, and callers index it directly, so a
     * position from an older list can point at the wrong item or be out of range.
     */
    var items = ArrayList<AlertsProgramItem>()
    var smsNumber = NOT_ENROLLED_LABEL
    /**
     * True when the latest SMS contact exists but is not enabled; only setSmsData sets it.
     */
    var isTextPending = false
    var tvInformation = ""

    /**
     * Set to a channel before an enrollment opens the threshold screen, and cleared by
     * goToEditThreshold.
     */
    var selectedChannel = ""
    var selectedProgram = ""
    /**
     * After one successful push contact add, every later push change, unenrolls included, goes
     * through addContact again.
     */
    var addContactSucceeded = false

    /**
     * The response itself is not read; any onLoad update triggers a full reload.
     */
    override fun onLoadUpdated(onLoad: OnLoadResponse) {
        fetchData()
    }

    /**
     * A null threshold and an empty one both count as having none.
     */
    fun hasThreshold(pos: Int): Boolean {
        val threshold = items[pos].threshold
        return threshold != null && threshold.isNotEmpty()
    }

    /**
     * Ineligible programs never show a threshold, and weekly usage never does. Billing shows one
     * only when E_MAIL is among its enrolled channels, so a program enrolled in SMS alone gives
     * false. Other programs show one when the cached onLoad has an active enrollment, and a null
     * code is checked as an empty string.
     */
    fun shouldShowThreshold(pos: Int): Boolean {
        return when {
            !items[pos].isProgramEligible -> false
            items[pos].code == BILLING_ALERT_KEY -> items[pos].enrolledChannels.contains(E_MAIL_CHANNEL)
            items[pos].code == WEEKLY_USAGE_KEY -> false
            else -> alreadyHasEnrollments(items[pos].code ?: "")
        }
    }

    fun updateEmailEnrollment(pos : Int, isEnrolled : Boolean){
        updateEnrollment(E_MAIL_CHANNEL, pos, isEnrolled)
    }

    fun updateSmsEnrollment(pos: Int, isEnrolled: Boolean) {
        //Report not enrolled if the SMS contact is pending or missing
        if(isTextPending || smsNumber == NOT_ENROLLED_LABEL){
            updateState(NOT_ENROLLED_SATE)
        }
        else{
            updateEnrollment(SMS_CHANNEL, pos, isEnrolled)
        }

    }

    /**
     * A push enrollment first needs a registered contact, so the enrollment is sent only from the
     * addContact success callback. On error, an error message is set and
     * DISPLAY_ERROR_MESSAGE_STATE is raised instead.
     */
    fun updatePushEnrollment(pos : Int, isEnrolled : Boolean){
        inProgress.set(true)
        if(isEnrolled || addContactSucceeded){
            NotificationsManager.addContact(PacificorpApp.getContext(), object: NotificationsManager.AddContactListener{
                override fun addContactSuccess() {
                    // Exceptions thrown while enrolling inside the callback are logged, not
                    // rethrown.
                    try {
                        addContactSucceeded = true
                        updateEnrollment(PUSH_CHANNEL, pos, isEnrolled)
                    }
                    catch (e: Exception){
                        Log.e("ifdebug","Add contact timed out (on success).")
                    }
                }

                override fun addContactError(error: String) {
                    errorMessage.set(getString(R.string.error_add_contact_failed))
                    updateState(DISPLAY_ERROR_MESSAGE_STATE)
                }
            })
        }
        else{
            updateEnrollment(PUSH_CHANNEL, pos, isEnrolled)
        }
    }

    fun updateVoiceEnrollment(pos : Int, isEnrolled : Boolean){
        updateEnrollment(IVR_CHANNEL, pos, isEnrolled)
    }

    /*
    Enrolls or unenrolls a user
     */
    fun updateEnrollment(channel: String, pos: Int, isEnrolled: Boolean){
        // Logged before any branch, so the event is recorded even when the flow only opens the
        // threshold screen.
        logEnrollmentAnalyticsEvent(channel, pos, isEnrolled)
        // A null code becomes an empty string, which matches no program key and falls through to
        // the plain add or remove.
        selectedProgram = items[pos].code ?: ""
        if(isEnrolled){
            //if this is the weekly usage alert and the user is not already enrolled
            if(selectedProgram == WEEKLY_USAGE_KEY && !alreadyHasEnrollments(selectedProgram)){
                selectedChannel = channel
                updateState(START_THRESHOLD_ACTIVITY_STATE)
            }
            //If the program has a threshold and this is either an e-mail enrollment for billing or the first enrollment in another program
            else if (hasThreshold(pos) && (selectedProgram == BILLING_ALERT_KEY || !alreadyHasEnrollments(selectedProgram)) && (selectedProgram != BILLING_ALERT_KEY || channel == E_MAIL_CHANNEL)) {
                //Open set threshold activity to set threshold
                selectedChannel = channel

                //Billing alerts are enrolled first, then the threshold screen is opened
                if (selectedProgram == BILLING_ALERT_KEY) {
                    // Example: billing over E_MAIL with a threshold is enrolled and onLoad
                    // reloaded before the threshold state. Over SMS the last clause fails and the
                    // plain add below runs. A first high-bill enrollment with a threshold opens
                    // the threshold screen without adding any enrollment here.
                    concatRepoRequests(START_THRESHOLD_ACTIVITY_STATE, repo.addEnrollment(selectedProgram, channel), repo.getOnLoad(true))
                }
                else {
                    updateState(START_THRESHOLD_ACTIVITY_STATE)
                }
            }
            //Otherwise add the enrollment and reload
            else {
                // Passes an empty state name, unlike the LIST_UPDATED_STATE that the unenroll path
                // uses.
                concatRepoRequests("", repo.addEnrollment(selectedProgram, channel), repo.getOnLoad(true))
            }
        }
        else {
            //continue to  unenroll
            concatRepoRequests(LIST_UPDATED_STATE, repo.removeEnrollment(selectedProgram, channel), repo.getOnLoad(true))
        }
    }

    fun alreadyHasEnrollments(program: String): Boolean{
        // Reads only the cached onLoad response, with no request. A missing cache or enrollments
        // list yields false, and inactive enrollments are ignored.
        return repo.onLoadCache?.enrollments?.any { enrollment -> enrollment.programCode == program && enrollment.active } ?: false
    }

    fun start(){
        tvInformation = getString(R.string.alerts_additional_information)
    }

    /*
    Refreshes contacts and programs; called from onLoadUpdated.
     */
    fun fetchData(){
        //fetch new data
        concatRepoRequests(LIST_UPDATED_STATE,
                repo.getContacts().map { contacts ->  setSmsData(contacts) },
                repo.getPrograms().map { items.clear(); items.addAll(it) })
    }

    /**
     * Clears any channel left from an earlier enrollment before raising the threshold state.
     */
    fun goToEditThreshold(pos: Int) {
        selectedProgram = items[pos].code ?: ""
        selectedChannel = ""

        when(selectedProgram){
            HIGH_BILL_KEY -> logAnalyticsEvent(getString(R.string.flurry_event_alerts_tap_threshold_link))
            BILLING_ALERT_KEY -> logAnalyticsEvent(getString(R.string.flurry_event_alerts_tap_attach_copy_link))
        }

        updateState(START_THRESHOLD_ACTIVITY_STATE)
    }

    /**
     * When several SMS contacts exist, only the last one is used. With none, the number falls back
     * to NOT_ENROLLED_LABEL and pending is cleared, which makes updateSmsEnrollment report
     * NOT_ENROLLED_SATE.
     */
    fun setSmsData(contacts: Contacts){
        with(contacts.filter { it.channelType == SMS_CHANNEL }) {
            if (isNotEmpty()) {
                smsNumber = PhoneFormatter.formatPhone(this.last().contact)
                isTextPending = !this.last().enabled
            }
            else {
                smsNumber = NOT_ENROLLED_LABEL
                isTextPending = false
            }
        }
    }

    fun logEnrollmentAnalyticsEvent(channel: String, pos: Int, isEnrolled: Boolean) {
        val action = if (isEnrolled) "enroll" else "unenroll"
        // Example: an item named High Bill enrolled over SMS logs "High Bill: enroll in SMS
        // notifications".
        logAnalyticsEvent(items[pos].name + ": " + action + " in " + channel + " notifications")
    }
}

package com.mivimex.mobile.android.pacificorp.alerts.services

import android.util.Log

import com.caltavik.stitchclientandroid.dto.notifi.Contact
import com.caltavik.stitchclientandroid.dto.notifi.Enrollment
import com.caltavik.stitchclientandroid.dto.notifi.collections.Contacts
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.BaseRepository
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.AddTextContactResponse
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.OnLoadResponse
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class AlertsRepository: BaseRepository() {

    companion object {
        const val CHANNEL_EMAIL             = "E_MAIL"
        const val CHANNEL_SMS               = "SMS"
        const val CHANNEL_PUSH              = "PUSH"
        const val CHANNEL_VOICE             = "IVR"
        const val CHANNEL_SECONDARY_VOICE   = "IVR2"
        const val WEEKLY_USAGE_CODE         = "WKLYUSAGE"
        const val BILLING_ALERT_CODE        = "BILNGALERT"
        const val PROJECTED_BILL_CODE       = "HIGHBILL"
        const val OUTAGE_CODE               = "OUTAGE"
        const val VARIABLE_ATTACHMENT       = "attachment"
        const val VARIABLE_THRESHOLD        = "threshold"
    }

    var onLoadCache: OnLoadResponse? = null

    /**
     * Replays the latest snapshot to each new subscriber; it only ever receives non-null values
     * via notifyOnLoadChange.
     */
    val onLoadObservable: BehaviorSubject<OnLoadResponse> = BehaviorSubject.create<OnLoadResponse>()

    /**
     * Every matching item is visited, so the last one with the code wins. No match ends the stream
     * with IllegalArgumentException.
     */
    @Synchronized fun getProgram(code: String): Observable<AlertsProgramItem> {
        var program: AlertsProgramItem? = null
        return getPrograms()
                .map {
                    for (item in it) {
                        if (item.code == code) {
                            program = item
                        }
                    }
                    if (program == null) throw IllegalArgumentException("No program with code $code")
                    return@map program!!
                }
    }

    @Synchronized
    fun getPrograms(): Observable<List<AlertsProgramItem>> {
        val programs = getOnLoad(false).map { programsFromOnLoad(it) }
        return programs
    }

    fun getVariables(code: String): Observable<List<VariableWithValue>>
    {
        val variablesValues = getOnLoad(false).map { variablesFromOnLoad(it, code) }
        return variablesValues
    }

    @Synchronized
    fun getContacts(): Observable<Contacts>
    {
        val contacts = getOnLoad(false)
                .observeOn(AndroidSchedulers.mainThread())
                .map { it.contacts }
        return contacts
    }

    @Synchronized
    fun getContact(channel: String): Observable<Contact?> {
        val requestedContact = getContacts()
                .map { contactForChannel(channel, it) }
        return requestedContact
    }

    fun addContact(contact: String, channel: String, email: String): Observable<AddTextContactResponse> {
        val observable = Observable.create(
                AlertsRepositoryAddContactSubscriber(this, contact, email))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        return observable
    }

    fun addSecondaryPhoneContact(contact: String): Observable<Contact> {
        val observable = Observable.create(AlertsRepositoryAddSecondaryPhoneContactSubscriber(contact, this) )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        return observable
    }

    fun updateSecondaryPhoneContact(oldContact: String, newContact: String, contactId: String): Observable<Contact> {
        val observable = Observable.create(UpdateSecondaryPhoneContactObservable(
            oldContact, newContact, contactId, this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        return observable
    }

    fun deleteSecondaryPhoneContact(contact: String, contactId: String): Observable<Contact> {
        val observable = Observable.create(
            AlertsRepositoryDeleteSecondaryPhoneContactSubscriber(contact, contactId, this))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        return observable
    }

    fun updateContact(oldContact: String, newContact: String, contactId: String, channel: String): Observable<AddTextContactResponse>
    {
        // newContact is passed before oldContact, the reverse of this method's parameter order.
        val observable = Observable.create(UpdateContactSubscriber(
            this, newContact, oldContact, contactId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        return observable
    }

    fun deleteContact(contact: String, contactId: String): Observable<Contact> {

        val observable = Observable.create(
            AlertsRepositoryDeleteContactSubscriber(this, contactId, contact))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        return observable
    }

    fun verifyTextContact(phoneNumber: String, id: String, seqId: String, code: String): Observable<Contact> {
        val observable = Observable.create(VerifyTextContactObservable(this, code, phoneNumber, seqId, id))
                                         .subscribeOn(Schedulers.io())
                                         .observeOn(AndroidSchedulers.mainThread())
        return observable
    }

    fun resendVerificationCode(phoneNumber: String, id: String): Observable<AddTextContactResponse> {
        val observable = Observable.create(ResendVerificationCodeSubscriber(this, phoneNumber, id))
                                         .subscribeOn(Schedulers.io())
                                         .observeOn(AndroidSchedulers.mainThread())

        return observable
    }

    fun addEnrollment(programCode: String, channelType: String, threshold: String? = null): Observable<Enrollment> {

        // Programs other than BILNGALERT and HIGHBILL carry no variable, marked by an empty name.
        val variableName: String = if (programCode == BILLING_ALERT_CODE) {
            VARIABLE_ATTACHMENT
        } else if (programCode == PROJECTED_BILL_CODE) {
            VARIABLE_THRESHOLD
        } else {
            ""
        }

        // Without an explicit value, fall back to the variable value currently known for the program
        var variableValue: String? = threshold
        if (variableValue == null && variableName.isNotEmpty() && onLoadCache != null) {
            // When the program has no stored values, the value stays null.
            variableValue = variablesFromOnLoad(onLoadCache!!, programCode).firstOrNull()?.varValue
        }

        val observable = Observable.create(AlertsRepositoryAddEnrollmentSubscriber(this, channelType, programCode, variableName, variableValue))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        return observable
    }

    fun removeEnrollment(programCode: String, channelType: String): Observable<Any> {
        val observable = Observable.create(RemoveEnrollmentSubscriber(this, channelType, programCode))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        return observable
    }

    fun updateEnrollment(program: String, threshold: String): Observable<Enrollment> {


        // Null when the cache is not loaded yet or holds no E_MAIL contact.
        val emailContact = onLoadCache?.contacts?.find { it.channelType == CHANNEL_EMAIL }
        val variableName: String = if (program == BILLING_ALERT_CODE) {
            VARIABLE_ATTACHMENT
        } else if (program == PROJECTED_BILL_CODE) {
            VARIABLE_THRESHOLD
        } else {
            ""
        }

        val observable = Observable.create(UpdateEnrollmentSubscriber(program, this, variableName, threshold, emailContact))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

        return observable
    }

    /**
     * Enrollments come from the given onLoad, but their contacts are looked up in onLoadCache. The
     * first enrollment of the program whose contact has the requested channel wins.
     */
    fun getEnrollmentIdFromOnLoad(onLoad: OnLoadResponse?, programCode: String, channelType: String): String?
    {
        onLoad?.enrollments?.forEach {
            if (it.programCode == programCode)
            {
                val contact = onLoadCache?.contacts?.find { item -> item.id.equals(it.contactId) }

                if (contact?.channel == channelType)
                {
                    return "${it.refId}"
                }
            }
        }

        return null
    }

    @Synchronized
    fun getOnLoad(force: Boolean): Observable<OnLoadResponse>
    {
        // Read once into a local so the null check and Observable.just see the same snapshot.
        val tmp = onLoadCache
        if (!force && tmp != null)
        {
            return Observable.just(tmp)
                    .observeOn(AndroidSchedulers.mainThread())
        }

        return Observable.create(OnLoadSubscriber(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // The user is updated before the cache is replaced and observers are told, so
                    // a listener already sees the new SMS state.
                    updateSmsPhoneInUser(it)

                    onLoadCache = it
                    notifyOnLoadChange()
                    return@map it
                }
                .doOnError {
                    Log.e("Rx", "${it.message}(${this.javaClass.name})")
                    notifyOnLoadChange()
                }
    }

    // Mirrors the SMS contact of the on-load data into the authenticated user
    fun updateSmsPhoneInUser(data: OnLoadResponse) {
        // With several SMS contacts the last one sets the number and status.
        var smsContactFound = false
        for (contact in data.contacts) {
            if (contact.channelType == CHANNEL_SMS) {
                UserManager.getInstance().authenticatedUser.smsPhoneNumber = contact.contact
                if (contact.enabled) {
                    UserManager.getInstance().authenticatedUser.smsPhoneNumberStatus = PacUserResponse.SmsPhoneNumberStatus.ENABLED
                } else {
                    UserManager.getInstance().authenticatedUser.smsPhoneNumberStatus = PacUserResponse.SmsPhoneNumberStatus.PENDING
                }
                smsContactFound = true
            }
        }
        // No SMS contact clears the number and marks it NOT_SET.
        if (!smsContactFound) {
            UserManager.getInstance().authenticatedUser.smsPhoneNumberStatus = PacUserResponse.SmsPhoneNumberStatus.NOT_SET
            UserManager.getInstance().authenticatedUser.smsPhoneNumber = ""
        }
    }

    fun variablesFromOnLoad(data: OnLoadResponse, code: String): List<VariableWithValue> {
        val variables = ArrayList<VariableWithValue>()
        // The last program with the code wins; an unknown code yields an empty list.
        val program = data.programs.findLast { it.code == code } ?: return variables

        // A matching enrollment takes precedence over an eligible enrollment; only variables that
        // have a stored value are returned.
        data.enrollments.forEach {
            if (it.programCode == code) {
                program.variables?.forEach { variable ->
                    val value = it.variables[variable.key]
                    if (value != null) {
                        variables.add(VariableWithValue(variable, value))
                    }
                }
                return variables
            }
        }

        data.eligibleEnrollments.forEach {
            if (it.programCode == code) {
                program.variables?.forEach { variable ->
                    val value = it.variables[variable.key]
                    if (value != null) {
                        variables.add(VariableWithValue(variable, value))
                    }
                }
                return variables
            }
        }

        return variables
    }

    fun programsFromOnLoad(data: OnLoadResponse): List<AlertsProgramItem> {
        val programs = ArrayList<AlertsProgramItem>()

        // One item per eligible enrollment whose program is known; two eligible entries with the
        // same code give two items.
        for (eligibleProgram in data.eligibleEnrollments) {
            val program = data.programs.findLast { it.code == eligibleProgram.programCode } ?: continue
            val channels = ArrayList<String>()
            val enrolledContacts = ArrayList<Any?>()
            // Value of the program's first variable, taken from any enrollment (active or not),
            // then from the eligible enrollment, else "".
            var defaultValue = data.enrollments?.find { it.programCode == program.code }?.variables?.get(program.variables?.firstOrNull()?.key)
                    ?: eligibleProgram.variables?.get(program.variables?.firstOrNull()?.key)
                    ?: ""

            // Only active enrollments count; channels end up distinct, in contact order.
            data.enrollments.forEach {
                if (it.programCode == program.code && it.active) {
                    enrolledContacts.add(it.contactId)
                }
            }
            data.contacts.forEach {
                if (enrolledContacts.contains(it.id) && !channels.contains(it.channelType)) {
                    channels.add(it.channelType)
                }
            }

            var variableValue = ""
            if (program.variables?.isNotEmpty() == true) {
                // E.g. label "Limit" and value "150" give "Limit $150 (Change)".
                variableValue = "${program.variables?.get(0)?.label} ${convertThresholdValue(defaultValue)} (Change)"
            }

            val programItem = AlertsProgramItem(program.code, program.name, program.description,
                                                channels,
                                                getEligibleChannelsForProgram(program.code),
                                                variableValue, defaultValue != "-1")
            programs.add(programItem)
        }

        return programs
    }

    /**
     * "" stays ""; "true"/"TRUE" gives "YES", "false" gives "NO"; anything else gets a "$" prefix,
     * e.g. "150" gives "$150".
     */
    fun convertThresholdValue(thresholdValue: String): String {
        var value = thresholdValue
        if (thresholdValue.isNotEmpty()) {
            val tempStr = thresholdValue.toLowerCase()
            value = if (tempStr == "true") {
                "YES"
            } else if (tempStr == "false") {
                "NO"
            } else {
                "$$thresholdValue"
            }
        }
        return value
    }

    /**
     * First contact on the channel wins; null data or no match gives null.
     */
    fun contactForChannel(channel: String, data: Contacts?): Contact?
    {
        if (data == null)
        {
            return null
        }

        for (contact in data)
        {
            if (contact.channel == channel)
            {
                return contact
            }
        }

        return null
    }

    /**
     * Every program offers EMAIL and SMS; OUTAGE adds IVR, WKLYUSAGE and BILNGALERT add PUSH. IVR2
     * is never added here.
     */
    fun getEligibleChannelsForProgram(program: String?): List<String> {
        val channels = ArrayList<String>()

        channels.add(CHANNEL_EMAIL)
        channels.add(CHANNEL_SMS)

        when (program) {
            OUTAGE_CODE -> channels.add(CHANNEL_VOICE)
            WEEKLY_USAGE_CODE -> channels.add(CHANNEL_PUSH)
            BILLING_ALERT_CODE -> channels.add(CHANNEL_PUSH)
        }

        return channels
    }

    @Synchronized
    fun notifyOnLoadChange() {
        // Nothing is emitted before a first successful load.
        if(onLoadCache != null )
            onLoadObservable.onNext(onLoadCache!!)

    }
}

/*
 * Backs a dashboard screen with bindable fields for the selected energy account's balance, due
 * dates, last payment, autopay and paperless status. start() either signals a go-to-login state or
 * fills the fields from UserManager's cached account and balance, then may refresh them. A refresh
 * requests the user's account details, and that response, matched by tag on the event bus, updates
 * the selected account and chains a balance request. The balance response stores the balance,
 * clears the dirty flag and refills the fields. Each instance registers on the bus when
 * constructed and unregisters in onCleared.
 */
package com.mivimex.mobile.android.pacificorp.viewmodels

import androidx.databinding.ObservableField
import com.caltavik.stitchclientandroid.StitchServiceBus
import com.caltavik.stitchclientandroid.dto.Credentials
import com.caltavik.stitchclientandroid.dto.request.UserAccountDetailsRequest
import com.mivimex.mobile.android.pacificorp.PacificorpApp
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.manager.UserManager
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetBalanceCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.UserAccountDetailsCallback
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.GetBalanceRequest
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.EnergyAccount
import com.mivimex.mobile.android.pacificorp.util.CurrencyUtils
import com.mivimex.mobile.android.pacificorp.util.DateUtils
import com.mivimex.mobile.android.pacificorp.util.Log
import com.squareup.otto.Subscribe
import java.math.BigDecimal
import org.joda.time.LocalDate
import org.joda.time.LocalTime

class DashboardViewModel : PacViewModel() {

    companion object {
        /**
         * State string passed to updateState when no user is logged in, so observers can send the
         * user to the login screen.
         */
        const val STATE_GO_TO_LOGIN = "GO TO LOGIN"
    }

    val userId = ObservableField<CharSequence>("")
    val accountNumber = ObservableField<CharSequence>("")
    val nickName = ObservableField<CharSequence>("")
    val isNickNameVisible = ObservableField<Boolean>(false)
    val accountStatusType = ObservableField<CharSequence>("")
    val account = ObservableField<EnergyAccount>()
    val amountDue = ObservableField<CharSequence>("")
    /**
     * True only when the account's pastDueAmount is above zero; it decides whether the separate
     * current and past-due amounts are filled.
     */
    val hasAmountPastDue = ObservableField<Boolean>(false)
    val dueDate = ObservableField<CharSequence>("")
    val currentDueDate = ObservableField<CharSequence>("")
    val currentDueAmount = ObservableField<CharSequence>("")
    val pastDueAmount = ObservableField<CharSequence>("")
    val pastDueDate = ObservableField<CharSequence>("")
    val lastPaymentAmount = ObservableField<CharSequence>("")
    val lastPaymentDate = ObservableField<CharSequence>("")
    val lastPaymentVisible = ObservableField<Boolean>(false)
    val autoPayText = ObservableField<CharSequence>("")
    val paperlessOn = ObservableField<Boolean>(false)
    /**
     * A non-blank value from the cached balance makes updateFields show the invalid-balance string
     * instead of an amount.
     */
    val exceptionDescription = ObservableField<String>("")
    init {
        // Registering here lets the handlers below receive responses from construction on; the
        // unregister in onCleared keeps the bus from holding this instance after it is cleared.
        StitchServiceBus.getInstance().register(this)
    }

    fun start() {
        if (!UserManager.getInstance().isLoggedIn) {
            updateState(STATE_GO_TO_LOGIN)
        }
        else {
            updateFields()
            // Fields are filled from cached data first, and userId and accountNumber must already
            // be set because the details request reads them.
            submitGetUserAccountDetailsRequest()
        }
    }

    override fun onCleared() {
        super.onCleared()
        StitchServiceBus.getInstance().unregister(this)
    }

    /**
     * Reads everything from UserManager on each call, so it can be run again after a balance
     * response to redraw from the new cache.
     */
    fun updateFields() {
        userId.set(UserManager.getInstance().username)

        account.set(UserManager.getInstance().selectedEnergyAccount)

        accountNumber.set(account.get()?.accountSummary?.customerAccount)

        nickName.set(account.get()?.accountSummary?.nickname)
        // A null or empty nickname hides the nickname view.
        isNickNameVisible.set(nickName.get()?.isNotEmpty() == true)

        accountStatusType.set(account.get()?.accountSummary?.status)
        paperlessOn.set(UserManager.getInstance().selectedEnergyAccount?.isPaperlessBilling)

        val currentBalance = UserManager.getInstance().currentBalance

        // For example, a pastDueAmount of 12.50 gives true, while null falls back to 0.0 and gives
        // false.
        hasAmountPastDue.set((account.get()?.pastDueAmount?.toDouble() ?: 0.0) > 0.0)

        exceptionDescription.set(currentBalance?.exceptionDescription)

        if (exceptionDescription.get().isNullOrBlank()) {
            val dueByLabel = getString(R.string.dashboard__due_by)

            // A null, zero or negative total shows "$0.00", and the due date becomes the due-by
            // label followed by " - - " because no date is passed.
            if ((account.get()?.totalAmountDue?.toDouble() ?: 0.0) > 0.0) {
                amountDue.set(getDisplayedAmount(account.get()?.totalAmountDue))
                dueDate.set(getDisplayedDate(dueByLabel, currentBalance?.dueDate))
            }
            else {
                amountDue.set("$0.00")
                dueDate.set(getDisplayedDate(dueByLabel))
            }
            // The past-due fields are written only in this case and are not reset otherwise, so
            // they keep their last values.
            if (hasAmountPastDue.get() == true) {
                currentDueAmount.set(getDisplayedAmount(currentBalance?.currentChargesAmount))
                currentDueDate.set(getDisplayedDate(date = currentBalance?.dueDate))
                pastDueAmount.set(getDisplayedAmount(currentBalance?.pastAmountDue))
                pastDueDate.set(getDisplayedDate(date = currentBalance?.pastDueDate))
            }
        }
        else {
            amountDue.set(getString(R.string.invalid_balance_string))
            dueDate.set(getDisplayedDate(getString(R.string.dashboard__due_by)))
        }

        // Both the date and the amount must be present to show the last-payment row; when it is
        // hidden, the old values stay in the fields.
        if (account.get()?.lastPaymentDate != null && account.get()?.lastPaymentAmount != null) {
            lastPaymentDate.set(getDisplayedDate(date = account.get()?.lastPaymentDate))
            lastPaymentAmount.set(getDisplayedAmount(account.get()?.lastPaymentAmount))
            lastPaymentVisible.set(true)
        }
        else {
            lastPaymentVisible.set(false)
        }

        autoPayText.set(if (account.get()?.accountSummary?.isAutoPayment == true)
            getString(R.string.dashboard__autopay_on)
        else
            getString(R.string.dashboard__autopay_off))

    }

    /**
     * A null amount and a null formatter result both give "$0.00"; the amount is converted to a
     * double before formatting.
     */
    private fun getDisplayedAmount(amount: BigDecimal?): String =
            amount?.let {
                val displayedValue = CurrencyUtils.formatAsCurrency(amount.toDouble())
                when (displayedValue) {
                    null -> {
                        return ("$0.00")
                    }
                    else -> return displayedValue
                }
            } ?: "$0.00"

    /**
     * Formats as month and day without leading zeros plus a two-digit year, prepended with the
     * prefix as is; a null date gives the prefix followed by " - - ".
     */
    private fun getDisplayedDate(prefix: String = "", date: LocalDate? = null) =
            date?.let { prefix + DateUtils.formatWithPattern(date.toLocalDateTime(LocalTime.MIDNIGHT), "M/d/yy") }
            ?: "$prefix - - "

    private fun submitGetUserAccountDetailsRequest() {
        // The request is sent only when the cache is flagged dirty or no account is selected;
        // otherwise the cached fields stand and inProgress is left unchanged.
        if (UserManager.getInstance().isDirty || account.get() == null) {
            inProgress.set(true)

            val userAccountDetailsRequest = UserAccountDetailsRequest()
            userAccountDetailsRequest.userId = "${userId.get()}"
            userAccountDetailsRequest.accountId = accountNumber.get()?.toString()
            userAccountDetailsRequest.brand = PacificorpApp.getOrgId()

            val userAccountDetailsCallback = UserAccountDetailsCallback(getAccountDetailsRequestTag())
            val service = PacificorpStitchManager.getInstance().getService(PacStitchClient::class.java)
            service.getUserDetails(userAccountDetailsRequest, userAccountDetailsCallback)
            // The response comes back as a bus event handled by onUserAccountDetailsResponse.
            PacificorpStitchManager.getInstance().addActiveRequest(userAccountDetailsCallback)
        }
    }

    @Subscribe
    fun onUserAccountDetailsResponse(userAccountDetailsCallback: UserAccountDetailsCallback) {
        // The "Dashboard:" prefix lets this handler skip account-details responses whose tag lacks
        // it.
        if (userAccountDetailsCallback.tag == getAccountDetailsRequestTag()) {
            if (!userAccountDetailsCallback.hasError()) {
                // An empty account list is reported as a generic error, and no balance request
                // follows.
                if (userAccountDetailsCallback.response.energyAccounts.size == 0) {
                    showError(getString(R.string.webservice_generic_error))
                }
                else {
                    // The selected account is updated before the balance request because
                    // submitGetBalanceRequest reads its customer account number from UserManager.
                    UserManager.getInstance().updateSelectedEnergyAccount(userAccountDetailsCallback.response.energyAccounts)
                    submitGetBalanceRequest()
                }
            }
            else {
                showError(userAccountDetailsCallback.errorMessage)
            }
        }
    }

    private fun getAccountDetailsRequestTag(): String {
        return "Dashboard:${getString(R.string.get_user_details_tag)}"
    }

    private fun submitGetBalanceRequest() {
        val credentials = Credentials()
        credentials.brand = PacificorpApp.getOrgId()
        credentials.userId = "${userId.get()}"
        // With no selected account, an empty account id is sent.
        credentials.accountId = UserManager.getInstance().selectedEnergyAccount?.accountSummary?.customerAccount ?: ""

        val getBalanceRequest = GetBalanceRequest()
        getBalanceRequest.credentials = credentials
        val getBalanceCallback = GetBalanceCallback(getBalanceRequestTag())
        val service = PacificorpStitchManager.getInstance().getService(PacStitchClient::class.java)
        service.getBalance(getBalanceRequest, getBalanceCallback)
        PacificorpStitchManager.getInstance().addActiveRequest(getBalanceCallback)
    }

    @Subscribe
    fun onGetBalanceRequestComplete(getBalanceCallback: GetBalanceCallback) {
        // Unlike the details handler, this one checks no tag, so it handles any GetBalanceCallback
        // posted on the bus.
        if (!getBalanceCallback.hasError()) {
            inProgress.set(false)
            // Clearing the flag stops the next start() from refetching until something sets it
            // again, as the extended due date submit does.
            UserManager.getInstance().isDirty = false
            // An exception while redrawing is only logged; the new balance is already stored in
            // UserManager.
            try {
                UserManager.getInstance().currentBalance = getBalanceCallback.response
                updateFields()
            }
            catch (e: Exception) {
                Log.e("ifdebug", "Failed to update view")
            }
        }
        else {
            showError(getBalanceCallback.errorMessage)
        }
    }

    private fun getBalanceRequestTag(): String {
        return getString(R.string.get_balance_tag)
    }

    /**
     * Chooses the enrolled or not-enrolled message from the same autopay flag that updateFields
     * uses for autoPayText.
     */
    fun getAutoPayNotificationText(): String {
        val isEnrolled = account.get()?.accountSummary?.isAutoPayment == true
        return if(isEnrolled) getString(R.string.dashboard__autopay_enrolled) else getString(R.string.dashboard__autopay_not_enrolled)
    }
}

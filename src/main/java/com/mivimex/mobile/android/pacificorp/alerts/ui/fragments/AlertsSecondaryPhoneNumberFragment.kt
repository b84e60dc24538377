/*
 * Lets the user add, change or delete a secondary phone number for alerts through
 * AlertsSecondaryPhoneNumberViewModel. The view model is built from the primary number, an
 * optional existing number and a contact id in the arguments. The phone field is formatted by
 * PhoneFormatter and bound two-way to the view model, which also drives the header, the delete
 * button's visibility and whether continue is enabled. Continue submits, and the delete dialog's
 * yes button deletes; the outcome arrives as a state string in onStateChanged. A save or delete
 * resets the alerts management pager and closes the screen after half a second, while errors show
 * dialogs.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.mivimex.mobile.android.pacificorp.R
import com.mivimex.mobile.android.pacificorp.alerts.viewmodels.AlertsSecondaryPhoneNumberViewModel
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment
import com.mivimex.mobile.android.pacificorp.extensions.viewModelWith
import com.mivimex.mobile.android.pacificorp.util.Log
import com.mivimex.mobile.android.pacificorp.util.PhoneFormatter
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils

class AlertsSecondaryPhoneNumberFragment : MvvmPacFragment<AlertsSecondaryPhoneNumberViewModel>() {

    override fun getViewModel(): AlertsSecondaryPhoneNumberViewModel {
        // Only "Primary" is required, because !! throws if it is absent. "PhoneNumber" may be
        // null, and "ContactId" reads 0 when it was never stored.
        return viewModelWith { requireArguments().run { AlertsSecondaryPhoneNumberViewModel(getString("Primary")!!, getString("PhoneNumber"), getInt("ContactId")) } }
    }

    override fun getAnalyticsEventDescription(): String {
        return getString(R.string.flurry_node_alerts_secondary_number)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.pac_fragment__alerts__add_secondary_number, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val phoneEditText: EditText = requireView().findViewById(R.id.et_phone_number)
        // The formatter is attached before the two-way binding below, which uses the same field.
        phoneEditText.addTextChangedListener(PhoneFormatter())

        bind(vm.screenHeader, requireView().findViewById(R.id.tv_screen_header) as TextView)
        bindTwoWay(vm.phoneNumber, requireView().findViewById(R.id.et_phone_number) as EditText)

        bind(vm.deleteNumberVisible) {
            // Only an explicit true shows the delete button; null or false hides it and frees its
            // space.
            requireView().findViewById<Button>(R.id.btn_delete).visibility = if (vm.deleteNumberVisible.get() == true) View.VISIBLE else View.GONE
        }

        bind(vm.isPhoneNumberValid) {
            // Continue is enabled only while the number is reported valid, and null disables it.
            requireView().findViewById<Button>(R.id.btn_continue).isEnabled = it == true
        }

        bindClick(requireView().findViewById(R.id.btn_continue)) {
            // The keyboard is closed before vm.submit() starts the save.
            ScreenUtils.dismissKeyboard(activity, requireView().findViewById(R.id.et_phone_number))

            vm.submit()
        }

        bindClick(requireView().findViewById(R.id.btn_delete)) {
            showDeleteDialog()
        }
    }

    override fun onStateChanged(state: String) {
        when (state) {
            "ContactSaved", "ContactDeleted" -> {
                // Reset the alerts management pager before leaving this screen
                bus.post(AlertsManagementFragment.ResetPagerEvent())
                // Leave the screen after a short delay
                Handler().postDelayed({
                    // Handler() posts to the looper of the calling thread, so pop() runs there
                    // after 500 ms.
                    pop()
                }, 500)
            }

            "ContactMatchesPrimary" -> {
                // Unlike showError, this dialog does not pop, so the user stays on the form to
                // enter a different number.
                showMatchesError()
            }

            "DisplayErrorMessage" -> {
                showError()
            }
        }
    }

    /**
     * When dialog is null, nothing is shown. The yes button calls vm.delete(), whose result comes
     * back through onStateChanged, and the no button has no listener. Exceptions from show() are
     * caught and logged instead of propagating.
     */
    fun showDeleteDialog() {
        val deleteDialog = dialog?.makeYesNoDialog(
            getString(R.string.alerts__add_secondary_number__delete_prompt),
            getString(R.string.alerts__delete_contact__yes_button),
            getString(R.string.alerts__delete_contact__no_button),
            { _, _ ->
                run {
                    vm.delete()
                }
            },
            null
        )
        try {
            deleteDialog?.show()
        } catch (ex: Exception) {
            Log.e("ifdebug", "Cannot display dialog")
        }
    }

    private fun showMatchesError() {
        dialog?.errorNotification(vm.errorMessage.get() as CharSequence?)
    }

    /**
     * Dismissing the error dialog closes the screen.
     */
    override fun showError() {
        dialog?.errorNotification(vm.errorMessage.get() as String?) { _,_ -> pop() }
    }

    companion object {
        fun newInstance(primary: String, phoneNumber: String?, contactId: Int?): AlertsSecondaryPhoneNumberFragment {
            val fragment = AlertsSecondaryPhoneNumberFragment()
            fragment.arguments = newInstanceBundle(primary, phoneNumber, contactId)

            return fragment
        }

        /**
         * A null contactId is stored as 0, since putInt takes a non-null Int, and getViewModel
         * reads it back as 0.
         */
        fun newInstanceBundle(primary: String, phoneNumber: String?, contactId: Int?): Bundle {
            val bundle = Bundle()
            bundle.putString("Primary", primary)
            bundle.putString("PhoneNumber", phoneNumber)
            bundle.putInt("ContactId", contactId ?: 0)

            return bundle
        }
    }
}

/*
 * A dialog fragment asks for a password and reports the answer through a listener set with
 * setOnSubmitDialog. onCreateDialog inflates the form, wires Submit to onSubmit with the entered
 * text and wires Cancel to onCancel. onStart then recolours both buttons once the dialog exists.
 */
package com.mivimex.mobile.android.pacificorp.view

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.mivimex.mobile.android.pacificorp.R

class ConfirmPasswordDialog: DialogFragment() {

    interface OnSubmitDialog {
        fun onSubmit(text: String?)
        fun onCancel()
    }

    /**
     * This stays null until setOnSubmitDialog is called, so button presses before then notify no
     * one. A back press or outside touch reaches no listener method, because onCancel is not
     * overridden here.
     */
    private var onSubmitDialog: OnSubmitDialog? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!)
        val inflater = activity?.layoutInflater
        val dialogView = inflater?.inflate(R.layout.dialog_fragment_confirm_password,null)
        // This is null when the layout was not inflated, and Submit then passes null to onSubmit.
        val etPassword = dialogView?.findViewById<EditText>(R.id.etPassword)
        builder.setView(dialogView).setTitle("Fingerprint Authentication").setMessage("Please verify your password to enable Fingerprint")
            .setPositiveButton("Submit") { dialog, id ->
                onSubmitDialog?.onSubmit(etPassword?.text?.toString())
            }
            .setNegativeButton("Cancel") { dialog, id ->
                onSubmitDialog?.onCancel()
                dismiss()
            }
        return builder.create()
    }

    override fun onStart() {
        // super.onStart shows the dialog, so its buttons exist for the colour calls below.
        super.onStart()
        (dialog as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.pac_blue))
        (dialog as AlertDialog).getButton(Dialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.pac_blue))
    }

    fun setOnSubmitDialog(onSubmitDialog: OnSubmitDialog) {
        this.onSubmitDialog = onSubmitDialog
    }

    companion object {
        fun newInstance(): ConfirmPasswordDialog {
            return ConfirmPasswordDialog()
        }
    }
}

/*
 * A dialog fragment prompts for fingerprint sign-in and lets the caller show an error or success
 * state on it. onCreateDialog inflates the view and keeps its error text and icon in fields, which
 * setErrorString and authSuccess change later; both do nothing before the dialog is created. The
 * negative button, a back press and an outside touch all report onCancel to the listener. Every
 * dismissal then reports onDismiss.
 */
package com.mivimex.mobile.android.pacificorp.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.mivimex.mobile.android.pacificorp.R

class FingerPrintDialog : DialogFragment() {
    private var onCancelDialog: OnCancelDialog? = null
    private var errorTextView : TextView? = null
    private var fingerprintIcon: ImageView? = null
    interface OnCancelDialog {
        fun onCancel()
        fun onDismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // This needs an attached activity, because the !! throws if the fragment is detached.
        val builder = AlertDialog.Builder(activity!!,R.style.PacAppTheme_Dialog)
        val inflater = activity?.layoutInflater
        val dialogView = inflater?.inflate(R.layout.dialog_fragment_fingerprint,null)

        errorTextView = dialogView?.findViewById<TextView>(R.id.finger_print_error_tv)
        fingerprintIcon = dialogView?.findViewById<ImageView>(R.id.finger_print_iv)

        // Only a negative button is added, labelled with the use-password prompt. Its click calls
        // onCancel directly, then the dialog closes and onDismiss follows.
        builder
            .setView(dialogView)
            .setTitle(R.string.auth__fingerprint_sign_in_prompt)
            .setMessage(R.string.auth__fingerprint_confirm_prompt)
            .setNegativeButton(getString(R.string.auth__fingerprint_use_password_prompt)) { _, _ ->
                onCancelDialog?.onCancel()
            }

        return builder.create()
    }

    fun setErrorString(errorString: String) {
        errorTextView?.let {
            // Visibility is set first so that a hidden error line appears with the new text.
            it.visibility = View.VISIBLE
            it.text = errorString
        }
    }

    /**
     * The success message is written into the text view, which is made visible.
     */
    fun authSuccess() {
        errorTextView?.visibility = View.VISIBLE
        fingerprintIcon?.setImageResource(R.drawable.ic_fingerprint_success)
        errorTextView?.setText(R.string.auth__fingerprint_success_msg)

    }


    /**
     * This runs on a back press or outside touch, not on the negative button.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelDialog?.onCancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        onCancelDialog?.onDismiss()
    }

    fun setOnCancelDialog(onCancelDialog: OnCancelDialog) {
        this.onCancelDialog = onCancelDialog
    }

    override fun onStart() {
        super.onStart()
        (dialog as AlertDialog).getButton(Dialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.pac_blue))
        (dialog as AlertDialog).getButton(Dialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.pac_blue))
    }

    companion object {
        fun newInstance(): FingerPrintDialog {
            return FingerPrintDialog()
        }
    }
}

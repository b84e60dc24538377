/*
 * Builds app-themed dialogs for one Context: error and info messages, yes/no prompts and two kinds
 * of spinner. The methods that show a dialog store it in the dialog field, and dismiss() closes
 * only that one; the make methods return unshown dialogs that the caller must show and close.
 * Message and prompt alerts go through addButtonPainter so their buttons are recolored when they
 * appear. A failure to build or show a dialog is only logged.
 */
package com.mivimex.mobile.android.pacificorp.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory;

public class DialogNotifier {

    /**
     * The most recently shown tracked dialog, the one dismiss() closes; null until one is shown.
     */
    private Dialog dialog = null;

    private Context context;

    public DialogNotifier(Context context) {
        this.context = context;
    }

    /**
     * Replaces the tracked dialog without closing the earlier one, so after two calls dismiss()
     * closes only the second.
     */
    public void errorNotification(CharSequence message) {
        try{
            // Non-cancelable, so back presses and outside touches don't close it; the empty OK
            // handler still closes it, because alert buttons dismiss their dialog by default.
            dialog = new AlertDialog.Builder(context,R.style.PacAppTheme_Dialog)
                    .setTitle("Error")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new Dialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .create();

            addButtonPainter((AlertDialog) dialog);
            dialog.show();
        }catch (Exception e){
            Log.e("ifdebug","Failed to display dialog");
        }
    }

    /**
     * The given listener runs when OK is pressed, and the dialog closes as well.
     */
    public void errorNotification(String message, DialogInterface.OnClickListener onClickListener) {
        try{
            dialog = new AlertDialog.Builder(context,R.style.PacAppTheme_Dialog)
                    .setTitle("Error")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, onClickListener)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .create();

            addButtonPainter((AlertDialog) dialog);
            dialog.show();
        }catch (Exception e){
            Log.e("ifdebug","Failed to display dialog");
        }
    }

    public AlertDialog makeInfoNotification(String message, DialogInterface.OnClickListener onClickListener) {
        return makeInfoNotification(message, "Notification", "OK", onClickListener);
    }

    /**
     * Returns the dialog unshown and untracked, so dismiss() never closes it; the caller shows and
     * closes it.
     */
    public AlertDialog makeInfoNotification(CharSequence message, String title, String positiveText, DialogInterface.OnClickListener onClickListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.PacAppTheme_Dialog);
        builder.setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveText, onClickListener)
                .setIcon(android.R.drawable.ic_dialog_info);

        AlertDialog alert = builder.create();
        addButtonPainter(alert);
        return alert;
    }

    // The OnShowListener set by addButtonPainter colors the dialog's buttons when it is shown.
    public void infoNotification(String message) {
        try{
            dialog = new AlertDialog.Builder(context,R.style.PacAppTheme_Dialog)
                    .setTitle("Notification")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new Dialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .create();
            addButtonPainter((AlertDialog) dialog);
            dialog.show();
        }catch (Exception e){
            Log.e("ifdebug","Failed to display dialog");
        }

    }

    // If noClickHandler is null, the negative button only dismisses the dialog
    public AlertDialog makeYesNoDialog(String message, String positiveButtonText, String negativeButtonText,
                                       DialogInterface.OnClickListener yesClickHandler, DialogInterface.OnClickListener noClickHandler) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.PacAppTheme_Dialog);
        builder.setTitle("Notification")
                .setCancelable(false)
                .setMessage(message)
                .setCancelable(false);
        if (null == noClickHandler) {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Nothing to do; the dialog dismisses itself
                }
            });
        } else {
            builder.setNegativeButton(negativeButtonText, noClickHandler);
        }
        // A null yesClickHandler leaves a positive button that only closes the dialog.
        builder.setPositiveButton(positiveButtonText, yesClickHandler);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        return addButtonPainter(builder.create());
    }

    /**
     * Closes the tracked dialog first, then shows a non-cancelable spinner with the message that
     * only dismiss() can close.
     */
    public void statusNotification(String message) {
        dismiss();
        try{
            dialog = new ProgressDialog(context, R.style.PacAppTheme_Dialog);
            dialog.setCancelable(false);
            ((ProgressDialog) dialog).setMessage(message);
            ((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.show();
        }catch (Exception e){
            Log.e("ifdebug", "Failed to display dialog");
        }
    }

    /**
     * Does nothing when no dialog has been shown; a second call on the same dialog has no further
     * effect.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Non-cancelable; it must be closed with dismiss(). The dialog tracked so far is closed
     * first, so a second call leaves one spinner, not one that nothing can close.
     */
    public void progressBarDialog() {
        dismiss();
        try{
            dialog = new AlertDialog.Builder(context, R.style.PacAppTheme_Dialog_Progress)
                    .setView(LayoutInflater.from(context).inflate(R.layout.progress_bar_dialog, null))
                    .setCancelable(false)
                    .create();
            // A fully transparent window background, so only the inflated progress layout is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();
        }catch (Exception e){
            Log.e("ifdebug","Failed to display progress bar");
        }
    }

    /**
     * Replaces any show listener already on the dialog and returns the same dialog for chaining.
     * The color comes from the resources of StitchClientRequestFactory, not from this notifier's
     * Context, and getButton is called inside the listener because the buttons exist only once the
     * dialog is shown.
     */
    protected AlertDialog addButtonPainter(final AlertDialog alertDialog) {
        alertDialog.setOnShowListener(dialog -> {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(StitchClientRequestFactory.getResources().getColor(R.color.pac_blue));
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(StitchClientRequestFactory.getResources().getColor(R.color.pac_blue));
        });
        return alertDialog;
    }
}

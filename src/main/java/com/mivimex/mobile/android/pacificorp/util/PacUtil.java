/*
 * Shared view-setup helpers for screens. setupAddressHeader fills an account and service-address
 * header from the energy account selected in UserManager and the service point selected in
 * ServicePointsManager. It hides the account number for logged-out users, hides the label when the
 * nickname is empty, and hides the whole header when both are hidden. turnOffAutoFill excludes
 * views from autofill on API 26 and above, and setupPaymentusLinks turns four payment text views
 * into links that open configured URLs in a browser.
 */
package com.mivimex.mobile.android.pacificorp.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.manager.ServicePointsManager;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.EnergyAccount;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.ServicePoint;

import kotlin.Unit;

public class PacUtil {

    public static void setupAddressHeader(View parent,
                                   TextView accountNumberView, TextView accountLabelView,
                                   TextView addressNumberView, TextView addressView){

        // The selected account is read before the login check and is used in both branches for the
        // nickname, so one must be selected even when the user is logged out.
        EnergyAccount selectedAccount
                = UserManager.getInstance().getSelectedEnergyAccount();

        if (UserManager.getInstance().isLoggedIn()){
            accountNumberView.setText(
                    selectedAccount.getAccountSummary().getCustomerAccount());
        } else {
            // With no account number shown, the address number is made bold instead.
            accountNumberView.setVisibility(View.GONE);

            addressNumberView.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // A null nickname becomes the empty string, so updateNickname hides the label instead of
        // failing.
        String nickname = selectedAccount.getAccountSummary().getNickname() == null ?
                "" : selectedAccount.getAccountSummary().getNickname();
        updateNickname(accountLabelView, nickname);

        // This check must run after updateNickname, which sets the label's visibility. The address
        // views below are still filled even when the parent is hidden.
        if(accountNumberView.getVisibility() == View.GONE &&
                accountLabelView.getVisibility() == View.GONE){
            parent.setVisibility(View.GONE);
        }

        // A service point must be selected, because its id and full address are read without
        // checks.
        ServicePoint servicePoint
                = ServicePointsManager.getInstance().getSelectedItem();
        addressNumberView.setText(servicePoint.getId());
        addressView.setText(servicePoint.getAddress().getFullAddress());
    }

    /**
     * Any exception while updating the label is caught and passed only to the debug-only Log
     * wrapper.
     */
    private static void updateNickname(final TextView tNickname, String nickname) {
        try {
            if (nickname.equals("")) {
                tNickname.setVisibility(View.GONE);
            } else {
                tNickname.setVisibility(View.VISIBLE);
                tNickname.setText(nickname);
            }
        } catch (Exception e) {
                Log.e(Log.debugString, "Failed to update nickname");
        }
    }

    public static void turnOffAutoFill(View... views) {
        for (View view: views) {
            // setImportantForAutofill exists only from API 26, so older devices skip it; null
            // entries in the array are ignored.
            if (view != null && Build.VERSION.SDK_INT >= 26 ) {
                view.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
            }
        }
    }

    public static void setupPaymentusLinks(View parent, Context context) {
        final TextView paymentTermsTextView = parent.findViewById(R.id.button_payment_terms_link);
        final TextView paymentPrivacyTextView = parent.findViewById(R.id.button_payment_privacy_link);
        final TextView paymentCaliforniaNoticeTextView = parent.findViewById(R.id.button_california_notice_link);
        final TextView paymentConditionsOfUseTextView = parent.findViewById(R.id.button_payment_conditions_of_use_link);
        // One colour, read from the pac_blue resource, is applied to all four links.
        final int color = context.getResources().getColor(R.color.pac_blue);

        // Each link pairs a label string resource with a URL string resource. The click lambda
        // returns Unit.INSTANCE because the Kotlin function type it implements must return Unit.
        TextUtil.Companion.setClickableLink(paymentTermsTextView, context.getString(R.string.payment_terms_string),
                () -> {
                    ContactUsUtils.openInBrowser(context, context.getString(R.string.payment_terms_url));
                    return Unit.INSTANCE;
                }, false, color);

        TextUtil.Companion.setClickableLink(paymentPrivacyTextView, context.getString(R.string.payment_privacy_string),
                () -> {
                    ContactUsUtils.openInBrowser(context, context.getString(R.string.payment_privacy_url));
                    return Unit.INSTANCE;
                }, false, color);

        TextUtil.Companion.setClickableLink(paymentCaliforniaNoticeTextView, context.getString(R.string.payment_california_notice_string),
                () -> {
                    ContactUsUtils.openInBrowser(context, context.getString(R.string.payment_california_notice_url));
                    return Unit.INSTANCE;
                }, false, color);

        TextUtil.Companion.setClickableLink(paymentConditionsOfUseTextView, context.getString(R.string.payment_conditions_of_use_string),
                () -> {
                    ContactUsUtils.openInBrowser(context, context.getString(R.string.payment_conditions_of_use_url));
                    return Unit.INSTANCE;
                }, false, color);
    }
}

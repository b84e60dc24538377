/*
 * Shows the receipt after a card payment. The values come from PaymentManager's current
 * PaymentSession, the selected energy account and the user's email: account number, confirmation
 * number, today's date, total charged, last four card digits, card type and an email footer. Any
 * exception while filling the views is logged, and the layout is returned as filled so far. The
 * "new payment" and "done" buttons each pop the navigation flow back to a screen and then cancel
 * the current payment session.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.PaymentManager;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.model.PaymentSession;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceButton;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.util.PacUtil;

import java.text.NumberFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CardPaymentConfirmationFragment extends PacFragment implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_payment_paymentus_confirmation);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.fragment_card_payment_confirmation, container, false);
        try {
            // The session must already hold the completed payment. If getCurrentPaymentSession
            // returns null, the first use throws, and the catch below logs it.
            PaymentSession session = PaymentManager.getInstance().getCurrentPaymentSession();

            TextView accountNumberText = (TextView) layoutView.findViewById(R.id.label_pac_account_number);
            TextView confirmationText = (TextView) layoutView.findViewById(R.id.label_confirmation_number);
            TextView paymentDateText = (TextView) layoutView.findViewById(R.id.label_payment_date);
            TextView totalPaymentAmountText = (TextView) layoutView.findViewById(R.id.label_total_payment_amount);
            TextView cardNumberText = (TextView) layoutView.findViewById(R.id.label_card_number);
            TextView cardTypeText = (TextView) layoutView.findViewById(R.id.label_card_type);
            TextView emailFooterText = (TextView) layoutView.findViewById(R.id.label_email_footer);

            accountNumberText.setText(UserManager.getInstance().getSelectedEnergyAccount().getAccountSummary().getCustomerAccount());
            confirmationText.setText(session.getConfirmationNumber());

            // The date shown is the device's current time, not a time taken from the session. The
            // pattern gives the full month name, the day without padding and a four-digit year.
            DateTimeFormatter dtf = DateTimeFormat.forPattern("MMMM d, yyyy");
            String formattedDate = dtf.print(DateTime.now());
            paymentDateText.setText(formattedDate);

            // The header resource is joined with " %s to %s:" before formatting. The first %s
            // receives the formatted date and the second receives the utility name.
            String paymentDateMessage = String.format(getString(R.string.wu_confirmation_header) + " %s to %s:", formattedDate, getString(R.string.utility_name));
            TextView paymentDateMessageText = (TextView) layoutView.findViewById(R.id.wu_confirmation_header_text);
            paymentDateMessageText.setText(paymentDateMessage);

            // display total price (payment amount + transaction fee)
            totalPaymentAmountText.setText(NumberFormat.getCurrencyInstance(Locale.US).format(session.getPaymentAmount().add(session.getTransFee())));

            // only display last four of card number
            String payNumber = session.getCardPaymentMethod().getCardNumber();
            // For a 16-character number, substring(12) keeps the characters at indices 12 through
            // 15. A number shorter than four characters throws, and the catch logs it, leaving the
            // later fields unset.
            cardNumberText.setText(payNumber.substring(payNumber.length() - 4));

            cardTypeText.setText(session.getCardPaymentMethod().getCardType());
            // The footer resource is a format string, and its placeholder is filled with the
            // user's email from UserManager.
            String footerEmailText = String.format(getResources().getString(R.string.wu_confirmation_email_footer), UserManager.getInstance().getUserEmail());
            emailFooterText.setText(footerEmailText);

            // attach the button event handlers
            ((TypefaceButton) layoutView.findViewById(R.id.button_new_payment)).setOnClickListener(this);
            ((TypefaceButton) layoutView.findViewById(com.mivimex.mobile.android.pacificpower.R.id.button_done)).setOnClickListener(this);

            PacUtil.setupPaymentusLinks(layoutView, getActivity());
        } catch (Exception e) {
            Log.e("ifdebug", "Failed to create view");
        }

        return layoutView;
    }

    @Override
    public void onClick(View view) {
        if (!ClickThrottling.allowClick()) return;

        int viewId = view.getId();

        // The done button's id is resolved through a different R class than the new-payment
        // button's id.
        if (viewId == com.mivimex.mobile.android.pacificpower.R.id.button_done) {
            doneButtonClicked();
        } else if (viewId == R.id.button_new_payment) {
            newPaymentButtonClicked();
        }
    }

    private void newPaymentButtonClicked() {
        // The flow is popped back to the make-a-payment screen first, and the session is cancelled
        // afterwards.
        popFlow(R.id.makeAPaymentFragment, false);
        PaymentManager.getInstance().cancelCurrentPaymentSession();
    }

    private void doneButtonClicked() {
        // Returns to the dashboard, then cancels the session the same way a new payment does.
        popFlow(R.id.dashboardFragment, false);
        PaymentManager.getInstance().cancelCurrentPaymentSession();
    }
}

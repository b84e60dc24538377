/*
 * Fills a read-only receipt for a bank payment that has just finished. The data comes from the
 * current payment session, the selected account and the user's email. Every label is set inside
 * one try block, so any failure part-way through is only logged and leaves the remaining labels at
 * their layout defaults. The two buttons are wired outside that block, so they still work after
 * such a failure. Either button pops the navigation flow, to the payment form or to the dashboard,
 * and then cancels the current payment session. The app bar is set up with no up arrow and no
 * title, so these buttons are the screen's way out.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.PaymentManager;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.model.PaymentSession;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceButton;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.view.PacBar;

import java.text.NumberFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PaymentConfirmationFragment extends PacFragment implements View.OnClickListener {

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_payment_confirm);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_confirmation, container, false);

        // The session is read once and used for every payment field. If it is null, the first use
        // throws inside the try below.
        PaymentSession paymentSession = PaymentManager.getInstance().getCurrentPaymentSession();

        try {
            TextView pacAccountNumberLabel = (TextView) view
                    .findViewById(R.id.label_pac_account_number);
            TextView confirmationNumberLabel = (TextView) view
                    .findViewById(R.id.label_confirmation_number);
            TextView paymentDateLabel = (TextView) view.findViewById(R.id.label_payment_date);
            TextView totalPaymentAmountLabel = (TextView) view
                    .findViewById(R.id.label_total_payment_amount);
            TextView bankNameLabel = (TextView) view.findViewById(R.id.label_bank_name);
            TextView bankAccountNumberLabel = (TextView) view
                    .findViewById(R.id.label_bank_account_number);
            TextView bankAccountTypeLabel = (TextView) view
                    .findViewById(R.id.label_bank_account_type);
            TextView accountHolderNameLabel = (TextView) view
                    .findViewById(R.id.label_account_holder_name);
            TextView emailFooterLabel = (TextView) view.findViewById(R.id.label_email_footer);

            // The date shown is the device's current time, formatted like "March 5, 2024". It is
            // not a date stored in the session.
            DateTime dateTime = DateTime.now();
            DateTimeFormatter formatter = DateTimeFormat.forPattern("MMMM d, yyyy");

            pacAccountNumberLabel.setText(UserManager.getInstance().getSelectedEnergyAccount()
                    .getAccountSummary().getCustomerAccount());
            confirmationNumberLabel.setText(paymentSession.getConfirmationNumber());
            paymentDateLabel.setText(formatter.print(dateTime));
            // The total is the payment amount plus the transaction fee, formatted as US currency.
            // For example, 50.00 plus 1.95 gives "$51.95".
            totalPaymentAmountLabel.setText(java.text.NumberFormat
                    .getCurrencyInstance(Locale.US)
                    .format(paymentSession.getPaymentAmount().add(paymentSession.getTransFee())));
            bankNameLabel.setText(paymentSession.getBankPaymentMethod().getFinInstName());

            String fourDigitBankAccountNumber = paymentSession.getBankPaymentMethod()
                    .getAccountNumberMasked();
            // Only the last four characters of the masked number are shown. For example,
            // "XXXXXX1234" becomes "1234", and a value shorter than four characters is shown
            // whole.
            if (fourDigitBankAccountNumber.length() < 4) {
                bankAccountNumberLabel.setText(fourDigitBankAccountNumber);
            } else {
                fourDigitBankAccountNumber = fourDigitBankAccountNumber.substring(
                        fourDigitBankAccountNumber.length() - 4);
                bankAccountNumberLabel.setText(fourDigitBankAccountNumber);
            }

            String bankAccountType = "Checking";
            // Type "C" means Checking and any other type is shown as Savings. Likewise "P" means
            // Personal and any other use is Business, so type "C" with use "B" shows "Business
            // Checking".
            if(!paymentSession.getBankPaymentMethod().getType().equals("C")) {
                bankAccountType = "Savings";
            }
            String accountUse = "Personal";
            if(!paymentSession.getBankPaymentMethod().getAccountUse().equals("P")) {
                accountUse = "Business";
            }
            bankAccountTypeLabel.setText(accountUse + " " + bankAccountType);
            accountHolderNameLabel.setText(paymentSession.getBankPaymentMethod().getBillingName());

            // The footer resource is a format string, and the user's email is inserted into it.
            String emailFooterString = String.format(
                    getResources().getString(R.string.ach_confirmation_email_footer),
                    UserManager.getInstance().getUserEmail());
            emailFooterLabel.setText(emailFooterString);

        } catch (Exception e) {
            // This catch also swallows null sessions, null payment methods and unexpected codes,
            // so the screen still appears with whatever labels were set before the failure.
            Log.e("ifdebug", "Failed to update view");
        }

        // make a new payment button
        TypefaceButton buttonNewPayment = (TypefaceButton) view.findViewById(R.id.button_new_payment);
        buttonNewPayment.setOnClickListener(this);

        // done button
        TypefaceButton buttonDone = (TypefaceButton) view.findViewById(com.mivimex.mobile.android.pacificpower.R.id.button_done);
        buttonDone.setOnClickListener(this);

        return view;
    }

    @Override
    protected void setupAppBar(View root) {
        super.setupAppBar(root);

        // The toolbar is adopted only when the layout includes a pac bar. The up arrow and title
        // are then turned off, so the user leaves through the buttons.
        PacBar pacBar = (PacBar) root.findViewById(com.mivimex.mobile.android.pacificpower.R.id.pac_bar);

        if (pacBar != null) {
            setHasOptionsMenu(false);
            ((AppCompatActivity) getActivity()).setSupportActionBar(pacBar.getToolbar());
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    private void newPaymentButtonClicked() {
        // This returns to the payment form for a new payment, then cancels the finished session.
        popFlow(R.id.makeAPaymentFragment, false);
        PaymentManager.getInstance().cancelCurrentPaymentSession();
    }

    private void doneButtonClicked() {
        // This returns to the dashboard, then cancels the finished session in the same order as a
        // new payment.
        popFlow(R.id.dashboardFragment, false);
        PaymentManager.getInstance().cancelCurrentPaymentSession();
    }

    @Override
    public void onClick(View view) {
        // Clicks that ClickThrottling refuses are dropped. This keeps a rapid double tap from
        // popping the flow and cancelling the session twice.
        if (!ClickThrottling.allowClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.button_new_payment: {
                newPaymentButtonClicked();
                break;
            }
            case com.mivimex.mobile.android.pacificpower.R.id.button_done: {
                doneButtonClicked();
                break;
            }
        }
    }
}

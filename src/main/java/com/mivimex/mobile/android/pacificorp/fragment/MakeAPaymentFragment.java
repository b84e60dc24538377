/*
 * Runs the payment screen for the selected energy account. The user picks bank (ACH) or card mode
 * in a radio group; the screen then fetches balance and fee data for that mode, prefills the
 * amount, and either submits a bank payment after a confirm dialog or stores a card amount and
 * moves to a review screen. State is split between this fragment's fields and the current
 * PaymentSession held by PaymentManager. That session outlives the view, so onCreateView either
 * begins a new one or rebuilds the layout from it. Requests go out through PacStitchClient with
 * tagged callbacks. The @Subscribe handlers receive the finished callbacks through
 * StitchServiceBus, where the fragment is registered only between onResume and onPause.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.caltavik.sdkcore.util.DateTimeUtil;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.dto.Credentials;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.NotificationsManager;
import com.mivimex.mobile.android.pacificorp.manager.PaymentManager;
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.manager.cfgmgr.BrandType;
import com.mivimex.mobile.android.pacificorp.model.AccountStatusType;
import com.mivimex.mobile.android.pacificorp.model.PaymentSession;
import com.mivimex.mobile.android.pacificorp.model.PaymentSession.PaymentType;
import com.mivimex.mobile.android.pacificorp.model.WUPaymentMethod;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AuthorizePaymentCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetBalanceCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.GetPaymentInfoCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.AuthorizePaymentRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.GetBalanceRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.GetPaymentInfoRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.PaymentInfoResponse;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.AccountBalance;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.EnergyAccount;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.Payment;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PaymentMethod;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceButton;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceCustomBox;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceEditText;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.CurrencyUtils;
import com.mivimex.mobile.android.pacificorp.util.DateUtils;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.FieldValidator;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Make A Payment fragment.
 */
public class MakeAPaymentFragment extends PacFragment {

    /**
     * Shown by the info button that updateJacsButton reveals when the balance comes back with an
     * exception description.
     */
    private final String msgBalanceUnavailable = "Your balance is unavailable at this time. Please call us at 1-800-555-0100.";

    /**
     * Lower bound for both validators. They reject only when compareTo is below zero, so 0.01
     * passes while 0.00 and negative amounts get msgMinPaymentAmount.
     */
    private final BigDecimal minPaymentAmount = BigDecimal.valueOf(0.01);
    private final String msgMinPaymentAmount = "Please enter an amount of at least $0.01.";
    private final String msgNonNumericInputError = "Numeric payment amount required.";

    /**
     * Progress and error dialog used by the request handlers. getBalance and makeACHPayment
     * replace it with a new instance before showing progress, and onPause dismisses whichever
     * instance is current at that moment.
     */
    private DialogNotifier dialog;

    private TypefaceCustomBox paymentMethodComboBox;
    private TypefaceButton continueButton;
    private CheckBox termsCheckBox;
    private TypefaceEditText paymentAmountField;
    private TextView accountStatusLabel;
    private RadioGroup paymentOptions;
    private TextView transFeeLabel;
    private TextView totalPaymentAmountLabel;
    private TextView bankAccountTypeLabel;
    private TextView nameOnAccountLabel;

    /**
     * Mode the screen is showing. It stays null until a payment-info or balance response succeeds,
     * or until a restored session supplies it. The mode-entry methods compare against it to skip
     * refetching, and the listeners, the amount total and the continue button all branch on it.
     */
    private PaymentType selectedPaymentType;

    /**
     * Holds the last value passed to setAlertsEnabled with a non-null view; makeACHPayment sends
     * it as "Y" or "N".
     */
    private boolean setShouldSendPushNotification;

    /**
     * @return new instance of {@link MakeAPaymentFragment}
     */
    public static MakeAPaymentFragment newInstance() {
        return new MakeAPaymentFragment();
    }

    public MakeAPaymentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view first, because the session restore and the listeners below write to
        // these fields.
        View resultView = inflater.inflate(R.layout.fragment_make_a_payment, container, false);

        paymentMethodComboBox = (TypefaceCustomBox) resultView.findViewById(R.id.combobox_payment_method);
        continueButton = (TypefaceButton) resultView.findViewById(R.id.button_pay);
        termsCheckBox = (CheckBox) resultView.findViewById(R.id.checkbox_payment_terms);
        paymentAmountField = (TypefaceEditText) resultView.findViewById(R.id.field_payment_amount);
        accountStatusLabel = (TextView) resultView.findViewById(R.id.account_status);
        paymentOptions = (RadioGroup) resultView.findViewById(R.id.payment_options);
        transFeeLabel = (TextView) resultView.findViewById(R.id.label_trans_fee);
        totalPaymentAmountLabel = (TextView) resultView.findViewById(R.id.label_total_payment_amount);
        bankAccountTypeLabel = (TextView) resultView.findViewById(R.id.label_bank_account_type);
        nameOnAccountLabel = (TextView) resultView.findViewById(R.id.label_name_on_account);

        // Stops the framework from restoring the radio group's checked state from saved instance
        // state; the checked button is driven by the payment session in restorePaymentSession
        // instead.
        paymentOptions.setSaveFromParentEnabled(false);
        dialog = new DialogNotifier(getActivity());

        UserManager userManager = UserManager.getInstance();
        // Assumes an account is selected; the summary getters below are called on it with no null
        // check.
        EnergyAccount account = userManager.getSelectedEnergyAccount();

        TextView accountNumberText = (TextView) resultView.findViewById(R.id.account_number);
        accountNumberText.setText(account.getAccountSummary().getCustomerAccount());
        String nickname = account.getAccountSummary().getNickname();
        updateNickname(resultView, nickname);
        updateAccountStatus(AccountStatusType.fromValue(account.getAccountSummary().getStatus()));

        PaymentManager paymentManager = PaymentManager.getInstance();
        PaymentSession currentSession = paymentManager.getCurrentPaymentSession();

        // A null session means no payment is in progress, so a new session is begun and all
        // mode-specific sections stay hidden until a mode is picked and its response arrives.
        if (currentSession == null) {
            beginPaymentSession(resultView);
        } else {
            restorePaymentSession(resultView, currentSession);
        }

        // Listeners are attached only after the restore. This keeps the setChecked calls in
        // restoreACHPayment and restoreCardPayment from firing the radio listener and starting a
        // fresh fetch, and keeps the amount writes during the restore from reaching the
        // TextWatcher.
        setupListeners(resultView);


        final TextView paymentDate = (TextView) resultView.findViewById(R.id.label_payment_date);
        // The payment date label and both disclaimers use the device's current date in
        // month/day/four-digit-year form.
        final DateTimeFormatter fmt = DateTimeFormat.forPattern("MM/dd/yyyy");
        paymentDate.setText(fmt.print(DateTime.now()));

        final TextView disclaimerLabel = (TextView) resultView.findViewById((R.id.disclaimer_label));
        // The brand decides which disclaimer template the date is formatted into; each template
        // takes the date as its format argument.
        if (PacificorpApp.getBrandType() == BrandType.PP) {
            disclaimerLabel.setText(String.format(getResources().getString(R.string.make_payment_disclaimer_text_pac),
                    fmt.print(DateTime.now())));
        } else {
            disclaimerLabel.setText(String.format(getResources().getString(R.string.make_payment_disclaimer_text_rmp),
                    fmt.print(DateTime.now())));
        }

        return resultView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation cancels the session just as the back event does, then the superclass still
        // handles the item and its result is returned.
        if (item.getItemId() == android.R.id.home) {
            onBackNavigation(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onBackNavigation(OnBackNavigationEvent event) {
        PaymentManager.getInstance().cancelCurrentPaymentSession();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The progress dialog is dismissed here and brought back by onResume if its request is
        // still running.
        if (dialog != null) {
            dialog.dismiss();
        }

        // While unregistered, this fragment's handlers are not called, so no view updates run
        // against a paused screen.
        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration comes before the running-request check, so a callback that finishes after
        // this point reaches onGet...Complete and dismisses the dialog shown below.
        StitchServiceBus.getInstance().register(this);
        // Each request is looked up by the same resource tag its callback was created with and
        // added to PacificorpStitchManager under addActiveRequest.
        if (PacificorpStitchManager.getInstance().isServiceRequestRunning(getBalanceRequestTag()) ||
                PacificorpStitchManager.getInstance().isServiceRequestRunning(getPaymentInfoRequestTag()) ||
                PacificorpStitchManager.getInstance().isServiceRequestRunning(getAuthorizePaymentRequestTag())) {
            dialog.progressBarDialog();
        }
    }

    /**
     * Hides the nickname row when the nickname is empty. A null nickname makes equals throw; the
     * catch logs it and leaves the row as inflated.
     */
    private void updateNickname(View resultView, String nickname) {
        try {

            TextView nicknameText = (TextView) resultView.findViewById(R.id.nickname);

            if (nickname.equals("")) {
                nicknameText.setVisibility(View.GONE);

            } else {
                nicknameText.setVisibility(View.VISIBLE);
                nicknameText.setText(nickname);
            }
        } catch (Exception e) {
            Log.e("ifdebug", "Failed to update nickname");
        }
    }

    private void setupListeners(View resultView) {

        // The radio listener only starts a fetch. selectedPaymentType and the layouts change
        // later, in the response handler. Checking the mode that is already active is ignored by
        // enterACHMode and enterCardMode.
        paymentOptions.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.radio_button_bank:
                    enterACHMode();
                    break;
                case R.id.radio_button_card:
                    enterCardMode();
                    break;
                default:
                    break;
            }
        });

        resultView.findViewById(R.id.layout_add_payment_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // ClickThrottling drops rapid repeat taps, so a double tap does not navigate
                // twice.
                if (!ClickThrottling.allowClick()) {
                    return;
                }
                addPaymentMethodClicked();
            }
        });

        paymentAmountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the programmatic setText calls in
                // sanitizeAmountDueField and updateJacsButton, so the button state follows each
                // rewrite of the field.
                updateContinueButtonState();
            }
        });

        paymentAmountField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done clears focus, which fires the focus listener below and normalizes the
                // amount. Returning false leaves the action to default handling as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    paymentAmountField.clearFocus();
                    ScreenUtils.hideSoftKeyboard(getActivity());
                }
                return false;
            }
        });

        paymentAmountField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The amount is normalized when focus leaves rather than on each keystroke, so
                // partial input such as "12." is not rewritten while the user types.
                if (!hasFocus) {
                    sanitizeAmountDueField();
                }
            }
        });

        termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Terms exist only in bank mode, so check changes in card mode or before a mode is
                // chosen leave the button alone. Enabling needs the box checked, a chosen bank
                // method in the session and a non-empty amount.
                if (selectedPaymentType == PaymentType.PAYMENT_TYPE_BANK_ACCOUNT) {

                    if (isChecked
                            && PaymentManager.getInstance().getCurrentPaymentSession().getBankPaymentMethod() != null
                            && paymentAmountField.getText().toString().length() != 0) {
                        continueButton.setEnabled(true);
                    } else {
                        continueButton.setEnabled(false);
                    }
                }
            }
        });

        // fromHtml renders the link markup in the string resource, and LinkMovementMethod makes
        // that link tappable inside the checkbox label.
        termsCheckBox.setText(Html.fromHtml(getString(R.string.agree_payment_terms_link)));
        termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        continueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ClickThrottling.allowClick()) {
                    return;
                }
                continueButtonPressed();
            }
        });
    }

    private void sanitizeAmountDueField() {
        // Null means the amount is read from what the user typed instead of being supplied.
        sanitizeAmountDueField(null);
    }

    /**
     * Writes a normalized amount into the field and refreshes the total label. With null it parses
     * the field's current text; otherwise it uses the given amount. Each write goes through the
     * TextWatcher, so the continue button is re-evaluated. In card mode the session's transaction
     * fee must be set, because it is read without a null check.
     */
    private void sanitizeAmountDueField(BigDecimal amt) {
        String rawAmount;
        // Stays 0 when parsing fails, so in card mode the total then comes from the fee alone.
        double val = 0d;

        if (amt == null) {
            String currentText = paymentAmountField.getText().toString();
            // Keeps only digits, dots and minus signs; for example "$1,234.5" becomes "1234.5"
            // before parsing.
            String amtSanitized = currentText.replaceAll("[^\\d.-]+", "");
            try {
                val = CurrencyUtils.asDouble(amtSanitized);
                // Locale.US keeps '.' as the decimal separator whatever the device locale, so
                // 1234.5 is written as "1234.50", which the numeric check and Double.valueOf can
                // read back.
                rawAmount = String.format(Locale.US, "%.2f", val);
                paymentAmountField.setText(rawAmount);
            } catch (NumberFormatException ex) {
                // Unparseable text empties the field, and the empty field later disables the
                // continue button through the TextWatcher.
                paymentAmountField.setText("");
            }
        } else {
            val = amt.doubleValue();
            rawAmount = String.format(Locale.US, "%.2f", val);
            paymentAmountField.setText(rawAmount);
        }

        String totalAmountText = "";
        // Card totals add the transaction fee. For example, amount 50.00 plus fee 2.50 gives
        // "$52.50". A total of zero or less shows an empty label.
        if (selectedPaymentType == PaymentType.PAYMENT_TYPE_CARD) {
            if (amt != null) {
                val = val + PaymentManager.getInstance().getCurrentPaymentSession().getTransFee().floatValue();
                rawAmount = val > 0D ? "$" + String.format(Locale.US, "%.2f", val) : "";
                totalAmountText = rawAmount;
                totalPaymentAmountLabel.setText(totalAmountText);
            } else {
                val = val + PaymentManager.getInstance().getCurrentPaymentSession().getTransFee().floatValue();
                rawAmount = val > 0D ? "$" + String.format(Locale.US, "%.2f", val) : "";
                totalAmountText = rawAmount;
                totalPaymentAmountLabel.setText(totalAmountText);
            }
        } else {
            // Outside card mode the total repeats the field text with a "$" prefix; an emptied
            // field shows just "$".
            totalAmountText = "$" + paymentAmountField.getText().toString();
            totalPaymentAmountLabel.setText(totalAmountText);
        }
    }

    /**
     * Card mode needs an amount and a card method. Bank mode also needs the terms box checked.
     * With no mode chosen yet it only logs and leaves the button as it is.
     */
    private void updateContinueButtonState() {
        if (selectedPaymentType == PaymentType.PAYMENT_TYPE_CARD) {
            continueButton.setEnabled(paymentAmountField.length() > 0 && PaymentManager.getInstance().hasCardPaymentMethod());
        } else if (selectedPaymentType == PaymentType.PAYMENT_TYPE_BANK_ACCOUNT) {
            continueButton.setEnabled(paymentAmountField.length() > 0
                    && PaymentManager.getInstance().hasBankPaymentMethod()
                    && termsCheckBox.isChecked());
        } else {
            Log.e("ifdebug", "Invalid payment method");
        }
    }


    /**
     * Fills the combobox from the session's bank method list and preselects the session's chosen
     * method. indexOf gives -1 when no method is chosen or it is not in the list. An empty list
     * disables the box and hides the selected-account details.
     */
    private void setupBankAccountsComboBox(PaymentSession currSession) {
        PaymentMethod selectedPaymentMethod = currSession.getBankPaymentMethod();
        if (selectedPaymentMethod != null) {
            paymentMethodComboBox.setText(selectedPaymentMethod.getLabel());
        }

        paymentMethodComboBox.setDefaultText("Select Account");
        paymentMethodComboBox.setPrompt("Select Account");

        List<PaymentMethod> paymentMethodList = currSession.getBankPaymentMethodList();

        if (paymentMethodList.size() == 0) {
            paymentMethodComboBox.setDefaultText("No saved bank account");
            paymentMethodComboBox.setEnabled(false);

            // getRootView returns the top of the window's view hierarchy, so the lookup is not
            // limited to this fragment's own view.
            View resultView = paymentMethodComboBox.getRootView();
            resultView.findViewById(R.id.layout_selected_bank_account).setVisibility(View.GONE);

        } else {
            int sz = paymentMethodList.size();
            TypefaceCustomBox.OptionItem[] paymentMethodLabels = new TypefaceCustomBox.OptionItem[sz];

            for (int i = 0; i < sz; i++) {
                PaymentMethod paymentMethod = paymentMethodList.get(i);

                // Each option shows three lines: institution plus masked account number, account
                // use plus type, and billing name.
                String label = paymentMethod.getFinInstName() + " " + paymentMethod.getAccountNumberMasked();
                String accountType = paymentMethod.getAccountUse() + " " + paymentMethod.getType();
                String billingName = paymentMethod.getBillingName();

                paymentMethodLabels[i] = new TypefaceCustomBox.OptionItem(label, accountType, billingName);
            }

            paymentMethodComboBox.setItems(paymentMethodLabels, paymentMethodList.indexOf(selectedPaymentMethod));
        }

        // The list is read from the session again at selection time, so the position indexes
        // whatever list the session holds then. The choice is stored back into the session before
        // the details row is shown.
        paymentMethodComboBox.setOnItemSelectedListener(new TypefaceCustomBox.OnItemSelectedListener() {
            public void onItemSelected(int position) {
                PaymentMethod selectedPaymentMethod =
                        PaymentManager.getInstance().getCurrentPaymentSession().getBankPaymentMethodList().get(position);
                PaymentManager.getInstance().getCurrentPaymentSession().setBankPaymentMethod(selectedPaymentMethod);

                View resultView = getView();
                resultView.findViewById(R.id.layout_selected_bank_account).setVisibility(View.VISIBLE);

                bankAccountTypeLabel
                        .setText(selectedPaymentMethod.getAccountUse() + " " + (selectedPaymentMethod.getType().startsWith("C") ? "Checking" : "Savings"));
                nameOnAccountLabel.setText(selectedPaymentMethod.getBillingName());

                // Only the terms box is checked here, so an unchecked box leaves the button
                // disabled until the checkbox listener runs.
                if (termsCheckBox.isChecked()) {
                    continueButton.setEnabled(true);
                }
            }
        });
    }

    private void beginPaymentSession(View resultView) {
        PaymentManager paymentManager = PaymentManager.getInstance();
        // A new session must exist before any handler runs, since they all call
        // getCurrentPaymentSession without a null check.
        paymentManager.beginNewPaymentSession();
        selectedPaymentType = null;

        setVisibilityForNewSession(resultView);
    }

    /**
     * Hides every mode-specific section so only the account header and the mode radio group
     * remain. It also turns alerts off, which resets setShouldSendPushNotification to false.
     */
    private void setVisibilityForNewSession(View resultView) {
        resultView.findViewById(R.id.layout_bank_account_payment_method).setVisibility(View.GONE);
        resultView.findViewById(R.id.layout_card_payment_method).setVisibility(View.GONE);
        resultView.findViewById(R.id.layout_selected_bank_account).setVisibility(View.GONE);
        resultView.findViewById(R.id.layout_add_payment_button).setVisibility(View.GONE);
        resultView.findViewById(R.id.layout_amount_due).setVisibility(View.GONE);
        resultView.findViewById(R.id.layout_payment_terms).setVisibility(View.GONE);
        resultView.findViewById(R.id.button_pay).setVisibility(View.GONE);
        resultView.findViewById(R.id.layout_alerts_status).setVisibility(View.GONE);
        resultView.findViewById(R.id.radio_divider).setVisibility(View.GONE);
        resultView.findViewById(R.id.disclaimer_label).setVisibility(View.GONE);
        setAlertsEnabled(resultView, false);
    }

    private void restorePaymentSession(View resultView, PaymentSession currSession) {
        // A session without a payment type means the user left before a mode response arrived, so
        // the screen is shown as new.
        selectedPaymentType = currSession.getPaymentType();

        if (selectedPaymentType == null) {
            setVisibilityForNewSession(resultView);
            return;
        }

        if (selectedPaymentType == PaymentType.PAYMENT_TYPE_BANK_ACCOUNT) {
            restoreACHPayment(resultView, currSession);
        } else {
            restoreCardPayment(resultView, currSession);
        }

        // updateJacsButton runs after the restore methods have written the amount, so an unusable
        // balance overrides both the amount-due label and the field.
        AccountBalance balance = currSession.getAccountBalance();
        if (balance != null) {
            updateJacsButton(resultView, balance);
        }
    }

    private void restoreACHPayment(View resultView, PaymentSession currSession) {
        // Alerts are restored from the stored add-contact result instead of calling addContact
        // again.
        setAlertsEnabled(resultView, currSession.isAddContactSuccessful());

        RadioButton bankAccountButton = (RadioButton) resultView.findViewById(R.id.radio_button_bank);
        bankAccountButton.setChecked(true);

        resultView.findViewById(R.id.radio_divider).setVisibility(View.VISIBLE);
        resultView.findViewById(R.id.layout_bank_account_payment_method).setVisibility(View.VISIBLE);
        // The selected-account details stay hidden even when a method is stored; only the combobox
        // text shows its label until another selection is made.
        resultView.findViewById(R.id.layout_selected_bank_account).setVisibility(View.GONE);
        resultView.findViewById(R.id.layout_card_payment_method).setVisibility(View.GONE);
        resultView.findViewById(R.id.layout_add_payment_button).setVisibility(View.VISIBLE);
        resultView.findViewById(R.id.layout_amount_due).setVisibility(View.VISIBLE);
        resultView.findViewById(R.id.layout_payment_terms).setVisibility(View.VISIBLE);
        resultView.findViewById(R.id.button_pay).setVisibility(View.VISIBLE);
        resultView.findViewById(R.id.layout_alerts_status).setVisibility(View.VISIBLE);
        resultView.findViewById(R.id.disclaimer_label).setVisibility(View.VISIBLE);

        setupBankAccountsComboBox(currSession);

        setAmountDueLabel(resultView, CurrencyUtils.getFormattedAmount(currSession.getAmountDue()));
        // The field is reset to the full amount due, not to an amount the user typed earlier.
        sanitizeAmountDueField(currSession.getAmountDue());

        BigDecimal transFee = currSession.getTransFee();
        transFeeLabel.setText(feeTextFromAmount(transFee));
    }

    /**
     * Rebuilds card mode from the session. The chosen card section appears only if a card method
     * is stored, and its number must be at least four characters long because the last four are
     * cut from it.
     */
    private void restoreCardPayment(View resultView, PaymentSession currSession) {
        RadioButton cardButton = (RadioButton) resultView.findViewById(R.id.radio_button_card);
        cardButton.setChecked(true);

        resultView.findViewById(R.id.radio_divider).setVisibility(View.VISIBLE);
        resultView.findViewById(R.id.layout_bank_account_payment_method).setVisibility(View.GONE);
        resultView.findViewById(R.id.layout_selected_bank_account).setVisibility(View.GONE);
        resultView.findViewById(R.id.layout_card_payment_method).setVisibility(View.GONE);
        resultView.findViewById(R.id.layout_add_payment_button).setVisibility(View.VISIBLE);
        resultView.findViewById(R.id.layout_amount_due).setVisibility(View.VISIBLE);
        resultView.findViewById(R.id.layout_payment_terms).setVisibility(View.GONE);
        resultView.findViewById(R.id.button_pay).setVisibility(View.VISIBLE);
        resultView.findViewById(R.id.layout_alerts_status).setVisibility(View.GONE);
        resultView.findViewById(R.id.disclaimer_label).setVisibility(View.GONE);

        WUPaymentMethod selectedCardPaymentMethod = currSession.getCardPaymentMethod();

        if (selectedCardPaymentMethod != null) {
            resultView.findViewById(R.id.layout_card_payment_method).setVisibility(View.VISIBLE);

            TextView selectedCardPaymentMethodLabel = (TextView) resultView.findViewById(R.id.label_selected_payment_method);
            String selectedCardMethodType = selectedCardPaymentMethod.getCardType();
            String number = selectedCardPaymentMethod.getCardNumber();
            // For example, a stored number ending in "4321" produces "<type> ending in ***4321".
            String cardNumberEnd = number.substring(number.length() - 4);

            selectedCardPaymentMethodLabel
                    .setText(String.format("%s ending in ***%s", selectedCardMethodType, cardNumberEnd));
        }

        setAmountDueLabel(resultView, CurrencyUtils.formatAsCurrency(currSession.getAmountDue()));
        sanitizeAmountDueField(currSession.getAmountDue());

        BigDecimal transFee = currSession.getTransFee();
        transFeeLabel.setText(feeTextFromAmount(transFee));

        // Card mode leads to a review screen, so the button text matches what
        // onGetBalanceRequestComplete sets.
        continueButton.setText("Review Payment");
    }

    private void enterACHMode() {
        // Skipping an already active mode avoids a second request when the restore sets the radio
        // button that is already current.
        if (selectedPaymentType == PaymentType.PAYMENT_TYPE_BANK_ACCOUNT) {
            return;
        }

        getPaymentInfo();
    }

    private void enterCardMode() {
        if (selectedPaymentType == PaymentType.PAYMENT_TYPE_CARD) {
            return;
        }

        getBalance();
    }

    // region "Get Payment Info"

    private void getPaymentInfo() {
        dialog.progressBarDialog();

        Credentials cred = new Credentials();
        cred.setBrand(PacificorpApp.getBrandType().value());
        cred.setUserId(UserManager.getInstance().getUsername());
        cred.setAccountId(StitchClientRequestFactory.getSelectedAccountSafely());

        GetPaymentInfoRequest request = new GetPaymentInfoRequest();
        // "ACH" selects bank payment info; getBalance sends "CREDIT" for card mode.
        request.setPaymentMode("ACH");
        request.setCredentials(cred);

        GetPaymentInfoCallback callback = new GetPaymentInfoCallback(getPaymentInfoRequestTag());
        PacStitchClient privateService = PacificorpStitchManager.getInstance().getService(PacStitchClient.class);
        privateService.getPaymentInfo(request, callback);

        PacificorpStitchManager.getInstance().addActiveRequest(callback);
    }

    @Subscribe
    public void onGetPaymentInfoRequestComplete(GetPaymentInfoCallback callback) {
        dialog.dismiss();

        if (!callback.hasError()) {
            try {
                PaymentSession currSession = PaymentManager.getInstance().getCurrentPaymentSession();
                // The callback response is cast to PaymentInfoResponse for its method list, while
                // the balance is read from the uncast response.
                PaymentInfoResponse response = (PaymentInfoResponse) callback.getResponse();
                currSession.setBankPaymentMethodList(response.getPaymentMethods());
                setupBankAccountsComboBox(currSession);

                AccountBalance balance = callback.getResponse().getAccountBalance();

                TextView transFeeLabel = (TextView) getView().findViewById(R.id.label_trans_fee);
                BigDecimal transFee = balance.getTransactionFee();
                transFeeLabel.setText(feeTextFromAmount(transFee));

                getView().findViewById(R.id.radio_divider).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.layout_bank_account_payment_method).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.layout_card_payment_method).setVisibility(View.GONE);
                getView().findViewById(R.id.layout_selected_bank_account).setVisibility(View.GONE);
                getView().findViewById(R.id.layout_add_payment_button).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.layout_amount_due).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.layout_payment_terms).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.button_pay).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.layout_alerts_status).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.disclaimer_label).setVisibility(View.VISIBLE);

                currSession.setPaymentType(PaymentType.PAYMENT_TYPE_BANK_ACCOUNT);
                currSession.setTransFee(transFee);
                currSession.setAmountDue(balance.getBalance());
                currSession.setMaxPaymentAmount(balance.getPaymentAmountMax());
                currSession.setAccountBalance(balance);
                // The mode is set before the amount is written, so sanitizeAmountDueField takes
                // the bank branch and the total shows the amount without a fee.
                selectedPaymentType = PaymentType.PAYMENT_TYPE_BANK_ACCOUNT;

                sanitizeAmountDueField(balance.getBalance());
                // After the amount is written, so an unusable balance leaves the field at "0.00".
                updateJacsButton(getView(), balance);

                // runOnUiThread runs at once when already on the main thread and posts otherwise.
                // The button starts disabled until an account is chosen and the terms are
                // accepted.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        continueButton.setText("Pay Now");
                        continueButton.setEnabled(false);
                    }
                });

            } catch (Exception e) {
                Log.e("ifdebug", "Failed to update view");
            }

            // Runs after any successful response, even one whose view update failed; the alerts
            // row is updated later by the listener in addContact.
            addContact();
        } else {
            // Bank errors use the title supplied by the callback; the balance and authorize
            // handlers use a fixed "Error" title.
            dialog.makeInfoNotification(callback.getErrorMessage(), callback.getErrorTitle(),
                    "Ok", null).show();
        }
    }

    private String getPaymentInfoRequestTag() {
        // The same tag is passed to the callback and checked in onResume, so both must resolve to
        // the same string.
        return getString(R.string.get_payment_info_tag);
    }

    /**
     * Shows either the balance or an unusable-balance state. The flag is true only when the
     * exception description has non-whitespace text, so "  " counts as no exception. When true,
     * the label shows the invalid-balance text, the field is forced to "0.00" and the info button
     * appears. Otherwise the button is hidden and the formatted balance is shown. A null view
     * makes findViewById throw, and the catch skips the whole update.
     */
    private void updateJacsButton(View resultView, AccountBalance balance) {
        ImageButton jacsButton;
        try {
            jacsButton = (ImageButton) resultView.findViewById(R.id.button_jacs_info);
        } catch (Exception e) {
            Log.e("ifdebug", "Failed to find jacs button. Skipping step.");
            return;
        }

        boolean breakerFlag = balance.getExceptionDescription() != null
                && !StringUtils.isBlank(balance.getExceptionDescription())
                && balance.getExceptionDescription().length() > 0;

        if (breakerFlag) {
            setAmountDueLabel(resultView, this.getString(R.string.invalid_balance_string));
            // Setting the text fires only the TextWatcher; the total label is not recalculated
            // here.
            paymentAmountField.setText("0.00");
            Log.d("ifdebug", "Balance exception: " + balance.getExceptionDescription());

            jacsButton.setVisibility(View.VISIBLE);
            jacsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogNotifier notifier = new DialogNotifier(getActivity());
                    notifier.infoNotification(msgBalanceUnavailable);
                }
            });
        } else {
            jacsButton.setVisibility(View.GONE);

            String amountDue = CurrencyUtils.getFormattedAmount(balance.getBalance());
            setAmountDueLabel(resultView, amountDue);
        }
    }

    /**
     * A missing view or label is logged and ignored, so callers do not have to check that the view
     * still exists.
     */
    private void setAmountDueLabel(View resultView, String amountDue) {
        try {
            TextView amountDueLabel = (TextView) resultView.findViewById(R.id.label_total_amount_due);
            amountDueLabel.setText(amountDue);
        } catch (Exception e) {
            Log.e("ifdebug", "Failed to find total amount due. Skipping step.");
        }
    }
    // endregion

    // region "Get Balance"

    private void getBalance() {
        // A new notifier replaces the shared one, so onPause and the balance handler dismiss this
        // instance.
        dialog = new DialogNotifier(getActivity());
        dialog.progressBarDialog();

        Credentials cred = new Credentials();
        cred.setAccountId(StitchClientRequestFactory.getSelectedAccountSafely());
        cred.setUserId(UserManager.getInstance().getUsername());
        cred.setBrand(PacificorpApp.getBrandType().value());

        GetBalanceRequest request = new GetBalanceRequest();
        request.setPaymentMode("CREDIT");
        request.setCredentials(cred);

        GetBalanceCallback callback = new GetBalanceCallback(getBalanceRequestTag());
        PacStitchClient privateService = PacificorpStitchManager.getInstance().getService(PacStitchClient.class);
        privateService.getBalance(request, callback);

        PacificorpStitchManager.getInstance().addActiveRequest(callback);
    }

    @Subscribe
    public void onGetBalanceRequestComplete(GetBalanceCallback callback) {
        dialog.dismiss();

        if (!callback.hasError()) {
            try {
                TextView transFeeLabel = (TextView) getView().findViewById(R.id.label_trans_fee);
                BigDecimal transFee = callback.getResponse().getTransactionFee();
                transFeeLabel.setText(feeTextFromAmount(transFee));

                // Set before sanitizeAmountDueField so the card branch adds the fee; for example a
                // balance of 80.00 with fee 3.00 shows a total of "$83.00".
                selectedPaymentType = PaymentType.PAYMENT_TYPE_CARD;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        continueButton.setText("Review Payment");
                        continueButton.setEnabled(false);
                    }
                });

                PaymentManager paymentManager = PaymentManager.getInstance();
                PaymentSession currSession = paymentManager.getCurrentPaymentSession();
                currSession.setPaymentType(PaymentType.PAYMENT_TYPE_CARD);
                currSession.setTransFee(transFee);
                currSession.setAmountDue(callback.getResponse().getBalance());
                currSession.setMaxPaymentAmount(callback.getResponse().getPaymentAmountMax());
                currSession.setAccountBalance(callback.getResponse());

                sanitizeAmountDueField(callback.getResponse().getBalance());
                getView().findViewById(R.id.radio_divider).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.layout_bank_account_payment_method)
                        .setVisibility(View.GONE);
                getView().findViewById(R.id.layout_selected_bank_account).setVisibility(View.GONE);
                getView().findViewById(R.id.layout_card_payment_method).setVisibility(View.GONE);
                getView().findViewById(R.id.layout_add_payment_button).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.layout_amount_due).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.layout_payment_terms).setVisibility(View.GONE);
                getView().findViewById(R.id.button_pay).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.layout_alerts_status).setVisibility(View.GONE);
                getView().findViewById(R.id.disclaimer_label).setVisibility(View.GONE);

                // Runs after the amount is written, so an unusable balance replaces it with
                // "0.00".
                updateJacsButton(getView(), callback.getResponse());

            } catch (Exception e) {
                Log.e("ifdebug", "Failed to update view");
            }
        } else {
            dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
        }
    }

    private String getBalanceRequestTag() {
        // The same tag is passed to the callback and checked in onResume.
        return getResources().getString(R.string.get_balance_tag);
    }
    // endregion

    private void updateAccountStatus(AccountStatusType status) {
        switch (status) {
            case ACTIVE:
                accountStatusLabel.setText("ACTIVE");
                accountStatusLabel.setTextColor(getResources().getColor(R.color.pac_light_green));
                break;
            case CLOSED:
                accountStatusLabel.setText("CLOSED");
                accountStatusLabel.setTextColor(getResources().getColor(R.color.pac_red));
                break;
            case UNKNOWN:
                accountStatusLabel.setText("UNKNOWN");
                accountStatusLabel.setTextColor(getResources().getColor(R.color.black));
                break;
        }
    }

    /**
     * In bank mode the number of saved accounts is checked against the resource limit before
     * adding another, and an error is shown once the limit is reached. Every other mode, including
     * none, opens the add-card screen; the button is hidden until a mode has loaded.
     */
    protected void addPaymentMethodClicked() {
        ScreenUtils.hideSoftKeyboard(getActivity());

        if (selectedPaymentType == PaymentType.PAYMENT_TYPE_BANK_ACCOUNT) {
            PaymentSession session = PaymentManager.getInstance().getCurrentPaymentSession();
            // Comparing with >= blocks adding when the count equals the limit; for example, with a
            // limit of 3 and three saved accounts the error is shown.
            if (session.getBankPaymentMethodList().size() >= getResources().getInteger(R.integer.maxsize_bank_accounts_number)) {
                DialogNotifier notifier = new DialogNotifier(getActivity());
                String tooManyAccountsMessage = getString(R.string.payment_too_many_accounts_error);
                notifier.errorNotification(tooManyAccountsMessage);
            } else {
                navigate(R.id.action_makeAPaymentFragment_to_addPaymentMethodFragment, AddPaymentMethodFragment.newInstanceBundle(false), null);
            }
        } else {
            navigate(R.id.action_makeAPaymentFragment_to_addCardPaymentMethodFragment, null, null);
        }
    }

    protected void continueButtonPressed() {
        // Anything other than bank mode, including null, takes the card path.
        if (selectedPaymentType == PaymentType.PAYMENT_TYPE_BANK_ACCOUNT) {
            validateAndConfirmACHPayment();
        } else {
            validateAndConfirmCreditCardPayment();
        }
    }

    /**
     * Returns the amount to pay, or null once an error has been shown or parsing failed. The field
     * is normalized first and then checked as numeric; non-numeric text is reset to "0.00" with an
     * error. BigDecimal.valueOf goes through Double.toString, so "12.50" becomes 12.5. compareTo
     * ignores scale, so the range checks are unaffected. The final sanitize call rewrites the
     * field and total from that value.
     */
    private BigDecimal getPaymentAmount() {
        String rawAmount;

        try {
            sanitizeAmountDueField();
            rawAmount = paymentAmountField.getText().toString();
        } catch (Exception e) {
            Log.e("ifdebug", "Failed to find payment amount field");
            return null;
        }

        if (!FieldValidator.isNumeric(rawAmount)) {
            paymentAmountField.setText("0.00");

            DialogNotifier notifier = new DialogNotifier(getActivity());
            notifier.errorNotification(msgNonNumericInputError);
            return null;

        }

        try {
            Double d = Double.valueOf(rawAmount);
            BigDecimal paymentAmount = BigDecimal.valueOf(d);
            sanitizeAmountDueField(paymentAmount);
            return paymentAmount;
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * Checks the amount against the minimum and then the session maximum before asking for
     * confirmation. The maximum comes from the mode response, so it must be set before this runs.
     * For example, 150.00 against a maximum of 100.00 shows the error with the formatted maximum.
     * Only OK in the dialog submits; Cancel does nothing.
     */
    private void validateAndConfirmACHPayment() {
        final BigDecimal paymentAmount;
        paymentAmount = getPaymentAmount();
        if (paymentAmount == null) {
            return;
        }

        if (paymentAmount.compareTo(minPaymentAmount) < 0) {
            DialogNotifier notifier = new DialogNotifier(getActivity());
            notifier.errorNotification(msgMinPaymentAmount);
            return;
        }

        BigDecimal maxPaymentAmount = PaymentManager.getInstance().getCurrentPaymentSession().getMaxPaymentAmount();
        if (paymentAmount.compareTo(maxPaymentAmount) > 0) {
            String formattedAmount = CurrencyUtils.formatAsCurrency(maxPaymentAmount);

            DialogNotifier notifier = new DialogNotifier(getActivity());
            notifier.errorNotification(String.format("Payment Amount must be less than or equal to %s.", formattedAmount));
            return;
        }

        ScreenUtils.dismissKeyboard(getActivity(), paymentAmountField);

        String dialogMessage = String.format("Process this payment in the amount of %s?", CurrencyUtils.formatAsCurrency(paymentAmount));

        DialogInterface.OnClickListener clickOkListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Throttling here stops a quick second OK tap from sending the payment twice.
                if (!ClickThrottling.allowClick()) {
                    return;
                }
                makeACHPayment(paymentAmount);
            }
        };

        try {
            DialogNotifier notifier = new DialogNotifier(getActivity());
            notifier.makeYesNoDialog(dialogMessage, "OK", "Cancel", clickOkListener, null).show();
        } catch (Exception e) {
            Log.e("ifdebug", "Failed to display error dialog");
        }
    }

    /**
     * Uses the same minimum and maximum checks as the bank path, but with no confirm dialog. The
     * amount is stored in the session and navigation moves to the review screen, which reads it
     * from there; nothing is charged from this method.
     */
    private void validateAndConfirmCreditCardPayment() {
        final BigDecimal paymentAmount;
        paymentAmount = getPaymentAmount();
        if (paymentAmount == null) {
            return;
        }

        if (paymentAmount.compareTo(minPaymentAmount) < 0) {
            DialogNotifier notifier = new DialogNotifier(getActivity());
            notifier.errorNotification(msgMinPaymentAmount);
            return;
        }

        BigDecimal maxPaymentAmount = PaymentManager.getInstance().getCurrentPaymentSession().getMaxPaymentAmount();
        if (paymentAmount.compareTo(maxPaymentAmount) > 0) {
            String formattedAmount = CurrencyUtils.formatAsCurrency(maxPaymentAmount);

            DialogNotifier notifier = new DialogNotifier(getActivity());
            notifier.errorNotification(String.format("Payment Amount must be less than or equal to %s.", formattedAmount));
            return;
        }

        ScreenUtils.dismissKeyboard(getActivity(), paymentAmountField);

        PaymentManager.getInstance().getCurrentPaymentSession().setPaymentAmount(paymentAmount);
        navigate(R.id.action_makeAPaymentFragment_to_reviewCardPaymentFragment);
    }

    /**
     * Sends the bank payment. The session's chosen method object is changed in place and is the
     * same object placed in the request. The save flag becomes "N", and account use and type are
     * cut to their first character; for example "Checking" becomes "C". A repeat call leaves a
     * one-letter value as it is, but an empty value would make substring throw.
     */
    private void makeACHPayment(BigDecimal paymentAmount) {
        dialog = new DialogNotifier(getActivity());
        dialog.progressBarDialog();

        PaymentManager paymentManager = PaymentManager.getInstance();
        PaymentSession currSession = paymentManager.getCurrentPaymentSession();
        currSession.setPaymentAmount(paymentAmount);

        Credentials cred = new Credentials();
        cred.setAccountId(StitchClientRequestFactory.getSelectedAccountSafely());
        cred.setUserId(UserManager.getInstance().getUsername());
        cred.setBrand(PacificorpApp.getBrandType().value());

        PaymentMethod activePaymentMethod = currSession.getBankPaymentMethod();
        activePaymentMethod.setShouldSave("N");

        activePaymentMethod.setAccountUse(activePaymentMethod.getAccountUse().substring(0, 1));
        activePaymentMethod.setType(activePaymentMethod.getType().substring(0, 1));

        Payment payment = new Payment();
        // %.2f formats the BigDecimal with half-up rounding, so 12.5 is sent as "12.50" and 12.345
        // as "12.35".
        payment.setAmount(String.format(Locale.US, "%.2f", currSession.getPaymentAmount()));

        LocalDate localDate = LocalDate.now();
        String dtf = DateTimeUtil.getDateFormatterHyphenatedYearFirst();
        // The payment date is today at midnight, formatted with the year-first hyphenated pattern
        // from DateTimeUtil.
        payment.setDate(DateUtils.formatWithPattern(localDate.toLocalDateTime(LocalTime.MIDNIGHT), dtf));

        AuthorizePaymentRequest request = new AuthorizePaymentRequest();
        request.setPayment(payment);
        request.setPaymentMethod(currSession.getBankPaymentMethod());
        request.setCredentials(cred);
        // Sends the alerts state set by setAlertsEnabled after addContact, or restored from the
        // session.
        request.setShouldSendPushNotification(setShouldSendPushNotification ? "Y" : "N");

        AuthorizePaymentCallback callback = new AuthorizePaymentCallback(getAuthorizePaymentRequestTag());
        PacStitchClient privateService = PacificorpStitchManager.getInstance().getService(PacStitchClient.class);
        privateService.authorizePayment(request, callback);

        PacificorpStitchManager.getInstance().addActiveRequest(callback);
    }

    @Subscribe
    public void onAuthorizePaymentComplete(AuthorizePaymentCallback callback) {
        dialog.dismiss();

        if (!callback.hasError()) {
            try {
                PaymentManager paymentManager = PaymentManager.getInstance();
                PaymentSession currSession = paymentManager.getCurrentPaymentSession();
                currSession.setConfirmationNumber(callback.getResponse().getId());
                UserManager.getInstance().setDirty(true);

                navigate(R.id.action_makeAPaymentFragment_to_paymentConfirmationFragment);

            } catch (Exception e) {
                Log.e("ifdebug", "Failed to update view");
            }
        } else {
            dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
        }
    }

    private String getAuthorizePaymentRequestTag() {
        // The same tag is passed to the callback and checked in onResume.
        return getResources().getString(R.string.authorize_payment_tag);
    }

    /**
     * Registers the user for notifications asynchronously. Either outcome is written into the
     * session if it still exists, since the user may have cancelled it, and the alerts row is
     * updated. setAlertsEnabled returns early on a null view, and other failures are caught and
     * logged.
     */
    private void addContact() {
        NotificationsManager.addContact(getActivity(), new NotificationsManager.AddContactListener() {
            private void updateSessionAddContact(boolean success) {
                PaymentManager paymentManager = PaymentManager.getInstance();
                PaymentSession session = paymentManager.getCurrentPaymentSession();
                if (session != null) {
                    session.setAddContactSuccessful(success);
                }
            }

            @Override
            public void addContactSuccess() {
                try {
                    updateSessionAddContact(true);
                    setAlertsEnabled(getView(), true);
                } catch (Exception e) {
                    Log.e("ifdebug", "Add contact timed out (on success).");
                }
            }

            @Override
            public void addContactError(String message) {
                try {
                    updateSessionAddContact(false);
                    setAlertsEnabled(getView(), false);
                } catch (Exception e) {
                    Log.e("ifdebug", "Add contact timed out (on failure).");
                }
            }
        });
    }

    /**
     * Shows the on or off alerts state and records it for makeACHPayment. A null view returns
     * before the flag is updated, so the previous value is kept.
     */
    private void setAlertsEnabled(View resultView, boolean enabled) {
        if (resultView == null) {
            return;
        }

        TextView textView = (TextView) resultView.findViewById(R.id.alerts_status_text);
        TextView explanationText = (TextView) resultView.findViewById(R.id.alerts_status_explanation);
        ImageView statusIcon = (ImageView) resultView.findViewById(R.id.alerts_status_icon);

        if (enabled) {
            textView.setText(getString(R.string.payments_on_status));
            explanationText.setText(getString(R.string.payments_on_explanation));
            statusIcon.setImageResource(R.drawable.green_circle);
        } else {
            textView.setText(getString(R.string.payments_off_status));
            explanationText.setText(getString(R.string.payments_off_explanation));
            statusIcon.setImageResource(R.drawable.red_circle);
        }

        setShouldSendPushNotification = enabled;
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_make_a_payment);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }

    @Override
    public void onStop() {
        // Dismisses the combobox popup so it does not stay open after the fragment is stopped.
        super.onStop();
        paymentMethodComboBox.dismiss();
    }

    /**
     * compareTo ignores scale, so 0 and 0.00 both return "Waived"; any other fee, such as 2.50, is
     * formatted by CurrencyUtils. A null fee throws.
     */
    protected String feeTextFromAmount(BigDecimal fee) {
        if (fee.compareTo(BigDecimal.ZERO) != 0) {
            return CurrencyUtils.getFormattedAmount(fee);
        }
        return "Waived";
    }
}

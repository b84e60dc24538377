/*
 * Collects card details for a new payment method, checks them, and stores them on the current
 * payment session before leaving the screen. A text watcher on each field re-runs validate()
 * through updateContinueButton(), so the continue button is enabled only while every field meets
 * its minimum length. Focus-loss listeners on the month and year fields clear out-of-range values,
 * sharing enteredExpiryYear so that a month earlier than the current one is dropped when the year
 * is the current year. Pressing continue runs stricter checks in order: parsed expiry not in the
 * past, Luhn checksum, and one of four accepted card types. A scan button launches a card-scanning
 * activity, and onActivityResult copies the scanned number into the card field.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.getbouncer.cardscan.CreditCard;
import com.getbouncer.cardscan.ScanActivity;
import com.getbouncer.cardscan.base.ScanActivityImpl;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.PaymentManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.manager.cfgmgr.BrandType;
import com.mivimex.mobile.android.pacificorp.model.WUPaymentMethod;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceButton;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceEditText;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.util.PacUtil;
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils;
import com.mivimex.mobile.android.pacificorp.util.TextUtil;
import com.mivimex.mobile.android.pacificorp.util.credit_card.CardType;
import com.mivimex.mobile.android.pacificorp.util.credit_card.Luhn;

import kotlin.Unit;

import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.DateTime;
import org.joda.time.YearMonth;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.ISODateTimeFormat;

public class AddCardPaymentMethodFragment extends PacFragment implements View.OnClickListener {
    private static final int FIRST_MONTH_OF_THE_YEAR = 1;
    private static final int LAST_MONTH_OF_THE_YEAR = 12;
    /**
     * Full four-digit year set by the year field's focus listener, or 0 when nothing valid has
     * been entered; the month listener reads it to decide whether the current month is the lower
     * bound.
     */
    private int enteredExpiryYear = 0;
    private TypefaceEditText nameOnCardField;
    private TypefaceEditText cardNumberField;
    private TypefaceEditText expDateMonthField;
    private TypefaceEditText expDateYearField;

    /**
     * Prefixed to the two-digit year the user types, so "27" becomes "2027" both in the focus
     * check and when parsing on continue.
     */
    private static final String YEAR_PRE_CENTURY_APPEND = "20";
    private static final String CREDIT_CARD_EXPIRY_PATTERN = "MM/yyyy";

    /**
     * Request code passed to startActivityForResult; onActivityResult ignores results carrying any
     * other code.
     */
    public static final int SCAN_REQUEST_CODE = 100;

    public static AddCardPaymentMethodFragment newInstance() {
        return new AddCardPaymentMethodFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, so it happens before the scan button in the inflated view can be
        // pressed.
        ScanActivity.warmUp(requireActivity());
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_payment_add_card);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_card_payment_method, container, false);

        nameOnCardField = view.findViewById(R.id.field_name_on_card);
        cardNumberField = view.findViewById(R.id.field_card_number);
        expDateMonthField = view.findViewById(R.id.fieldMonth);
        expDateYearField = view.findViewById(R.id.fieldYear);
        TypefaceEditText cvvField = view.findViewById(R.id.field_cvv);
        TypefaceEditText billingZipCodeField = view.findViewById(R.id.field_billing_zip);

        nameOnCardField.addTextChangedListener(createTextWatcher());

        // Captured once when the view is built, so the focus listeners compare against these
        // values rather than the clock at the moment focus changes.
        final int currentYear = DateTime.now().getYear();
        final int currentMonth = DateTime.now().getMonthOfYear();

        expDateMonthField.addTextChangedListener(createTextWatcher());
        expDateMonthField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The check runs only when focus leaves a non-empty field. With the current month
                // 6: if the entered year is the current year, "04" is cleared and "07" kept;
                // otherwise only values outside 1 to 12, such as "13" or "00", are cleared.
                if (!hasFocus) {
                    if (!expDateMonthField.getText().toString().equals("")) {
                        if (enteredExpiryYear == currentYear) {
                            if ((Integer.parseInt(expDateMonthField.getText().toString()) < currentMonth) ||
                                    (Integer.parseInt(expDateMonthField.getText().toString()) > LAST_MONTH_OF_THE_YEAR)) {
                                expDateMonthField.setText("");
                            }
                        } else {
                            if ((Integer.parseInt(expDateMonthField.getText().toString()) < FIRST_MONTH_OF_THE_YEAR) ||
                                    (Integer.parseInt(expDateMonthField.getText().toString()) > LAST_MONTH_OF_THE_YEAR)) {
                                expDateMonthField.setText("");
                            }
                        }
                    }
                }
            }
        });

        expDateYearField.addTextChangedListener(createTextWatcher());
        expDateYearField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (!expDateYearField.getText().toString().equals("")) {
                        // For example, "27" gives 2027. A year before the current one clears the
                        // field and resets the shared year to 0, so the month listener falls back
                        // to the 1 to 12 range.
                        enteredExpiryYear = Integer.parseInt(YEAR_PRE_CENTURY_APPEND + expDateYearField.getText().toString());
                        if (enteredExpiryYear < currentYear) {
                            expDateYearField.setText("");
                            enteredExpiryYear = 0;
                        } else if (enteredExpiryYear == currentYear) {
                            if (!expDateMonthField.getText().toString().equals("")) {
                                if (Integer.parseInt(expDateMonthField.getText().toString()) < currentMonth) {
                                    expDateMonthField.setText("");
                                }
                            }
                        }
                    }
                }
            }
        });

        setupCardNumberField();

        cvvField.addTextChangedListener(createTextWatcher());

        billingZipCodeField.addTextChangedListener(createTextWatcher());

        setupListeners(view);
        PacUtil.setupPaymentusLinks(view, getActivity());

        TextView californiaActText = view.findViewById(com.mivimex.mobile.android.pacificpower.R.id.california_act_text);
        // The link text is shown only for brand PP. Tapping it opens the privacy policy and logs
        // the analytics event; the lambda returns Unit.INSTANCE because it implements a Kotlin
        // function type.
        californiaActText.setVisibility(PacificorpApp.getBrandType() == BrandType.PP ? View.VISIBLE : View.GONE);
        TextUtil.Companion.setClickableLink(
                californiaActText,
                getString(R.string.california_act_link),
                () -> {
                    navigateToUrl(getString(R.string.privacy_policy), getString(R.string.flurry_event_tapped_privacy_policy), "");
                    return Unit.INSTANCE;
                },
                false,
                getResources().getColor(R.color.pac_blue)
        );

        return view;
    }

    private void setupCardNumberField() {
        cardNumberField.setInErrorState(false);
        cardNumberField.addTextChangedListener(createTextWatcher());
        // Appends to the filters already on the field instead of replacing them, so any filters
        // set on the field by the layout keep working.
        InputFilter[] filters = ArrayUtils.add(cardNumberField.getFilters(), noSpacesFilter());
        cardNumberField.setFilters(filters);
    }

    private InputFilter noSpacesFilter() {
        return new InputFilter() {
            @Override public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Applied to each inserted chunk, typed or pasted, so pasting "1234 5678" inserts
                // "12345678".
                return source.toString().replaceAll(" ","");
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != SCAN_REQUEST_CODE) {
            return;
        }

        // Only a successful result that carries data fills the card number; a null scan result is
        // logged and the field left as it was.
        if (resultCode == Activity.RESULT_OK && data != null) {
            CreditCard scanResult = ScanActivity.creditCardFromResult(data);
            if (scanResult != null) {
                cardNumberField.setText(scanResult.getNumber());
            } else {
                Log.e("ifdebug", "ScanResult is null");
            }
        } else if (resultCode == Activity.RESULT_CANCELED && data != null && data.getBooleanExtra(ScanActivity.RESULT_FATAL_ERROR, false) ) {
            Log.e("ifdebug", "Fatal error onResult of card scanning");
        }
    }

    private void setupListeners(View view) {
        view.findViewById(R.id.scan_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Throttling drops rapid repeat taps so the scanner is not launched twice.
                if (!ClickThrottling.allowClick()) {
                    return;
                }
                startCardScanningActivityForResult();
            }
        });
        ((ImageButton) view.findViewById(R.id.button_cvv_info)).setOnClickListener(this);
        ((TypefaceButton) view.findViewById(R.id.button_continue)).setOnClickListener(this);
    }

    private void startCardScanningActivityForResult() {
        logAnalyticsEvent(getString(R.string.flurry_node_scan_card));
        Intent intent = new Intent(requireActivity(), ScanActivityImpl.class);
        startActivityForResult(intent, SCAN_REQUEST_CODE);
    }

    /**
     * Each check below shows a dialog and returns on failure, so nothing is stored unless all of
     * them pass.
     */
    protected void continueButtonPressed(View view) {
        ScreenUtils.hideSoftKeyboard(getActivity());

        TypefaceEditText nameOnCardField = view.findViewById(R.id.field_name_on_card);
        TypefaceEditText cardNumberField = view.findViewById(R.id.field_card_number);
        TypefaceEditText cvvField = view.findViewById(R.id.field_cvv);
        TypefaceEditText billingZipCodeField = view.findViewById(R.id.field_billing_zip);

        YearMonth enteredExpiryYearMonth;
        try {
            // For month "03" and year "27" this parses "03" + separator + "2027" with MM/yyyy; it
            // succeeds only when the separator resource matches the slash in the pattern. Invalid
            // input such as month "13" throws IllegalArgumentException, caught below.
            enteredExpiryYearMonth = YearMonth.parse(expDateMonthField.getText().toString() +
                    getString(R.string.exp_date_separator) + YEAR_PRE_CENTURY_APPEND +
                    expDateYearField.getText().toString(), DateTimeFormat.forPattern(CREDIT_CARD_EXPIRY_PATTERN));
        } catch (IllegalArgumentException e) {
            new DialogNotifier(getActivity()).infoNotification("Please enter a valid expiration date.");
            return;
        }
        // Compared with today's year and month, so a card expiring this month is accepted and only
        // earlier months are rejected.
        if (enteredExpiryYearMonth.isBefore(new YearMonth())) {
            new DialogNotifier(getActivity()).infoNotification("Please enter a valid expiration date.");
            return;
        }

        // For 2027-03: day 1 gives 2027-03-01 at midnight, and taking the maximum day of month
        // gives 2027-03-31T00:00, which is printed as "2027-03-31T00:00:00" when set on the
        // payment method.
        DateTime creditCardExpiryDate = enteredExpiryYearMonth
                .toLocalDate(FIRST_MONTH_OF_THE_YEAR)
                .toDateTimeAtStartOfDay()
                .dayOfMonth()
                .withMaximumValue();

        // Spaces are stripped again before the checksum so the stored number and the Luhn check
        // both see digits only.
        String cardNumber = cardNumberField.getText().toString().replace(" ","");
        if (!Luhn.check(cardNumber)) {
            new DialogNotifier(getActivity()).infoNotification("Please enter a valid card number.");
            return;
        }

        CardType cardType = CardType.fromCardNumber(cardNumber);
        // A Luhn-valid number whose type is not one of these four is still rejected here.
        if (!(cardType == CardType.AMEX ||
              cardType == CardType.DISCOVER ||
              cardType == CardType.MASTERCARD ||
              cardType == CardType.VISA)) {
            // If showing the dialog throws, the failure is only logged; the method still returns
            // without saving.
            try {
                new DialogNotifier(getActivity()).infoNotification(getString(R.string.error_invalid_card_type));
            } catch (Exception e) {
                Log.e("ifdebug", "Failed to display error dialog");
            }
            return;
        }

        WUPaymentMethod wuPaymentMethod = new WUPaymentMethod();
        wuPaymentMethod.setNameOnCard(nameOnCardField.getText().toString());
        wuPaymentMethod.setCardNumber(cardNumber);
        wuPaymentMethod.setExpDate(ISODateTimeFormat.dateHourMinuteSecond().print(creditCardExpiryDate));
        wuPaymentMethod.setCvv(cvvField.getText().toString());
        wuPaymentMethod.setBillingZipCode(billingZipCodeField.getText().toString());
        wuPaymentMethod.setCardType(cardType.getDisplayName(null));

        // The result is handed over through the shared payment session rather than returned, then
        // pop() leaves this screen.
        PaymentManager.getInstance().getCurrentPaymentSession().setCardPaymentMethod(wuPaymentMethod);
        pop();
    }

    private TextWatcher createTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit to any field re-evaluates the whole form, not just the field that
                // changed.
                updateContinueButton();
            }
        };
    }

    private void updateContinueButton() {
        // If the view or button cannot be found, the exception is caught and logged and the button
        // keeps its previous enabled state.
        try {
            TypefaceButton button = getView().findViewById(R.id.button_continue);
            button.setEnabled(validate());
        } catch (Exception e) {
            Log.e("ifdebug", "Could not find button");
        }
    }

    /**
     * Checks lengths only: the name must be non-empty, month and year need two characters each,
     * and the card, CVV and zip minimums come from integer resources. Date validity, the checksum
     * and the card type are checked later in continueButtonPressed.
     */
    private boolean validate() {
        TypefaceEditText enteredNameOnCard = getView().findViewById(R.id.field_name_on_card);
        TypefaceEditText enteredCardNumber = getView().findViewById(R.id.field_card_number);
        TypefaceEditText enteredExpiryDateMonth = getView().findViewById(R.id.fieldMonth);
        TypefaceEditText enteredExpiryDateYear = getView().findViewById(R.id.fieldYear);
        TypefaceEditText enteredCvv = getView().findViewById(R.id.field_cvv);
        TypefaceEditText enteredBillingZipCode = getView().findViewById(R.id.field_billing_zip);

        Resources resources = getResources();
        int cardMinLength = resources.getInteger(R.integer.minlen_card_number);
        int cvvMinLength = resources.getInteger(R.integer.minlen_cvv);
        int billingZipMinLength = resources.getInteger(R.integer.minlen_billing_zipcode);
        return enteredNameOnCard.length() != 0 &&
               enteredCardNumber.length() >= cardMinLength &&
               enteredExpiryDateYear.length() >= 2 &&
               enteredExpiryDateMonth.length() >= 2 &&
               enteredCvv.length() >= cvvMinLength &&
               enteredBillingZipCode.length() >= billingZipMinLength;
    }

    @Override
    public void onClick(View view) {
        // Uses the same throttling as the scan button, so a quick tap on one can suppress a tap on
        // the other.
        if (!ClickThrottling.allowClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.button_continue:
                continueButtonPressed(getView());
                break;

            case R.id.button_cvv_info:
                // Only shows an informational dialog; no field state changes.
                new DialogNotifier(getActivity()).infoNotification("The CVV is the 3- or 4-digit code on the front or back of your card.");
                break;

            default:
                break;
        }
    }
}

/*
 * Collects bank account details for a new ACH payment method, validates them, and sends an add
 * request through the Stitch client. It then routes the result either to the saved payment methods
 * list or to the current payment session. A single argument flag decides both whether the save box
 * is forced on and which of the two destinations gets the result. Text watchers keep the submit
 * button enabled only while the required fields are long enough, while the dropdown choices and
 * the account number match are checked on submit. The submitted method is kept in a field so the
 * bus response handler can copy numbers onto the reply, and the request tag links the running
 * request to the progress dialog across pause and resume.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.dto.Credentials;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.PaymentManager;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.manager.cfgmgr.BrandType;
import com.mivimex.mobile.android.pacificorp.model.PaymentSession;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.AddPaymentMethodCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.AddPaymentMethodRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PaymentMethod;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceButton;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceComboBox;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceEditText;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils;
import com.mivimex.mobile.android.pacificorp.util.TextUtil;
import com.squareup.otto.Subscribe;

import kotlin.Unit;

public class AddPaymentMethodFragment extends PacFragment {

    /**
     * Argument key carrying the flag passed to both factories; in onCreateView it sets the save
     * checkbox and noActiveSession.
     */
    private final static String SAVE_PAYMENT_METHOD_CHECKED_KEY = "SAVE_PAYMENT_METHOD_CHECKED";
    /**
     * The last submitted method, kept so the completion handler can copy its routing and account
     * numbers onto the response; it stays null until a submit passes validation.
     */
    private PaymentMethod paymentMethod;
    private enum AccountUseType {ACCOUNT_USE_TYPE_PERSONAL, ACCOUNT_USE_TYPE_BUSINESS}
    private enum ACHAccountType {ACH_ACCOUNT_TYPE_CHECKING, ACH_ACCOUNT_TYPE_SAVINGS}

    private TypefaceEditText accountHolderNameField;
    private TypefaceEditText accountNicknameField;
    private TypefaceEditText routingNumberField;
    private TypefaceEditText accountNumberField;
    private TypefaceEditText confirmAccountNumberField;
    private CheckBox saveMethodCheckBox;
    /**
     * True when the fragment was opened with the flag set; a successful add then goes to
     * PaymentManager's saved list instead of the current payment session.
     */
    private boolean noActiveSession;

    private TypefaceComboBox personalOrBusinessComboBox;
    private TypefaceComboBox checkingOrSavingsComboBox;

    /**
     * Both stay null until the user picks an option, and submitButtonClicked reports a null value
     * as an error.
     */
    private AccountUseType accountUseType;
    private ACHAccountType achAccountType;

    private DialogNotifier dialog;

    private TypefaceButton submitButton;

    /**
     * Wraps the flag in arguments so it survives fragment re-creation; true means the checkbox is
     * forced checked and locked, and the result goes to the saved list.
     */
    public static AddPaymentMethodFragment newInstance(final boolean navigatedFromWithoutActiveSession) {
        AddPaymentMethodFragment fragment = new AddPaymentMethodFragment();
        Bundle args = new Bundle();
        args.putBoolean(SAVE_PAYMENT_METHOD_CHECKED_KEY, navigatedFromWithoutActiveSession);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     Builds the arguments bundle for this fragment, for callers that navigate
     by passing a bundle instead of a fragment instance.
    */
    public static Bundle newInstanceBundle(boolean navigatedFromWithoutActiveSession) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SAVE_PAYMENT_METHOD_CHECKED_KEY, navigatedFromWithoutActiveSession);
        return bundle;
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering lets the @Subscribe handler below receive the add callback; the progress
        // dialog is shown again if the request tagged for this screen is still running, for
        // example when the user leaves and returns mid-request.
        StitchServiceBus.getInstance().register(this);

        if (PacificorpStitchManager.getInstance().isServiceRequestRunning(getAddPaymentMethodRequestTag())) {
            dialog.progressBarDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed before unregistering so the progress dialog does not outlive the
        // screen; while unregistered, this fragment receives no callbacks.
        if (null != dialog) dialog.dismiss();
        StitchServiceBus.getInstance().unregister(this);
    }

    @Override
    public String getAnalyticsEventDescription() {
       return getString(R.string.flurry_event_add_payment_method);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_add_payment_method, container, false);

        // Created before the view lookups so onResume and the handlers have a dialog even if the
        // block below throws.
        dialog = new DialogNotifier(getActivity());

        // Any failure here is only logged; the remaining wiring is skipped and the partly set up
        // view is still returned.
        try {
            accountHolderNameField = (TypefaceEditText) rootView.findViewById(R.id.field_account_holder_name);
            accountNicknameField = (TypefaceEditText) rootView.findViewById(R.id.field_account_nickname);
            routingNumberField = (TypefaceEditText) rootView.findViewById(R.id.field_routing_number);
            accountNumberField = (TypefaceEditText) rootView.findViewById(R.id.field_bank_account_number);
            confirmAccountNumberField = (TypefaceEditText) rootView.findViewById(R.id.field_confirm_bank_account_number);
            personalOrBusinessComboBox = (TypefaceComboBox) rootView.findViewById(R.id.combobox_personal_or_business);
            checkingOrSavingsComboBox = (TypefaceComboBox) rootView.findViewById(R.id.combobox_checking_or_savings);
            saveMethodCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_save_payment_method);

            Bundle arguments = getArguments();
            if (arguments != null) {
                boolean saveMethodChecked = arguments.getBoolean(SAVE_PAYMENT_METHOD_CHECKED_KEY, false);
                saveMethodCheckBox.setChecked(saveMethodChecked);
                // With the flag set the method must be saved, so the box is locked checked and
                // shouldSave is always sent as "Y".
                if (saveMethodChecked) {
                    saveMethodCheckBox.setEnabled(false);
                }
                noActiveSession = saveMethodChecked;
            } else {
                noActiveSession = false;
            }

            submitButton = (TypefaceButton) rootView.findViewById(R.id.button_submit);

            // Each field gets its own watcher, and every one recomputes the submit button state,
            // including the optional nickname field.
            accountHolderNameField.addTextChangedListener(getGenericTextWatcher());
            accountNicknameField.addTextChangedListener(getGenericTextWatcher());
            routingNumberField.addTextChangedListener(getGenericTextWatcher());
            accountNumberField.addTextChangedListener(getGenericTextWatcher());
            confirmAccountNumberField.addTextChangedListener(getGenericTextWatcher());

            personalOrBusinessComboBox.setItems(getResources().getStringArray(R.array.options_personal_or_business));
            personalOrBusinessComboBox.setPrompt("");
            personalOrBusinessComboBox.setOnItemSelectedListener(new TypefaceComboBox.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    // Position 0 maps to the first value (Personal here, Checking below); any
                    // other position maps to the second value.
                    if (position == 0) accountUseType = AccountUseType.ACCOUNT_USE_TYPE_PERSONAL;
                    else accountUseType = AccountUseType.ACCOUNT_USE_TYPE_BUSINESS;
                }
            });

            checkingOrSavingsComboBox.setItems(getResources().getStringArray(R.array.options_checking_or_savings));
            checkingOrSavingsComboBox.setPrompt("");
            checkingOrSavingsComboBox.setOnItemSelectedListener(new TypefaceComboBox.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int position) {
                    if (position == 0) achAccountType = ACHAccountType.ACH_ACCOUNT_TYPE_CHECKING;
                    else achAccountType = ACHAccountType.ACH_ACCOUNT_TYPE_SAVINGS;
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // ClickThrottling drops rapid repeat taps, so a double tap does not send two
                    // add requests.
                    if (!ClickThrottling.allowClick()) {
                        return;
                    }
                    submitButtonClicked();
                }
            });


            TextView californiaAct = (TextView) rootView.findViewById(com.mivimex.mobile.android.pacificpower.R.id.california_act_text);
            // The notice is shown only for the PP brand; the link inside it opens the privacy
            // policy page.
            californiaAct.setVisibility(PacificorpApp.getBrandType() == BrandType.PP ? View.VISIBLE : View.GONE);

            TextUtil.Companion.setClickableLink(californiaAct,
                    getString(R.string.california_act_link),
                    () -> {
                        navigateToUrl(
                                getString(R.string.privacy_policy),
                                getString(R.string.flurry_event_tapped_privacy_policy),
                                ""
                        );
                        // The Kotlin lambda must return Unit, so Unit.INSTANCE is returned
                        // explicitly.
                        return Unit.INSTANCE;
                    },
                    false, getResources().getColor(R.color.pac_blue));
        } catch (Exception ex) {
            Log.e("ifdebug", "Failed to create view");
        }

        return rootView;
    }

    private TextWatcher getGenericTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit in any of the five fields, so the button always reflects
                // the latest lengths.
                submitButton.setEnabled(validateFieldLengths() && validateComboBoxSelections());
            }
        };
    }

    private boolean validateFieldLengths() {
        // Routing needs at least 9 characters and the other three required fields at least one
        // each; for example, an 8-digit routing number keeps the button disabled and the 9th digit
        // enables it. The nickname is not checked.
        return accountHolderNameField.length() != 0 && routingNumberField.length() >= 9 && accountNumberField.length() != 0 && confirmAccountNumberField.length() != 0;
    }

    private boolean validateComboBoxSelections() {
        // Always true, so the button depends only on field lengths; missing dropdown choices are
        // caught in submitButtonClicked instead.
        return true;
    }

    private void submitButtonClicked(){
        ScreenUtils.hideSoftKeyboard(this.getActivity());

        String errorMessage = null;

        // Checks run in order and only the first failure is shown: account use, then account type,
        // then an exact string match of the two account number entries.
        if (accountUseType == null) {
            errorMessage = "Please select an account use of Personal or Business.";
        } else if (achAccountType == null) {
            errorMessage = "Please select an account type of Checking or Savings.";
        } else if (!accountNumberField.getText().toString().equals(confirmAccountNumberField.getText().toString())) {
            errorMessage = "Entries do not match.";
        }

        if (errorMessage != null) {
            // A separate notifier shows the error, which leaves the shared progress dialog field
            // untouched.
            DialogNotifier dialog = new DialogNotifier(this.getActivity());
            dialog.errorNotification(errorMessage);
            return;
        }

        dialog.progressBarDialog();

        paymentMethod = new PaymentMethod();
        paymentMethod.setBillingName(accountHolderNameField.getText().toString());
        // Selections are sent as single-letter codes: P or B for use, C or S for type, and Y or N
        // for saving.
        paymentMethod.setAccountUse((accountUseType == AccountUseType.ACCOUNT_USE_TYPE_PERSONAL) ? "P" : "B");
        paymentMethod.setNickname(accountNicknameField.getText().toString());
        paymentMethod.setType((achAccountType == ACHAccountType.ACH_ACCOUNT_TYPE_CHECKING) ? "C" : "S");
        paymentMethod.setRoutingNumber(routingNumberField.getText().toString());
        paymentMethod.setAccountNumber(accountNumberField.getText().toString());
        paymentMethod.setShouldSave(saveMethodCheckBox.isChecked() ? "Y" : "N");

        Credentials credentials = new Credentials();
        credentials.setUserId(UserManager.getInstance().getUsername());
        credentials.setBrand(PacificorpApp.getBrandType().value());

        AddPaymentMethodRequest request = new AddPaymentMethodRequest();
        request.setCredentials(credentials);
        request.setPaymentMethod(paymentMethod);

        // The callback gets the same tag that onResume checks, and registering it as active lets
        // that check see the request while it runs.
        AddPaymentMethodCallback addPaymentMethodCallback = new AddPaymentMethodCallback(getAddPaymentMethodRequestTag());
        PacStitchClient client = PacificorpStitchManager.getInstance().getService(PacStitchClient.class);
        client.addPaymentMethod(request, addPaymentMethodCallback);
        PacificorpStitchManager.getInstance().addActiveRequest(addPaymentMethodCallback);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onAddPaymentMethodRequestComplete(final AddPaymentMethodCallback callback) {
        // The progress dialog is dismissed first, whatever the outcome.
        dialog.dismiss();
        if (!callback.hasError()) {
            try {
                PaymentMethod responseMethod = callback.getResponse();

                // Copy the routing and account numbers from the submitted payment method onto the response,
                // since a payment session reads these values from it.
                if (paymentMethod != null) {
                    responseMethod.setRoutingNumber(paymentMethod.getRoutingNumber());
                    responseMethod.setAccountNumber(paymentMethod.getAccountNumber());
                }

                // A sequence of "0" means the payment method has no sequence
                if ("0".equals(responseMethod.getAchSequence())) {
                    responseMethod.setAchSequence(null);
                }

                // With the flag set, the method is appended to the saved list and the screen pops
                // only after the user confirms the message. Otherwise it is appended to the
                // session's bank list, selected as the session's bank method, and the screen pops
                // at once.
                if (noActiveSession) {
                    PaymentManager.getInstance().getPaymentMethods().add(responseMethod);
                    dialog.makeInfoNotification("Payment method added successfully.", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // user has clicked ok
                            pop();
                        }
                    }).show();
                } else {
                    PaymentSession currentPaymentSession = PaymentManager.getInstance().getCurrentPaymentSession();
                    currentPaymentSession.getBankPaymentMethodList().add(responseMethod);
                    currentPaymentSession.setBankPaymentMethod(responseMethod);
                    pop();
                }
            } catch (Exception e) {
                // Any failure while handling the success case is only logged; the screen stays
                // open with the dialog dismissed.
                Log.e("ifdebug", "Failed to add payment method");
            }
        } else {
            dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
        }
    }

    /**
     * Tag shared by the callback created on submit and by the running-request check in onResume.
     */
    private String getAddPaymentMethodRequestTag() {
        return getResources().getString(R.string.add_payment_method_tag);
    }

}

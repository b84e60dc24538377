/*
 * Edit form for the currently selected payment method. The bank details are shown read-only, while
 * the holder name, nickname and personal/business use can be changed. populateFields copies the
 * method from PaymentManager into the views, and a text watcher enables submit only while the
 * holder name is non-empty. Submit compares the form with that baseline, sends the update through
 * PacStitchClient with a tagged callback, and keeps the payload in paymentMethodChanged. The
 * result arrives as a StitchServiceBus event, which this fragment receives only between onResume
 * and onPause. On success, the payload is written into the shared selected method only after the
 * user taps the confirmation dialog, and then the fragment pops.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.UpdatePaymentMethodCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.UpdatePaymentMethodRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PaymentMethod;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceButton;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceComboBox;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceEditText;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils;
import com.squareup.otto.Subscribe;

public class UpdatePaymentMethodFragment extends PacFragment {

    private TypefaceEditText accountHolderNameField;
    private TypefaceEditText accountNicknameField;
    private TypefaceButton submitButton;
    private DialogNotifier dialog;
    /**
     * The selected method as loaded, used as the baseline that hasChanges compares against.
     */
    private PaymentMethod paymentMethod;
    /**
     * The payload most recently submitted; it is applied locally only after a successful response.
     */
    private PaymentMethod paymentMethodChanged;

    private TypefaceComboBox personalOrBusinessComboBox;

    /**
     * Follows the combo box. It stays null when the stored use starts with neither "P" nor "B"
     * until the user picks an item, and hasChanges then sends "B".
     */
    private AccountUseType accountUseType;

    public static UpdatePaymentMethodFragment newInstance() {
        return new UpdatePaymentMethodFragment();
    }

    public UpdatePaymentMethodFragment() { }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.AUTHENTICATED;
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_event_update_payment_method);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_update_payment_method, container, false);

        accountHolderNameField = (TypefaceEditText) rootView.findViewById(R.id.field_account_holder_name);
        accountNicknameField = (TypefaceEditText) rootView.findViewById(R.id.field_account_nickname);
        submitButton = (TypefaceButton) rootView.findViewById(R.id.button_submit);
        dialog = new DialogNotifier(getActivity());

        // Must run after the three views are found, because it sets their text and the enabled
        // state of the submit button.
        populateFields(rootView);

        // The watchers are attached after populateFields sets the text, so the initial button
        // state comes from the explicit call inside populateFields.
        accountHolderNameField.addTextChangedListener(getGenericTextWatcher());
        accountNicknameField.addTextChangedListener(getGenericTextWatcher());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!ClickThrottling.allowClick())
                    return;

                submitButtonClicked();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers with the Otto-based bus so completion events reach
        // onUpdatePaymentMethodRequestComplete while the fragment is resumed.
        StitchServiceBus.getInstance().register(this);

        // If a request with this tag is still running, for example after returning to the screen,
        // the progress dialog is shown again.
        if (PacificorpStitchManager.getInstance().isServiceRequestRunning(getUpdatePaymentRequestTag()))
            dialog.progressBarDialog();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dismisses any progress or info dialog before unregistering from the bus.
        if (dialog != null)
            dialog.dismiss();

        StitchServiceBus.getInstance().unregister(this);
    }

    private void populateFields(View parentView) {

        paymentMethod = PaymentManager.getInstance().getSelectedPaymentMethod();
        ((TextView) parentView.findViewById(R.id.label_bank_name)).setText(paymentMethod.getFinInstName());
        ((TextView) parentView.findViewById(R.id.label_routing_number)).setText(paymentMethod.getRoutingNumberMasked());
        ((TextView) parentView.findViewById(R.id.label_account_number)).setText(paymentMethod.getAccountNumberMasked());
        ((TextView) parentView.findViewById(R.id.label_account_number_type)).setText(paymentMethod.getType());

        accountHolderNameField.setText(paymentMethod.getBillingName());
        accountNicknameField.setText(paymentMethod.getNickname());

        submitButton.setEnabled(validateFieldLengths());

        personalOrBusinessComboBox = (TypefaceComboBox) parentView.findViewById(R.id.combobox_personal_or_business);
        // Uses only the first character of the stored use, so the string needs at least one
        // character. "P" selects index 0 (personal) and "B" selects index 1 (business); any other
        // value keeps index 0 and leaves accountUseType unset.
        String accountUse = paymentMethod.getAccountUse().substring(0, 1);
        int suggestedIndex = 0;
        if (accountUse.equals("P")) {
            suggestedIndex = 0;
            accountUseType = AccountUseType.ACCOUNT_USE_TYPE_PERSONAL;
        } else if (accountUse.equals("B")) {
            suggestedIndex = 1;
            accountUseType = AccountUseType.ACCOUNT_USE_TYPE_BUSINESS;
        }

        // The option array is assumed to list personal first and business second, which matches
        // both the suggested index and the listener below.
        personalOrBusinessComboBox.setItems(getResources().getStringArray(R.array.options_personal_or_business), suggestedIndex);
        personalOrBusinessComboBox.setPrompt("Select Account Use");
        personalOrBusinessComboBox.setOnItemSelectedListener(new TypefaceComboBox.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int selectedIndex) {
                // Index 0 means personal and any other index means business.
                if (selectedIndex == 0) {
                    accountUseType = AccountUseType.ACCOUNT_USE_TYPE_PERSONAL;
                }else {
                    accountUseType = AccountUseType.ACCOUNT_USE_TYPE_BUSINESS;
                }
            }
        });
    }

    /**
     * Only the holder name is required; the nickname may be left empty.
     */
    private boolean validateFieldLengths() {
        return accountHolderNameField.length() > 0;
    }

    private TextWatcher getGenericTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                submitButton.setEnabled(validateFieldLengths());
            }
        };
    }

    /**
     * Returns null when the name, nickname and first letter of the use all match the baseline. For
     * example, a stored use of "Personal" against a new "P" counts as unchanged. Otherwise it
     * returns a new object with those three fields and the baseline's achSequence. A null baseline
     * name or nickname counts as a change.
     */
    private PaymentMethod hasChanges() {

        PaymentMethod paymentMethod = new PaymentMethod();
        paymentMethod.setBillingName(accountHolderNameField.getText().toString());
        paymentMethod.setNickname(accountNicknameField.getText().toString());
        paymentMethod.setAccountUse(accountUseType == AccountUseType.ACCOUNT_USE_TYPE_PERSONAL ? "P" : "B");

        if (paymentMethod.getBillingName().equals(UpdatePaymentMethodFragment.this.paymentMethod.getBillingName())
                && paymentMethod.getNickname().equals(UpdatePaymentMethodFragment.this.paymentMethod.getNickname())
                && paymentMethod.getAccountUse().substring(0, 1).equals(UpdatePaymentMethodFragment.this.paymentMethod.getAccountUse().substring(0, 1))) {
            return null;
        } else {
            paymentMethod.setAchSequence(UpdatePaymentMethodFragment.this.paymentMethod.getAchSequence());
            return paymentMethod;
        }
    }

    /**
     * Fetches the selected method from PaymentManager again and writes the three saved fields into
     * it, so other screens that read it see the new values; achSequence is left as it was.
     */
    private void commitChanges(PaymentMethod paymentMethod) {
        this.paymentMethod = PaymentManager.getInstance().getSelectedPaymentMethod();
        this.paymentMethod.setNickname(paymentMethod.getNickname());
        this.paymentMethod.setBillingName(paymentMethod.getBillingName());
        this.paymentMethod.setAccountUse(paymentMethod.getAccountUse());
    }

    /**
     * The keyboard is hidden and focus cleared before the form is read.
     */
    private void submitButtonClicked() {

        ScreenUtils.hideSoftKeyboard(getActivity());
        accountHolderNameField.clearFocus();
        accountNicknameField.clearFocus();

        PaymentMethod paymentMethod = hasChanges();
        if (paymentMethod == null) {
            new DialogNotifier(getActivity()).errorNotification("No change made.");
            return;
        }

        // The progress dialog stays up until the result handler or onPause dismisses it.
        dialog.progressBarDialog();

        Credentials credentials = new Credentials();
        credentials.setUserId(UserManager.getInstance().getUsername());
        credentials.setBrand(PacificorpApp.getBrandType().value());

        UpdatePaymentMethodRequest updateRequest = new UpdatePaymentMethodRequest();
        updateRequest.setCredentials(credentials);
        updateRequest.setPaymentMethod(paymentMethod);

        // Keeps the exact payload that was sent, so the success handler applies what the server
        // saved even if the fields are edited later.
        paymentMethodChanged = paymentMethod;

        // The tag ties this callback to the running-request check in onResume, once
        // addActiveRequest has registered it with the manager.
        UpdatePaymentMethodCallback callback = new UpdatePaymentMethodCallback(getUpdatePaymentRequestTag());
        PacStitchClient updatePaymentClient = PacificorpStitchManager
                .getInstance().getService(PacStitchClient.class);
        updatePaymentClient.updatePaymentMethod(updateRequest, callback);
        PacificorpStitchManager.getInstance().addActiveRequest(callback);
    }

    @Subscribe
    public void onUpdatePaymentMethodRequestComplete(UpdatePaymentMethodCallback callback) {

        dialog.dismiss();

        if (!callback.hasError()) {
            try {
                // The local commit and the pop happen only when the user taps the dialog. If
                // showing the dialog throws, only a log line is written and the local copy is not
                // updated.
                dialog.makeInfoNotification("Your changes have been saved.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        commitChanges(paymentMethodChanged);
                        UpdatePaymentMethodFragment.this.pop();
                    }
                }).show();
            }catch (Exception e){
                Log.e("ifdebug","Failed to display dialog");
            }
        } else {
            // On failure the callback's error message is shown, and the fragment stays open with
            // the edits intact.
            dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
        }
    }

    private String getUpdatePaymentRequestTag() {
        return getResources().getString(R.string.update_payment_method_tag);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the combo box's selection popup when the fragment stops.
        personalOrBusinessComboBox.dismiss();
    }

    private enum AccountUseType {
        ACCOUNT_USE_TYPE_PERSONAL,
        ACCOUNT_USE_TYPE_BUSINESS
    }


}

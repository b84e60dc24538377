/*
 * Runs the new-account sign-up screen. A single text watcher re-checks all seven fields after
 * every edit and enables the submit button only when each field passes its length and empty
 * checks. On submit, validateFormData repeats the checks with error dialogs and also compares the
 * confirmation fields. It then builds a CreateNewUserRequest with a fresh token and verification
 * URL and sends it through the stitch common service. The result comes back on StitchServiceBus to
 * onCreateNewUserRequestComplete. The activity is registered on that bus only between onResume and
 * onPause. The request's token and user id are saved across recreation so the completion handler
 * can still use them.
 */
package com.mivimex.mobile.android.pacificorp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.CreateNewUserCallback;
import com.caltavik.stitchclientandroid.dto.Credentials;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacModalActivity;
import com.mivimex.mobile.android.pacificorp.manager.ConfigurationManagerAdapter;
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.manager.cfgmgr.BrandType;
import com.mivimex.mobile.android.pacificorp.model.error.FieldErrorType;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.CreateNewUserRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceEditText;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.FieldValidator;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils;
import com.mivimex.mobile.android.pacificorp.util.TextUtil;
import com.mivimex.mobile.android.pacificorp.view.PacBar;
import com.squareup.otto.Subscribe;

import kotlin.Unit;

public class CreateUserAccount extends PacModalActivity {

    private Button buttonSubmit;
    private TypefaceEditText editTextFirstName;
    private TypefaceEditText editTextLastName;
    private TypefaceEditText editTextUserId;
    private TypefaceEditText editTextPassword;
    private TypefaceEditText editTextConfirmPassword;
    private TypefaceEditText editTextEmail;
    private TypefaceEditText editTextConfirmEmail;
    /**
     * Shared by the progress spinner and the completion dialogs; dismissed in onPause and when a
     * result arrives.
     */
    DialogNotifier dialog;
    /**
     * Null until a submit or a state restore. Read by onSaveInstanceState and by the completion
     * handler.
     */
    CreateNewUserRequest createNewUserRequest;
    public static final int CREATE_USER_CODE = 6001;
    private static final String STATE_CREATE_TOKEN = "create_user_token";
    private static final String STATE_CREATE_USER_ID = "create_user_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_user_account);

        dialog = new DialogNotifier(this);

        // Rebuilds the token and user ID of a request sent before the screen was recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CREATE_TOKEN)) {
            String savedUserId = savedInstanceState.getString(STATE_CREATE_USER_ID);
            // The rebuilt request holds only the user id and token, with no password, names or
            // email. The completion handler reads only those two values.
            Credentials savedCred = StitchClientRequestFactory.makeBaseCredentials(savedUserId);
            savedCred.setToken(savedInstanceState.getString(STATE_CREATE_TOKEN));
            PacUser savedUser = new PacUser();
            savedUser.setId(savedUserId);
            createNewUserRequest = new CreateNewUserRequest();
            createNewUserRequest.setUser(savedUser);
            createNewUserRequest.setCredentials(savedCred);
        }

        setupForm();

        PacBar toolbar = (PacBar) findViewById(R.id.pac_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar.getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        TextView disclaimerText = findViewById(R.id.california_act_text);

        // The California privacy disclaimer is shown only for BrandType.PP and removed from layout
        // otherwise.
        disclaimerText.setVisibility(PacificorpApp.getBrandType() == BrandType.PP ? View.VISIBLE : View.GONE);

        // Makes the california_act_link text tappable so it opens the privacy policy in
        // WebViewActivity. The lambda returns Unit.INSTANCE because the Kotlin helper expects a
        // function returning Unit.
        TextUtil.Companion.setClickableLink(disclaimerText,
                getString(R.string.california_act_link),
                () -> {
                    Intent intent = new Intent(CreateUserAccount.this, WebViewActivity.class);
                    intent.putExtra("INTENT_KEY_URL", getString(R.string.privacy_policy));
                    intent.putExtra("INTENT_KEY_FLURRY", getString(R.string.flurry_event_tapped_privacy_policy));
                    intent.putExtra("INTENT_KEY_TITLE", "");
                    startActivityForResult(intent, 4242);
                    return Unit.INSTANCE;
                },
                false,
                getResources().getColor(R.color.pac_blue));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves state only once a request exists; onCreate restores by checking for the token key.
        if (createNewUserRequest != null) {
            outState.putString(STATE_CREATE_TOKEN, createNewUserRequest.getCredentials().getToken());
            outState.putString(STATE_CREATE_USER_ID, createNewUserRequest.getUser().getId());
        }
    }

    private void setupForm() {
        buttonSubmit = findViewById(R.id.btn_submit);
        editTextFirstName = findViewById(R.id.edit_text_first_name);
        editTextLastName = findViewById(R.id.edit_text_last_name);
        editTextUserId = findViewById(R.id.edit_text_user_id);
        editTextPassword = findViewById(R.id.edit_text_password);
        editTextConfirmPassword =findViewById(R.id.edit_text_confirm_password);
        editTextEmail = findViewById(R.id.edit_text_email);
        editTextConfirmEmail = findViewById(R.id.edit_text_confirm_email);

        editTextPassword.refreshFont(R.string.regular_text_font_name);
        editTextConfirmPassword.refreshFont(R.string.regular_text_font_name);

        // One watcher serves all seven fields, so an edit in any field re-evaluates the whole form
        // and the button state.
        TextWatcher textWatcher = makeCreateUserTextWatcher();
        editTextFirstName.addTextChangedListener(textWatcher);
        editTextLastName.addTextChangedListener(textWatcher);
        editTextUserId.addTextChangedListener(textWatcher);
        editTextPassword.addTextChangedListener(textWatcher);
        editTextConfirmPassword.addTextChangedListener(textWatcher);
        editTextEmail.addTextChangedListener(textWatcher);
        editTextConfirmEmail.addTextChangedListener(textWatcher);
    }

    private TextWatcher makeCreateUserTextWatcher() {
        return new TextWatcher() {
            // Too short returns false, and marks the field red only when showErrorOnty is true.
            // Any other result clears the red state and passes unless the field is empty. For
            // example, an empty first name returns false without highlighting, while a too-short
            // password turns red. An ERROR_INVALID_VALUE passes here and must be checked
            // separately.
            boolean passMinimumLengthTest(TypefaceEditText field, FieldErrorType error, boolean showErrorOnty) {
                if (error == FieldErrorType.ERROR_VALUE_TOO_SHORT) {
                    if(showErrorOnty) {
                        field.setInErrorState(true);
                    }
                    return false;
                } else {
                    field.setInErrorState(false);
                    return error != FieldErrorType.ERROR_EMPTY_FIELD;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEnabled = true;
                editTextUserId.setInErrorState(false);
                isEnabled &= passMinimumLengthTest(
                        editTextFirstName,
                        FieldValidator.validateFirstName(editTextFirstName.getText().toString()),
                        false);
                isEnabled &= passMinimumLengthTest(
                        editTextLastName,
                        FieldValidator.validateLastName(editTextLastName.getText().toString()),
                        false);
                isEnabled &= passMinimumLengthTest(
                        editTextUserId,
                        FieldValidator.validateUserId(editTextUserId.getText().toString()),
                        true);
                // This has to follow the min-length test on the user id, because that test clears
                // the error state for any error except too short. Otherwise an id with forbidden
                // characters would not stay highlighted.
                if (FieldValidator.validateUserId(editTextUserId.getText().toString()).equals(FieldErrorType.ERROR_INVALID_VALUE)){
                    editTextUserId.setInErrorState(true);
                    isEnabled = false;
                }
                isEnabled &= passMinimumLengthTest(
                        editTextPassword,
                        FieldValidator.validatePassword(editTextPassword.getText().toString()),
                        true);
                isEnabled &= passMinimumLengthTest(
                        editTextConfirmPassword,
                        FieldValidator.validatePassword(editTextConfirmPassword.getText().toString()),
                        true);
                isEnabled &= passMinimumLengthTest(
                        editTextEmail,
                        FieldValidator.validateEmail(editTextEmail.getText().toString()),
                        false);
                isEnabled &= passMinimumLengthTest(
                        editTextConfirmEmail,
                        FieldValidator.validateEmail(editTextConfirmEmail.getText().toString()),
                        false);
                // The watcher does not compare password or email confirmations; mismatches are
                // caught only by validateFormData on submit.
                buttonSubmit.setEnabled(isEnabled);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
    }

    /**
     * Otto throws IllegalArgumentException when unregistering an object it does not hold, or when
     * registering one twice; both cases are ignored here and in onResume.
     */
    protected void onPause() {
        super.onPause();
        if (dialog != null){
            dialog.dismiss();
        }

        try {
            StitchServiceBus.getInstance().unregister(this);
        }catch(IllegalArgumentException ignored){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            StitchServiceBus.getInstance().register(this);
        }catch(IllegalArgumentException ignored){
        }

        // If the tagged create request is still running, for example after a rotation, the spinner
        // is shown again and the result reaches this new instance through the bus registered just
        // above.
        if(PacificorpStitchManager.getInstance().isServiceRequestRunning(getCreateNewUserRequestTag())){
            dialog.progressBarDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: // Respond to the action bar's Up/Home button
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.UNAUTHENTICATED;
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_create_user_account);
    }

    private boolean validateFormData() {
        FieldErrorType firstName = FieldValidator.validateFirstName(editTextFirstName.getText().toString());
        if (firstName != FieldErrorType.ERROR_NONE) {
            return false;
        }

        FieldErrorType lastName = FieldValidator.validateLastName(editTextLastName.getText().toString());
        if (lastName != FieldErrorType.ERROR_NONE) {
            return false;
        }

        // Checked before the general user id test so the special-character case gets its own
        // message instead of the generic invalid-id text.
        if (FieldValidator.validateUserId(editTextUserId.getText().toString()).equals(FieldErrorType.ERROR_INVALID_VALUE)){
            new DialogNotifier(this).errorNotification("User Id cannot contain special characters other than . _ and -");
            return false;
        }

        FieldErrorType userId = FieldValidator.validateUserId(editTextUserId.getText().toString());
        if (userId != FieldErrorType.ERROR_NONE) {
            new DialogNotifier(this).errorNotification(getString(R.string.error_invalid_user_id));
            return false;
        }

        FieldErrorType password = FieldValidator.validatePassword(editTextPassword.getText().toString());
        if (password != FieldErrorType.ERROR_NONE) {
            new DialogNotifier(this).errorNotification(getString(R.string.error_invalid_password));
            return false;
        }

        if (!editTextConfirmPassword.getText().toString().equals(editTextPassword.getText().toString())) {
            new DialogNotifier(this).errorNotification(getString(R.string.error_passwords_do_not_match));
            return false;
        }

        FieldErrorType email = FieldValidator.validateEmail(editTextEmail.getText().toString());
        if (email != FieldErrorType.ERROR_NONE) {
            new DialogNotifier(this).errorNotification(getString(R.string.error_invalid_email));
            return false;
        }

        if (!editTextConfirmEmail.getText().toString().equals(editTextEmail.getText().toString())) {
            new DialogNotifier(this).errorNotification(getString(R.string.error_emails_do_not_match));
            return false;
        }
        return true;
    }

    public void tapSubmitButton(View view) {
        // The tap is logged even when validation then fails.
        logAnalyticsEvent(R.string.flurry_event_tap_submit);
        boolean formIsValid = validateFormData();
        if (!formIsValid) {
            return;
        }
        submitCreateUserRequest();
    }

    private void submitCreateUserRequest() {
        // The spinner stays up until onCreateNewUserRequestComplete dismisses it, or until onPause
        // does.
        dialog.progressBarDialog();

        // A new request replaces any one restored from saved state.
        createNewUserRequest = new CreateNewUserRequest();

        Credentials cred = StitchClientRequestFactory.makeBaseCredentials(editTextUserId.getText().toString());
        cred.setPassword(editTextPassword.getText().toString());
        // The same fresh token goes into the credentials, the verification URL and, on success,
        // the account activation record.
        cred.setToken(StitchClientRequestFactory.makeToken());

        PacUser user = new PacUser();
        user.setId(editTextUserId.getText().toString());
        user.setFirstName(editTextFirstName.getText().toString());
        user.setLastName(editTextLastName.getText().toString());
        user.setEmail(editTextEmail.getText().toString());

        createNewUserRequest.setUser(user);
        createNewUserRequest.setCredentials(cred);
        String url = ConfigurationManagerAdapter.getActivateUserVerificationString(user.getId(),cred.getToken());
        createNewUserRequest.setVerificationUrl(url);

        // The callback carries the request tag. Registering it with addActiveRequest lets onResume
        // ask isServiceRequestRunning for that tag.
        CreateNewUserCallback callback = new CreateNewUserCallback(PacificorpStitchManager.getInstance(), getCreateNewUserRequestTag());
        PacificorpStitchManager.getInstance().getCommonService().createNewUser(createNewUserRequest, callback);
        PacificorpStitchManager.getInstance().addActiveRequest(callback);
    }

    @Subscribe
     public void onCreateNewUserRequestComplete(CreateNewUserCallback callback) {
        dialog.dismiss();

        if (!callback.hasError()) {
            try {
                UserManager.getInstance().createAccountActivation(createNewUserRequest.getCredentials().getToken(), createNewUserRequest.getUser().getId());
                dialog.makeInfoNotification(getString(R.string.user_activation_request_succeeded), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        respondToCallingActivity(RESULT_OK);
                    }
                }).show();

            } catch (Exception e) {
                Log.e("ifdebug", "Failed to update view");
            }

            logAnalyticsEvent(R.string.flurry_event_successful_account_creation);
        } else {
            logAnalyticsEvent(R.string.flurry_event_failed_account_creation);
            dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
        }
    }

    private String getCreateNewUserRequestTag(){
        return getResources().getString(R.string.create_new_user_tag);
    }

    /**
     * Hides the keyboard, sets the result for the caller and closes the screen with the
     * slide-right transition.
     */
    void respondToCallingActivity(int resultCode) {
        ScreenUtils.hideSoftKeyboard(this);
        setResult(resultCode);
        finish();
        overridePendingTransition(R.animator.hold, R.animator.slide_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        respondToCallingActivity(RESULT_CANCELED);
    }
}

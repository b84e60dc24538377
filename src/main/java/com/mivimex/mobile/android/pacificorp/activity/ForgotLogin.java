/*
 * Runs the screen where a signed-out user recovers a forgotten user ID or password. A combo box
 * choice sets recoveryType, which decides the visible panel, how text edits enable the submit
 * button, which email field is checked and which request is sent. Requests go through the stitch
 * client with a tagged callback. Results come back as events on StitchServiceBus, which the screen
 * joins in onResume and leaves in onPause. A user ID recovery opens SelectUserId with the returned
 * IDs and passes the chosen one back to this screen's caller as the activity result; a password
 * recovery records the token with UserManager and shows a confirmation.
 */
package com.mivimex.mobile.android.pacificorp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.dto.Credentials;
import com.caltavik.stitchclientandroid.dto.request.RecoverPasswordRequest;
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
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.RecoverPasswordCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.RecoverUserIdCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.RecoverUserIdRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.RecoverUserIdResponse;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceButton;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceComboBox;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceEditText;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.FieldValidator;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils;
import com.mivimex.mobile.android.pacificorp.util.TextUtil;
import com.mivimex.mobile.android.pacificorp.view.PacBar;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class ForgotLogin extends PacModalActivity
        implements TypefaceComboBox.OnItemSelectedListener {

  /**
   * Extra key for the user ID returned to the caller. It holds the same string as
   * SelectUserId.SELECTED_USER_ID_KEY, so onActivityResult can read SelectUserId's result with it.
   */
  public static final String FORGOT_LOGIN_USER_ID_KEY = "UserId";
  public static final int FORGOT_LOGIN_CODE = 1001;

  /**
   * Shared notifier for the progress and result dialogs. onPause dismisses it, and onResume shows
   * the progress dialog again while a request is still running.
   */
  DialogNotifier dialog;
  /**
   * Current recovery option. It stays NONE until the combo box reports a choice, and every
   * validation and submit path branches on it.
   */
  private RecoveryType recoveryType;

  private TypefaceEditText editTextFirstName;
  private TypefaceEditText editTextLastName;
  private TypefaceEditText editTextEmail1;

  private TypefaceEditText editTextUserId;
  private TypefaceEditText editTextEmail2;

  private LinearLayout panelRecoverUserId;
  private LinearLayout panelRecoverPassword;

  private TypefaceButton submitButton;

  /**
   * Kept after sending so the completion handler can read back the security token and user ID that
   * went out with this request.
   */
  private RecoverPasswordRequest recoverPasswordRequest;

  public enum RecoveryType {
    NONE, USER_ID, PASSWORD
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.forgot_login);

    // setupFormFields must run first because it assigns submitButton, which setupDropdownMenu
    // disables.
    setupFormFields();
    setupDropdownMenu();

    dialog = new DialogNotifier(this);
    // Starting at NONE keeps partial validation and submit inert and the privacy text hidden until
    // an option is picked.
    recoveryType = RecoveryType.NONE;

    PacBar pacbar = findViewById(com.mivimex.mobile.android.pacificpower.R.id.pac_bar);
    if (pacbar != null) {
      setSupportActionBar(pacbar.getToolbar());
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    TextView caClickableText =
        findViewById(com.mivimex.mobile.android.pacificpower.R.id.california_act_text);

    TextUtil.Companion.setClickableLink(
        caClickableText,
        getString(R.string.california_act_link),
        () -> {
          // Tapping the link opens the privacy policy in WebViewActivity with an empty title.
          Intent intent = new Intent(ForgotLogin.this, WebViewActivity.class);
          intent.putExtra("INTENT_KEY_URL", getString(R.string.privacy_policy));
          intent.putExtra("INTENT_KEY_FLURRY", getString(R.string.flurry_event_tapped_privacy_policy));
          intent.putExtra("INTENT_KEY_TITLE", "");
          startActivity(intent);
          // The Kotlin helper takes a function returning Unit, so the Java lambda has to return
          // Unit.INSTANCE.
          return Unit.INSTANCE;
        },
        false,
        getResources().getColor(R.color.pac_blue)
    );

    // Runs after recoveryType is set to NONE, so the text starts hidden.
    updateCaliforniaPrivacyPolicyVisibility();
  }

  /**
   * Shows the California privacy text only for the PP brand and only once a recovery option is
   * chosen. For example, brand PP with recoveryType NONE gives GONE.
   */
  void updateCaliforniaPrivacyPolicyVisibility() {
    TextView caClickableText =
        findViewById(com.mivimex.mobile.android.pacificpower.R.id.california_act_text);
    caClickableText.setVisibility(
        PacificorpApp.getBrandType() == BrandType.PP && recoveryType != RecoveryType.NONE ?
            View.VISIBLE : View.GONE);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Closes any progress dialog shown for a running request; onResume reopens it if that request
    // is still running.
    if (dialog != null) {
      dialog.dismiss();
    }
    try {
      // While paused the screen is off the bus, so completion events are not delivered to it. Any
      // IllegalArgumentException the bus raises here is swallowed.
      StitchServiceBus.getInstance().unregister(this);
    } catch (IllegalArgumentException e) {
      // pass
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    try {
      // Rejoins the bus so the @Subscribe handlers below receive completed callbacks. An
      // IllegalArgumentException is swallowed here, as in onPause.
      StitchServiceBus.getInstance().register(this);
    } catch (IllegalArgumentException e) {
      // pass
    }

    // A request still running gets its progress dialog back (onPause dismissed it); its result
    // arrives through the bus now that the screen is registered again.
    if (PacificorpStitchManager.getInstance().isServiceRequestRunning(getRecoverPasswordTag())
        || PacificorpStitchManager.getInstance().isServiceRequestRunning(getRecoverUserIdTag())) {
      dialog.progressBarDialog();
    }
  }

  /**
   * Finds an edit text in the layout set in onCreate and attaches the shared watcher to it.
   */
  protected TypefaceEditText setupEditText(final int textId, final TextWatcher watcher) {
    TypefaceEditText editText = findViewById(textId);
    editText.addTextChangedListener(watcher);
    return editText;
  }

  protected void setupFormFields() {
    submitButton = findViewById(com.mivimex.mobile.android.pacificpower.R.id.btn_submit);

    // One watcher serves all five fields. After any edit it recomputes whether submit is enabled,
    // using the fields of the current recovery type.
    TextWatcher partialValidationWatcher =
        new TextWatcher() {
          @Override
          public void beforeTextChanged(final CharSequence charSequence, final int i,
                                        final int i2,
                                        final int i3) {
            // Do nothing
          }

          @Override
          public void onTextChanged(final CharSequence charSequence, final int i, final int i2,
                                    final int i3) {
            // Do nothing
          }

          @Override
          public void afterTextChanged(final Editable editable) {
            submitButton.setEnabled(passPartialValidation());
          }
        };

    editTextFirstName = setupEditText(R.id.edit_text_first_name, partialValidationWatcher);
    editTextLastName = setupEditText(R.id.edit_text_last_name, partialValidationWatcher);
    editTextUserId = setupEditText(R.id.edit_text_user_id, partialValidationWatcher);
    editTextEmail1 = setupEditText(R.id.edit_text_email1, partialValidationWatcher);
    editTextEmail2 = setupEditText(R.id.edit_text_email2, partialValidationWatcher);
  }

  /**
   * Puts the form back in its starting state: both panels hidden, submit disabled and no combo
   * selection. It is called from onCreate and again when the password success dialog is
   * acknowledged.
   */
  protected void setupDropdownMenu() {
    panelRecoverUserId = findViewById(R.id.panel_recover_user_id);
    panelRecoverPassword = findViewById(R.id.panel_recover_password);

    panelRecoverUserId.setVisibility(View.GONE);
    panelRecoverPassword.setVisibility(View.GONE);

    submitButton.setEnabled(false);

    TypefaceComboBox loginOptionsComboBox = findViewById(R.id.combobox);
    loginOptionsComboBox.setPrompt(getString(R.string.prompt_forgot_login));
    loginOptionsComboBox.setDefaultText(getString(R.string.default_forgot_login));
    loginOptionsComboBox.setItems(getResources().getStringArray(R.array.options_forgot_login));
    loginOptionsComboBox.setOnItemSelectedListener(this);

    // Clears any selection so the default text shows and an option must be chosen.
    loginOptionsComboBox.clearSelection();
  }

  @Override
  public void onItemSelected(int index) {
    // Index 0 is user ID recovery; any other index, not just 1, selects password recovery. The
    // fields of the panel about to be shown are emptied first.
    if (index == 0) {
      editTextFirstName.setText("");
      editTextLastName.setText("");
      editTextEmail1.setText("");

      panelRecoverUserId.setVisibility(View.VISIBLE);
      panelRecoverPassword.setVisibility(View.GONE);
      recoveryType = RecoveryType.USER_ID;
    } else {
      editTextUserId.setText("");
      editTextEmail2.setText("");

      panelRecoverUserId.setVisibility(View.GONE);
      panelRecoverPassword.setVisibility(View.VISIBLE);
      recoveryType = RecoveryType.PASSWORD;
    }
    updateCaliforniaPrivacyPolicyVisibility();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow just finishes, without going through respondToCallingActivity.
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public ViewAuthenticationType getAuthenticationType() {
    return ViewAuthenticationType.UNAUTHENTICATED;
  }

  @Override
  public String getAnalyticsEventDescription() {
    return getString(R.string.flurry_node_forgot_login);
  }

  /**
   * This does a partial validation of the fields and is used to enable the submit button. It
   * checks for empty fields and, for password recovery, also that the user ID is valid.
   *
   * @return true if the fields pass the partial validation. false otherwise.
   */
  private boolean passPartialValidation() {

    // For user ID recovery, only an empty first name, last name or email disables submit. Any
    // other error type still passes here, and the email gets its full check at submit.
    if (recoveryType == RecoveryType.USER_ID) {
      String firstNameString = editTextFirstName.getText().toString();
      String lastNameString = editTextLastName.getText().toString();
      String emailString = editTextEmail1.getText().toString();
      FieldErrorType errorType = FieldValidator.validateFirstName(firstNameString);

      if (errorType == FieldErrorType.ERROR_EMPTY_FIELD) {
        return false;
      }

      errorType = FieldValidator.validateLastName(lastNameString);

      if (errorType == FieldErrorType.ERROR_EMPTY_FIELD) {
        return false;
      }

      errorType = FieldValidator.validateEmail(emailString);

      if (errorType == FieldErrorType.ERROR_EMPTY_FIELD) {
        return false;
      }

      return true;
    } else if (recoveryType == RecoveryType.PASSWORD) {
      String userIdString = editTextUserId.getText().toString();
      String emailString = editTextEmail2.getText().toString();
      FieldErrorType errorType = FieldValidator.validateUserId(userIdString);
      // An invalid user ID (too short, empty or invalid) marks the field in error and breaks out
      // of the switch, reaching return false. Any other result clears the error state, and then
      // only an empty email blocks submit. This changes the field's look on every keystroke.
      switch (errorType) {
        case ERROR_VALUE_TOO_SHORT:
        case ERROR_EMPTY_FIELD:
        case ERROR_INVALID_VALUE:
          editTextUserId.setInErrorState(true);
          break;
        default:
          editTextUserId.setInErrorState(false);
          if (FieldValidator.validateEmail(emailString) == FieldErrorType.ERROR_EMPTY_FIELD) {
            return false;
          }
          return true;
      }
    }

    // Reached for NONE and whenever the user ID check failed.
    return false;
  }

  /**
   * Checks if the e-mail address entered is valid. Sends notification if the e-mail is invalid.
   */
  private boolean validateEmail() {
    // Unlike the partial check, only ERROR_NONE passes, and any other result shows an error dialog
    // whose button only closes it. The field is email1 for USER_ID and email2 otherwise.
    DialogNotifier dialog = new DialogNotifier(this);

    TypefaceEditText emailField =
        (recoveryType == RecoveryType.USER_ID) ? editTextEmail1 : editTextEmail2;

    String emailString = emailField.getText().toString();
    FieldErrorType errorEmail = FieldValidator.validateEmail(emailString);

    if (errorEmail != FieldErrorType.ERROR_NONE) {
      dialog.errorNotification(
          getString(R.string.invalid_email),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // NOOP
            }
          });

      return false;
    } else return true;
  }

  /**
   * With recoveryType NONE nothing is sent. Each branch logs its tap event before checking the
   * email, so a rejected email is still logged.
   */
  public void tapSubmitButton(View button) {
    if (recoveryType == RecoveryType.USER_ID) {
      logAnalyticsEvent(R.string.flurry_event_tap_recover_user_id);
      if (validateEmail()) {
        recoverUserId();
      }
    }

    else if (recoveryType == RecoveryType.PASSWORD) {
      logAnalyticsEvent(R.string.flurry_event_tap_recover_password);
      if (validateEmail()) {
        recoverPassword();
      }
    }
  }

  /**
   * Shows the progress dialog, then sends the names and email with the app's org ID as brand. The
   * dialog stays up until onRecoverUserIdRequestComplete dismisses it.
   */
  private void recoverUserId() {
    logAnalyticsEvent(R.string.flurry_node_recover_login_submit);
    dialog.progressBarDialog();
    ScreenUtils.hideSoftKeyboard(this);
    RecoverUserIdRequest recoverUserIdRequest = new RecoverUserIdRequest();

    recoverUserIdRequest.setEmail(editTextEmail1.getText().toString());
    recoverUserIdRequest.setFirstName(editTextFirstName.getText().toString());
    recoverUserIdRequest.setLastName(editTextLastName.getText().toString());
    recoverUserIdRequest.setBrand(PacificorpApp.getOrgId());

    // The tag links this callback to getRecoverUserIdTag, which onResume uses to ask the manager
    // whether the request is still running.
    RecoverUserIdCallback callback = new RecoverUserIdCallback(getRecoverUserIdTag());

    ((PacStitchClient) PacificorpStitchManager.getInstance().getService(PacStitchClient.class))
        .recoverUserId(recoverUserIdRequest, callback);
    PacificorpStitchManager.getInstance().addActiveRequest(callback);
  }

  /**
   * Arrives only while the screen is on the bus, between onResume and onPause. On error it shows
   * the server message; on success it hands the returned IDs to SelectUserId.
   */
  @Subscribe
  public void onRecoverUserIdRequestComplete(RecoverUserIdCallback cb) {
    dialog.dismiss();

    if (cb.hasError()) {
      logAnalyticsEvent(R.string.flurry_event_recover_userid_failed);
      dialog.makeInfoNotification(cb.getErrorMessage(), "Error", "Ok", null).show();
    } else {
      logAnalyticsEvent(R.string.flurry_event_recover_userid_succeeded);
      RecoverUserIdResponse response = (RecoverUserIdResponse) cb.getResponse();
      List<String> userIdList = response.getUserIds();
      presentSelectUserId(userIdList);
    }
  }

  /**
   * Must return the same tag for the callback and for onResume's running check.
   */
  private String getRecoverUserIdTag() {
    return getResources().getString(R.string.recover_user_id_tag);
  }

  private void presentSelectUserId(List<String> userIdList) {
    final Intent intent = new Intent(this, SelectUserId.class);
    final Bundle bundle = new Bundle();

    /* putStringArrayList requires an ArrayList */
    ArrayList<String> userIdArrayList = new ArrayList<>(userIdList);

    bundle.putStringArrayList(SelectUserId.SELECTED_USER_ID_LIST_KEY, userIdArrayList);
    intent.putExtras(bundle);

    // The request code lets onActivityResult recognise the chosen ID when it comes back.
    startActivityForResult(intent, SelectUserId.SELECT_USER_ID_CODE);
    overridePendingTransition(R.animator.slide_left, R.animator.hold);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a successful pick is forwarded; a cancelled SelectUserId leaves this screen open. The
    // ID is then returned to this screen's caller, and this screen finishes.
    if (requestCode == SelectUserId.SELECT_USER_ID_CODE && resultCode == RESULT_OK) {
      respondToCallingActivity(RESULT_OK, data.getExtras().getString(FORGOT_LOGIN_USER_ID_KEY));
    }
  }

  /**
   * One token from makeToken is used both as the request's security token and to build the
   * verification URL. The request is stored in the field so the completion handler can read the
   * token and user ID.
   */
  private void recoverPassword() {
    logAnalyticsEvent(R.string.flurry_node_recover_password_submit);
    dialog.progressBarDialog();
    ScreenUtils.hideSoftKeyboard(this);

    Credentials credentials = new Credentials();
    credentials.setBrand(PacificorpApp.getOrgId());
    credentials.setUserId(editTextUserId.getText().toString());
    String securityToken = StitchClientRequestFactory.makeToken();

    recoverPasswordRequest = new RecoverPasswordRequest();
    recoverPasswordRequest.setEmail(editTextEmail2.getText().toString());
    recoverPasswordRequest.setCredentials(credentials);
    recoverPasswordRequest.setSecurityToken(securityToken);
    recoverPasswordRequest.setVerificationUrl(
        ConfigurationManagerAdapter.getRecoverPasswordVerificationString(securityToken));

    RecoverPasswordCallback callback = new RecoverPasswordCallback(getRecoverPasswordTag());

    ((PacStitchClient) PacificorpStitchManager.getInstance().getService(PacStitchClient.class))
        .recoverPassword(recoverPasswordRequest, callback);
    // Added to the manager's active requests, which is what onResume queries by tag.
    PacificorpStitchManager.getInstance().addActiveRequest(callback);
  }

  /**
   * On success, the token and user ID that were sent are recorded with UserManager before the
   * confirmation is shown. Pressing the dialog's button resets the form through setupDropdownMenu.
   */
  @Subscribe
  public void onRecoverPasswordRequestComplete(RecoverPasswordCallback callback) {
    dialog.dismiss();

    if (callback.hasError()) {
      logAnalyticsEvent(R.string.flurry_event_recover_password_failed);
      dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
    } else {

      try {
        UserManager.getInstance().createPasswordRecovery(
            recoverPasswordRequest.getSecurityToken(),
            recoverPasswordRequest.getCredentials().getUserId());

        // This local dialog shadows the field, which is reached here as this.dialog.
        AlertDialog dialog =
            this.dialog.makeInfoNotification(
                getString(R.string.recover_password_request_succeeded),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface d1, final int which) {
                    setupDropdownMenu();
                  }
                });

        dialog.show();

        // The message view is looked up after show(), which is when the dialog builds its content.
        // Phone numbers in the message become tappable links.
        TextView tv = (TextView) dialog.findViewById(android.R.id.message);
        if (tv != null) {
          Linkify.addLinks(tv, Linkify.PHONE_NUMBERS);
        }
      } catch (Exception e) {
        // Any exception while recording or showing is only logged, and the success event below is
        // logged either way.
        Log.e("ifdebug", "Failed to display dialog");
      }

      logAnalyticsEvent(R.string.flurry_event_recover_password_succeeded);
    }
  }

  /**
   * Tag for password recovery callbacks and for onResume's running check.
   */
  private String getRecoverPasswordTag() {
    return getString(R.string.change_password_tag);
  }

  /**
   * Hides the keyboard, sets the result and closes with a slide-out animation. The user ID extra
   * is attached only for RESULT_OK, so a cancel returns an empty intent.
   */
  void respondToCallingActivity(final int resultCode, final String userId) {
    ScreenUtils.hideSoftKeyboard(this);

    Intent retIntent = new Intent();
    if (resultCode == RESULT_OK) {
      Bundle extras = new Bundle();
      extras.putString(FORGOT_LOGIN_USER_ID_KEY, userId);
      retIntent.putExtras(extras);
    }
    setResult(resultCode, retIntent);
    finish();
    overridePendingTransition(R.animator.hold, R.animator.slide_right);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Back press reports RESULT_CANCELED with no user ID.
    respondToCallingActivity(RESULT_CANCELED, null);
  }
}

/*
 * Walks a signed-in user through linking an electricity account on one screen, in up to three
 * steps. The three account-number fields are validated first. That reply decides whether the
 * tax-ID section or the residential section appears and whether a password field is shown. For
 * residential accounts, a drop-down then chooses between SSN entry and date-of-birth plus
 * driver's-license entry. Two text watchers enable Continue only when the fields of the current
 * phase pass. Submitting chains service-bus requests (identity verification, then adding the
 * account, then a reload of account details once the user confirms), each registered with the
 * stitch manager under a resource tag so a resumed screen can restore its progress dialog.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentActivity;

import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.callbacks.AddEnergyAccountCallback;
import com.caltavik.stitchclientandroid.callbacks.VerifyIndentityCallback;
import com.caltavik.stitchclientandroid.dto.Credentials;
import com.caltavik.stitchclientandroid.dto.request.UserAccountDetailsRequest;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.AddNewElectricAccountActivity;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.model.error.FieldErrorType;
import com.mivimex.mobile.android.pacificorp.picker.DatePickerSettings;
import com.mivimex.mobile.android.pacificorp.picker.PickerUtil;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.UserAccountDetailsCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.ValidateAccountCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.AddEnergyAccountRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.request.VerifyIdentityRequest;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.EnergyAccount;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceButton;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceComboBox;
import com.mivimex.mobile.android.pacificorp.typeface.TypefaceEditText;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;
import com.mivimex.mobile.android.pacificorp.util.DateUtils;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.mivimex.mobile.android.pacificorp.util.FieldValidator;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils;
import com.squareup.otto.Subscribe;

/**
 * Screen for electrical account verification.
 */
public class AddElectricAccountFragment extends PacFragment implements View.OnClickListener,
		TypefaceComboBox.OnItemSelectedListener
{

	/**
	 * Phases of the screen. PHASE1 is set at creation and whenever an account-number field
	 * changes. A successful validation moves to one of the PHASE2 values by account type, and from
	 * PHASE2_RESIDENTIAL the drop-down moves to one of the PHASE3 values. Continue validates the
	 * account in PHASE1 and submits identity verification in any other phase.
	 */
	private enum PhaseType
	{
		PHASE1_ACCOUNT_VALIDATION,
		PHASE2_NON_RESIDENTIAL,
		PHASE2_RESIDENTIAL,
		PHASE3_SSN,
		PHASE3_DATE_OF_BIRTH_DRIVERS_LICENSE
	}

	private TypefaceEditText editTextDateOfBirth;
	private TypefaceEditText editTextState;
	/**
	 * Reassigned by setNicknameEdit, because the residential and non-residential sections each
	 * have their own nickname field. It stays null until a PHASE2 phase has been entered.
	 */
	private TypefaceEditText editTextNickname;

	private TypefaceEditText editTextAccount1;
	private TypefaceEditText editTextAccount2;
	private TypefaceEditText editTextAccount3;
	private TypefaceEditText editTextTaxid1;
	private TypefaceEditText editTextTaxid2;
	private TypefaceEditText editTextDriversLicense;
	private TypefaceEditText editTextSsn;
	/**
	 * Reassigned by setPasswordEdit to the password field of the section being shown, since the
	 * non-residential, SSN and date-of-birth sections each have their own. It stays null until one
	 * of those phases has been entered.
	 */
	private TypefaceEditText editTextPassword;

	private RelativeLayout dobdlContainer;
	private RelativeLayout ssnContainer;
	private RelativeLayout nonResidentialAccountContainer;
	private RelativeLayout residentialAccountContainer;

	/**
	 * One notifier shared by every request. The progress or status dialog opened when a request
	 * starts is dismissed by the matching response handler, or in onPause.
	 */
	private DialogNotifier dialog;

	private boolean isAccountResidential; // Stores account type response from the Validate Account request
	private boolean isPasswordProtected; // Stores password protected account response from the Validate Account request

	private TypefaceComboBox comboBox;
	/**
	 * Read by both text watchers and by onClick to decide which fields are checked and which
	 * request Continue sends. Only setPhase writes it.
	 */
	private PhaseType currentPhase;
	private TypefaceButton buttonContinue;

	public static AddElectricAccountFragment newInstance()
	{
		return new AddElectricAccountFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_add_electrical_account, container, false);

		buttonContinue = view.findViewById(com.mivimex.mobile.android.pacificpower.R.id.btn_continue);

		// variable setup
		editTextAccount1 = view.findViewById(R.id.edit_text_account1);
		editTextAccount2 = view.findViewById(R.id.edit_text_account2);
		editTextAccount3 = view.findViewById(R.id.edit_text_account3);
		nonResidentialAccountContainer = view.findViewById(R.id.non_residential_account_container);
		residentialAccountContainer = view.findViewById(R.id.residential_account_container);
		ssnContainer = view.findViewById(R.id.ssn_container);
		dobdlContainer = view.findViewById(R.id.dob_dl_container);
		editTextTaxid1 = view.findViewById(R.id.edit_text_taxid1);
		editTextTaxid2 = view.findViewById(R.id.edit_text_taxid2);
		editTextDateOfBirth = view.findViewById(R.id.edit_text_date_of_birth);
		editTextState = view.findViewById(R.id.edit_text_drivers_license_state);
		editTextDriversLicense = view.findViewById(R.id.edit_text_drivers_license);
		editTextSsn = view.findViewById(R.id.edit_text_social_security_number);

		editTextAccount1.setClearButtonVisible(false);
		editTextAccount2.setClearButtonVisible(false);
		editTextAccount3.setClearButtonVisible(false);

		// section 1   phase 1
		TextWatcher accountSelectionWatcher = makeAccountSelectionTextWatcher();
		// One watcher is shared by all three account fields, so editing any of them re-runs the
		// same all-three-non-empty check.
		editTextAccount1.addTextChangedListener(accountSelectionWatcher);
		editTextAccount2.addTextChangedListener(accountSelectionWatcher);
		editTextAccount3.addTextChangedListener(accountSelectionWatcher);

		// Set up date and state pickers
		editTextDateOfBirth.setOnFocusChangeListener(makeDatePickerListener());
		editTextState.setOnFocusChangeListener(makeStatePickerListener());

		// Disable raw keyboard input for those who open our picker using keyboard navigation
		editTextDateOfBirth.setKeyListener(null);
		editTextState.setKeyListener(null);

		// Sections 2 and 3 phase 2 and 3
		TextWatcher accountDataWatcher = makeAccountDataTextWatcher();
		// The same watcher instance serves every phase-2 and phase-3 field. It chooses what to
		// check from currentPhase, not from which field changed.
		editTextTaxid1.addTextChangedListener(accountDataWatcher);
		editTextTaxid2.addTextChangedListener(accountDataWatcher);
		editTextDateOfBirth.addTextChangedListener(accountDataWatcher);
		editTextState.addTextChangedListener(accountDataWatcher);
		editTextDriversLicense.addTextChangedListener(accountDataWatcher);
		editTextSsn.addTextChangedListener(accountDataWatcher);

		// Starts disabled; only the watchers turn it on, once the current phase's fields pass.
		buttonContinue.setEnabled(false);
		buttonContinue.setOnClickListener(this);

		comboBox = view.findViewById(R.id.combobox);
		comboBox.setDefaultText("Select One");
		comboBox.setPrompt("");
		comboBox.setItems(getResources().getStringArray(R.array.options_residential_accounts));
		// A selection calls onItemSelected on this fragment, which chooses the phase-3 section.
		comboBox.setOnItemSelectedListener(this);

		dialog = new DialogNotifier(getActivity());
		// Must run after buttonContinue and comboBox are assigned, because setPhase uses both.
		// PHASE1 is also the only branch that does not call getView(), which still returns null
		// while onCreateView is running.
		setPhase(PhaseType.PHASE1_ACCOUNT_VALIDATION);

		return view;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (dialog != null)
		{
			dialog.dismiss();
		}

		// Once unregistered, the bus no longer delivers response events to this fragment while it
		// is paused; onResume registers it again.
		StitchServiceBus.getInstance().unregister(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		StitchServiceBus.getInstance().register(this);

		// If there are any running service requests, show loading dialog.
		if (PacificorpStitchManager.getInstance().isServiceRequestRunning(getValidateAccountRequestTag())
				|| PacificorpStitchManager.getInstance().isServiceRequestRunning(getAddEnergyAccountRequestTag())
				|| PacificorpStitchManager.getInstance().isServiceRequestRunning(getVerifyIdentityRequestTag())
				|| PacificorpStitchManager.getInstance().isServiceRequestRunning(getUserAccountDetailsRequestTag()))
		{

			// onPause dismissed the dialog, so it is reopened while any of the four tagged
			// requests is still active. The response handler for that request dismisses it.
			dialog.progressBarDialog();
		}
	}

	/**
	 * Set up text changed listening for the first section.
	 */
	private TextWatcher makeAccountSelectionTextWatcher()
	{
		return new TextWatcher()
		{
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
			{

			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
			{

			}

			@Override
			public void afterTextChanged(final Editable s)
			{
				// Continue is disabled first and re-enabled only when all three fields are
				// non-empty, so any partial account number leaves it off.
				buttonContinue.setEnabled(false);
				if (currentPhase != PhaseType.PHASE1_ACCOUNT_VALIDATION)
				{
					// Any edit after validation drops back to phase 1, which hides the later
					// sections and clears the drop-down, so data entered for one account number is
					// not sent with another.
					setPhase(PhaseType.PHASE1_ACCOUNT_VALIDATION);
				}
				if (editTextAccount1.getText().length() > 0
						&& editTextAccount2.getText().length() > 0
						&& editTextAccount3.getText().length() > 0)
				{
					buttonContinue.setEnabled(true);
				}
			}
		};
	}

	/**
	 * Set up text change listening for data entry.
	 */
	private TextWatcher makeAccountDataTextWatcher()
	{
		return new TextWatcher()
		{
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
			{
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
			{

			}

			@Override
			public void afterTextChanged(final Editable s)
			{
				// Continue is disabled first; each failed check below returns early, and only
				// reaching the end enables it.
				buttonContinue.setEnabled(false);

				// PHASE1 and PHASE2_RESIDENTIAL have no case here and go straight to the password
				// check.
				switch (currentPhase)
				{
					// validate data section in 2 and 3
					case PHASE2_NON_RESIDENTIAL:
						// tax id section 2 non-residential
						final String tax1 = editTextTaxid1.getText().toString();
						final String tax2 = editTextTaxid2.getText().toString();
						final boolean tax1valid = FieldValidator.validateTaxId1(tax1) == FieldErrorType.ERROR_NONE;
						final boolean tax2valid = FieldValidator.validateTaxId2(tax2) == FieldErrorType.ERROR_NONE;

						// A field is highlighted only when it is non-empty and invalid, so an
						// untouched empty field stays unmarked while still blocking Continue.
						editTextTaxid1.setInErrorState(!FieldValidator.isFieldEmpty(tax1) && !tax1valid);
						editTextTaxid2.setInErrorState(!FieldValidator.isFieldEmpty(tax2) && !tax2valid);

						if (!tax1valid || !tax2valid)
						{
							return;
						}

						break;
					case PHASE3_SSN:
						// social security section 3 first option residential
						editTextSsn.setInErrorState(false);

						if (FieldValidator.validateSsn(editTextSsn.getText().toString()) != FieldErrorType.ERROR_NONE)
						{
							return;
						}

						break;
					case PHASE3_DATE_OF_BIRTH_DRIVERS_LICENSE:
						//date of birth and drivers license section 3  second option residential
						editTextDriversLicense.setInErrorState(false);

						// Date of birth and state only need to be non-empty, since their text
						// comes from pickers. The license number's format is checked on submit by
						// validateDateOfBirthDriversLicense.
						if (!(pass(editTextDateOfBirth) && pass(editTextDriversLicense) && pass(editTextState)))
						{
							return;
						}

						break;
				}

				// The password passes when hidden, so an account that is not password protected
				// needs no entry; when shown it must be non-empty.
				if (!pass(editTextPassword))
				{
					return;
				}

				buttonContinue.setEnabled(true);
			}

			/**
			 * Returns true if the editTextField is hidden or not empty, false otherwise.
			 * @param editTextField editText to check
			 * @return true if the editTextField is hidden or not empty, false otherwise.
			 */
			private boolean pass(final TypefaceEditText editTextField)
			{
				// Any visibility other than VISIBLE passes regardless of content, so fields in
				// hidden sections never block Continue.
				return editTextField.getVisibility() != View.VISIBLE || editTextField.getText().length() > 0;

			}

		};
	}

	/**
	 * Set up date picker from Date of Birth field
	 */
	private View.OnFocusChangeListener makeDatePickerListener()
	{
		return new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(final View view, final boolean hasFocus)
			{
				if (hasFocus)
				{
					// Uses the same "MM/dd/yyyy" pattern that tapAssociateEnergyAccount later
					// parses. The picker opens each time the field gains focus and starts from the
					// field's current text.
					DatePickerSettings settings = new DatePickerSettings(-150,
							"MM/dd/yyyy",
							"MM/dd/yyyy");
					PickerUtil.showDatePicker(getActivity(), editTextDateOfBirth.getText().toString(), settings, new PickerUtil.PickerListener()
					{
						@Override
						public void OnValuePicked(final String value)
						{
							editTextDateOfBirth.setText(value);
							skipToNextField();
						}

						@Override
						public void OnPickerDismissed()
						{
							// Dismissing also moves focus away, so that focusing the field again
							// produces a new focus change and reopens the picker.
							skipToNextField();
						}

						private void skipToNextField()
						{
							// Clear date field focus and move on to the driver's license field.
							editTextDateOfBirth.clearFocus();
							editTextDriversLicense.requestFocus();
						}
					});
				}
			}
		};
	}

	/**
	 * Set up state picker from State field
	 */
	private View.OnFocusChangeListener makeStatePickerListener()
	{
		return new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(final View view, final boolean hasFocus)
			{
				if (hasFocus)
				{
					// Offers the states string array, starting from the current text. The chosen
					// value is written into a field that accepts no keyboard input.
					PickerUtil.showStringPicker(getActivity(), editTextState.getText().toString(),
							getResources().getStringArray(R.array.states), new PickerUtil.PickerListener()
							{
								@Override
								public void OnValuePicked(final String value)
								{
									editTextState.setText(value);
									skipToNextField();
								}

								@Override
								public void OnPickerDismissed()
								{
									skipToNextField();
								}

								private void skipToNextField()
								{
									// Clear state field focus and move on to the nickname field.
									editTextState.clearFocus();
									editTextNickname.requestFocus();
								}
							});
				}
			}
		};
	}

	private String getAccountNumber()
	{
		// Builds the account number with the first field zero-padded to eight digits and the
		// second to three, joined by a hyphen, then a space and the third field as typed. For
		// example, "123", "45" and "6" give "00000123-045 6". Integer.parseInt throws on empty
		// text; Continue is enabled only after all three fields are non-empty.
		return String.format("%08d", Integer.parseInt(editTextAccount1.getText().toString()))
				+ "-"
				+ String.format("%03d", Integer.parseInt(editTextAccount2.getText().toString()))
				+ " "
				+ editTextAccount3.getText().toString();
	}

	private void setPhase(final PhaseType phase)
	{
		// Set before any setText("") below, because those calls fire the text watchers, and the
		// watchers read currentPhase to decide what to check.
		currentPhase = phase;
		// Disabled here as well because PHASE1 and PHASE2_RESIDENTIAL clear no watched field, so
		// no watcher runs for them.
		buttonContinue.setEnabled(false);

		switch (currentPhase)
		{
			case PHASE2_NON_RESIDENTIAL:
				nonResidentialAccountContainer.setVisibility(View.VISIBLE);
				residentialAccountContainer.setVisibility(View.GONE);
				// Passing the section's own ids rebinds the shared password and nickname fields.
				// setPasswordEdit reads isPasswordProtected, so the validation result must be
				// stored before this phase is set.
				setPasswordEdit(R.id.edit_text_password_non_residential);
				setNicknameEdit(R.id.edit_text_nickname_non_residential);
				editTextTaxid1.setText("");
				editTextTaxid2.setText("");
				break;
			case PHASE3_SSN:
				// The SSN and date-of-birth sections swap inside the residential container, which
				// stays visible from PHASE2_RESIDENTIAL onward.
				ssnContainer.setVisibility(View.VISIBLE);
				dobdlContainer.setVisibility(View.GONE);
				setPasswordEdit(R.id.edit_text_password_residential_ssn);
				editTextSsn.setText("");
				break;
			case PHASE3_DATE_OF_BIRTH_DRIVERS_LICENSE:
				ssnContainer.setVisibility(View.GONE);
				dobdlContainer.setVisibility(View.VISIBLE);
				setPasswordEdit(R.id.edit_text_password_residential_dob_dl);
				editTextDateOfBirth.setText("");
				editTextState.setText("");
				editTextDriversLicense.setText("");
				break;
			case PHASE1_ACCOUNT_VALIDATION:
				// Hides both account-type sections and clears the drop-down, so the user must
				// validate again before entering identity data.
				nonResidentialAccountContainer.setVisibility(View.GONE);
				residentialAccountContainer.setVisibility(View.GONE);
				comboBox.clearSelection();
				break;
			case PHASE2_RESIDENTIAL:
				nonResidentialAccountContainer.setVisibility(View.GONE);
				residentialAccountContainer.setVisibility(View.VISIBLE);
				// Both phase-3 sections start hidden; one appears only after a drop-down pick
				// calls onItemSelected.
				ssnContainer.setVisibility(View.GONE);
				dobdlContainer.setVisibility(View.GONE);
				setNicknameEdit(R.id.edit_text_nickname_residential);
				comboBox.selectNone();
				break;
		}
	}

	private void setNicknameEdit(@IdRes final int nicknameId)
	{
		// Relies on getView(), so this works only after onCreateView has returned. The nickname is
		// cleared each time a section is entered.
		editTextNickname = getView().findViewById(nicknameId);
		editTextNickname.setText("");
	}

	/**
	 * Set up password field
	 * @param passwordId id of the password field to use
	 */
	private void setPasswordEdit(@IdRes final int passwordId)
	{
		editTextPassword = getView().findViewById(passwordId);
		editTextPassword.refreshFont(R.string.regular_text_font_name);
		// When the account is protected, the field is shown, cleared and given a data watcher so
		// that typing a password re-runs the Continue check. Otherwise it is hidden, which pass()
		// treats as satisfied.
		if (isPasswordProtected)
		{
			editTextPassword.setVisibility(View.VISIBLE);
			editTextPassword.addTextChangedListener(makeAccountDataTextWatcher());
			editTextPassword.setText("");
		}
		else
		{
			editTextPassword.setVisibility(View.GONE);
		}
	}

	@Override
	public String getAnalyticsEventDescription()
	{
		return getString(R.string.flurry_node_add_electric_account);
	}

	@Override
	public ViewAuthenticationType getAuthenticationType()
	{
		return ViewAuthenticationType.AUTHENTICATED;
	}

	@Override
	public void onClick(final View v)
	{
		// Taps refused by ClickThrottling are ignored.
		if (!ClickThrottling.allowClick())
		{
			return;
		}
		if (v.getId() == com.mivimex.mobile.android.pacificpower.R.id.btn_continue)
		{
			// PHASE1 validates the account number; every other phase submits identity verification
			// built from that phase's fields.
			if (currentPhase == PhaseType.PHASE1_ACCOUNT_VALIDATION)
			{
				tapValidateAccount(v);
			}
			else
			{
				tapAssociateEnergyAccount(v);
			}
		}
	}

	/**
	 * Submits the account validation request, whose response determines if the account is residential or
	 * non-residential.
	 */
	public void tapValidateAccount(final View v)
	{
		logAnalyticsEvent(R.string.flurry_event_tap_verify_account_continue);
		ScreenUtils.hideSoftKeyboard(getActivity());
		submitValidateAccountRequest();
	}

	public void tapAssociateEnergyAccount(final View v)
	{
		logAnalyticsEvent(R.string.flurry_event_tap_enter_account_continue);
		ScreenUtils.hideSoftKeyboard(getActivity());

		// The value stored as brand is the user name. makeBaseCredentials pairs it with the
		// formatted account number.
		String brand = UserManager.getInstance().getUsername();
		String accountNumber = getAccountNumber();
		String password = editTextPassword.getText().toString();
		String nickname = editTextNickname.getText().toString();

		VerifyIdentityRequest request = new VerifyIdentityRequest();

		request.setNickname(nickname);
		request.setCustAcctPassword(password);

		Credentials credentials = StitchClientRequestFactory.makeBaseCredentials(brand, accountNumber);

		// Each case re-validates first, shows an error dialog and returns without sending when a
		// field fails.
		switch (currentPhase)
		{
			case PHASE2_NON_RESIDENTIAL:
				if (!validateNonResidential())
				{
					return;
				}

				request.setCredentials(credentials);
				// The two tax-ID parts are sent as one string; for example, "12" and "3456789"
				// become "123456789".
				request.setTaxId(editTextTaxid1.getText().toString() + editTextTaxid2.getText().toString());
				break;
			case PHASE3_SSN:
				if (!validateSsn())
				{
					return;
				}

				request.setCredentials(credentials);
				request.setSocialSecurityNo(editTextSsn.getText().toString());
				break;
			case PHASE3_DATE_OF_BIRTH_DRIVERS_LICENSE:
				if (!validateDateOfBirthDriversLicense())
				{
					return;
				}

				String dob = editTextDateOfBirth.getText().toString();
				Log.d("ifdebug", "RAW: " + dob);
				// The picked MM/dd/yyyy text is parsed, and the toString form of the parsed value
				// is sent instead of the raw text.
				dob = DateUtils.parseDateWithFormat(dob, "MM/dd/yyyy").toString();
				Log.d("ifdebug", "ISO: " + dob);

				request.setCredentials(credentials);
				request.setDrivingLicenseNo(editTextDriversLicense.getText().toString());
				request.setDrivingLicenseState(editTextState.getText().toString());
				request.setDob(dob);
				break;
		}

		submitVerifyIdentityRequest(request);
	}

	private boolean validateNonResidential()
	{
		// Checks the two tax-ID parts in order and stops at the first invalid one, showing a
		// single error dialog and marking only that field.
		String tax1 = editTextTaxid1.getText().toString();
		String tax2 = editTextTaxid2.getText().toString();

		if (FieldValidator.validateTaxId1(tax1) != FieldErrorType.ERROR_NONE)
		{
			new DialogNotifier(getActivity()).errorNotification("Please enter a valid Tax ID number");
			editTextTaxid1.setInErrorState(true);
			return false;
		}

		if (FieldValidator.validateTaxId2(tax2) != FieldErrorType.ERROR_NONE)
		{
			new DialogNotifier(getActivity()).errorNotification("Please enter a valid Tax ID number");
			editTextTaxid2.setInErrorState(true);
			return false;
		}
		return true;
	}

	private boolean validateSsn()
	{
		// Called only on submit; this is where the SSN field receives its error mark.
		String ssn = editTextSsn.getText().toString();

		if (FieldValidator.validateSsn(ssn) != FieldErrorType.ERROR_NONE)
		{
			new DialogNotifier(getActivity()).errorNotification("Please enter a valid SSN");
			editTextSsn.setInErrorState(true);
			return false;
		}
		return true;
	}

	private boolean validateDateOfBirthDriversLicense()
	{
		// Only the license number's format is checked here. The text watcher has already required
		// the date of birth and state to be non-empty.
		String drivers = editTextDriversLicense.getText().toString();

		if (FieldValidator.validateDriversLicense(drivers) != FieldErrorType.ERROR_NONE)
		{
			new DialogNotifier(getActivity()).errorNotification("Please enter a valid driver's license number");
			editTextDriversLicense.setInErrorState(true);
			return false;
		}
		return true;
	}

	/**
	 * Account Validation
	 */
	private void submitValidateAccountRequest()
	{
		String brand = UserManager.getInstance().getUsername();
		String accountNumber = getAccountNumber();

		// Credentials are built field by field: the organisation id from PacificorpApp as brand,
		// the user name as user id, and the formatted account number.
		Credentials credentials = new Credentials();
		credentials.setBrand(PacificorpApp.getOrgId());
		credentials.setUserId(brand);
		credentials.setAccountId(accountNumber);

		// This status dialog is dismissed by onValidateAccountRequestComplete.
		dialog.statusNotification("Validating...");

		// Create a new callback.
		final ValidateAccountCallback callback =
				new ValidateAccountCallback(getValidateAccountRequestTag());

		// Get service.
		final PacStitchClient clientService =
				(PacStitchClient) PacificorpStitchManager.getInstance()
						.getService(PacStitchClient.class);

		clientService.validateAccount(credentials, callback);

		// Registering the callback under its tag lets onResume detect that this request is still
		// running.
		PacificorpStitchManager.getInstance().addActiveRequest(callback);
	}

	/**
	 * Receive and handle the response from validating an account stitch call.
	 * @param callback Handler called upon successful or failed response
	 */
	@Subscribe
	public void onValidateAccountRequestComplete(
			final ValidateAccountCallback callback)
	{
		dialog.dismiss();

		if (!callback.hasError())
		{
			logAnalyticsEvent(R.string.flurry_event_account_add_succeeded);
			try
			{
				// The account type "R" means residential and the flag "Y" means password
				// protected; any other value counts as the opposite. Both flags are stored before
				// setPhase, because setPasswordEdit reads isPasswordProtected.
				isAccountResidential = callback.getResponse().getAccountType().equals("R");
				isPasswordProtected = callback.getResponse().getPasswordProtectedAccount().equals("Y");

				if (isAccountResidential)
				{
					setPhase(PhaseType.PHASE2_RESIDENTIAL);
				}
				else
				{
					setPhase(PhaseType.PHASE2_NON_RESIDENTIAL);
				}
			}
			catch (final Exception e)
			{
				// A failure while reading the response or switching sections, such as a null
				// account type throwing on equals, is logged and leaves the screen in phase 1.
				Log.e("ifdebug", "Failed to update view");
			}
		}
		else
		{
			logAnalyticsEvent(R.string.flurry_event_account_add_failed);
			dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
		}
	}

	/**
	 * Get the tag for the validate account stitch request.
	 * @return a String tag ID for the validate account stitch request.
	 */
	private String getValidateAccountRequestTag()
	{
		return getResources().getString(R.string.validating_user_tag);
	}

	/**
	 * Make request for verify identity endpoint.
	 */
	private void submitVerifyIdentityRequest(final VerifyIdentityRequest request)
	{
		// This progress dialog stays open through the chained add-account request. It is dismissed
		// by onAddEnergyAccountResponse, or by onVerifyIdentityResponse on error.
		dialog.progressBarDialog();

		final VerifyIndentityCallback callback =
				new VerifyIndentityCallback(PacificorpStitchManager.getInstance(), getVerifyIdentityRequestTag());

		PacificorpStitchManager.getInstance().getCommonService().verifyIdentity(request, callback);

		PacificorpStitchManager.getInstance().addActiveRequest(callback);
	}

	/**
	 * On response from the verify identity request.
	 * This triggers the associate energy account request if no issues.
	 * @param callback The callback from the verify identity stitch callback
	 */
	@Subscribe
	public void onVerifyIdentityResponse(final VerifyIndentityCallback callback)
	{
		if (!callback.hasError())
		{
			// On success the add-account request is sent straight away, and the progress dialog
			// stays open.
			submitAssociateEnergyAccountRequest();
		}
		else
		{
			// On error the chain stops here and the user can correct the fields and press Continue
			// again.
			dialog.dismiss();
			dialog.errorNotification(callback.getErrorMessage(), null);
		}
	}

	/**
	 * Get the tag for the verify identity endpoint stitch callback.
	 * @return the tag for the verify identity endpoint stitch callback.
	 */
	private String getVerifyIdentityRequestTag()
	{
		return getResources().getString(R.string.verify_identity_tag);
	}

	/**
	 * Process request for the associate energy account.
	 */
	private void submitAssociateEnergyAccountRequest() throws NullPointerException
	{
		AddEnergyAccountRequest request;

		try
		{
			// The request is built from the session's user name, email and names, plus the
			// formatted account number and nickname. Any exception here is logged and nothing is
			// sent.
			String brand = UserManager.getInstance().getUsername();
			String accountNumber = getAccountNumber();
			String email = UserManager.getInstance().getUserEmail();
			String nickname = editTextNickname.getText().toString();

			request = new AddEnergyAccountRequest();

			request.setCredentials(StitchClientRequestFactory.makeBaseCredentials(brand, accountNumber));
			request.setEmail(email);
			request.setNickname(nickname);
			request.setFirstName(UserManager.getInstance().getFirstName());
			request.setLastName(UserManager.getInstance().getLastName());
		}
		catch (final Exception e)
		{
			Log.e("ifdebug", "Session unavailable");
			return;
		}

		final AddEnergyAccountCallback callback =
				new AddEnergyAccountCallback(PacificorpStitchManager.getInstance(), getAddEnergyAccountRequestTag());

		PacificorpStitchManager.getInstance().getCommonService().addEnergyAccount(request, callback);
		// Registered under its tag so onResume can restore the progress dialog while this request
		// runs.
		PacificorpStitchManager.getInstance().addActiveRequest(callback);
	}

	/**
	 * Receive and process add energy account response.
	 * Reloads the energy accounts once the user confirms, if no issues.
	 * @param callback the add energy account callback
	 */
	@Subscribe
	public void onAddEnergyAccountResponse(final AddEnergyAccountCallback callback)
	{
		if (!callback.hasError())
		{
			dialog.dismiss();

			try
			{
				// The account list is reloaded only after the user presses the confirmation
				// dialog's button.
				dialog.makeInfoNotification("Account added", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialogInterface, final int i)
					{
						reloadEnergyAccounts();
					}
				}).show();
			}
			catch (final Exception e)
			{
				Log.e("ifdebug", "Failed to display error dialog");
			}
		}
		else
		{
			dialog.dismiss();
			dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", null).show();
		}
	}

	/**
	 * Get the tag for the add energy account stitch callback.
	 * @return the tag for the add energy account stitch callback.
	 */
	private String getAddEnergyAccountRequestTag()
	{
		return getResources().getString(R.string.add_energy_account_tag);
	}

	/**
	 * Pick between an SSN account or Date of Birth and Drivers License account
	 * @param position position of the account type in the dropdown menu
	 */
	@Override
	public void onItemSelected(final int position)
	{
		ScreenUtils.hideSoftKeyboard(getActivity());
		// Position 1 selects the date-of-birth and driver's-license section; any other position,
		// such as 0, selects the SSN section.
		if (position == 1)
		{
			setPhase(PhaseType.PHASE3_DATE_OF_BIRTH_DRIVERS_LICENSE);
		}
		else
		{
			setPhase(PhaseType.PHASE3_SSN);
		}
	}

	/**
	 * Forces a reload of the energy accounts for the user
	 */
	private void reloadEnergyAccounts()
	{
		// Dismissed by onGetUserAccountDetails when the details arrive.
		dialog.progressBarDialog();

		String brand = UserManager.getInstance().getUsername();
		String accountNumber = getAccountNumber();

		UserAccountDetailsRequest request = new UserAccountDetailsRequest();
		request.setBrand(PacificorpApp.getOrgId());
		request.setUserId(brand);
		request.setAccountId(accountNumber);

		// Create stitch callback.
		final UserAccountDetailsCallback callback =
				new UserAccountDetailsCallback(getUserAccountDetailsRequestTag());

		// Get service.
		final PacStitchClient clientService =
				(PacStitchClient) PacificorpStitchManager.getInstance()
						.getService(PacStitchClient.class);

		// Get user account details
		clientService.getUserDetails(request, callback);
		PacificorpStitchManager.getInstance().addActiveRequest(callback);
	}

	/**
	 * Receive and handle the response from getting user details.
	 * @param callback Handler called upon successful or failed response
	 */
	@Subscribe
	public void onGetUserAccountDetails(
			final UserAccountDetailsCallback callback)
	{
		dialog.dismiss();

		if (!callback.hasError()
				&& callback.getResponse().getEnergyAccounts() != null
				&& callback.getResponse().getEnergyAccounts().size() > 0)
		{
			try
			{
				// Only the first energy account in the response is appended to the UserManager
				// list.
				UserManager.getInstance().getEnergyAccounts().add(
						callback.getResponse().getEnergyAccounts().get(0));
				final FragmentActivity activity = requireActivity();
				// When hosted by AddNewElectricAccountActivity, the activity finishes with
				// RESULT_OK; otherwise only this fragment is popped.
				if (activity instanceof AddNewElectricAccountActivity)
				{
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}
				else
				{
					pop();
				}

			}
			catch (final Exception e)
			{
				Log.e("ifdebug", "Failed to update view");
			}
		}
		else
		{
			// An error, a null list or an empty list all show the error dialog, and pressing its
			// button pops this fragment.
			dialog.makeInfoNotification(callback.getErrorMessage(), "Error", "Ok", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface dialogInterface, final int i)
				{
					pop();
				}
			}).show();
		}
	}

	/**
	 * Get the user account details stitch callback tag.
	 * @return the user account details stitch callback tag.
	 */
	private String getUserAccountDetailsRequestTag()
	{
		// Resolved through the activity's resources; the same tag is checked in onResume.
		return getActivity().getResources().getString(R.string.get_user_details_tag);
	}

}

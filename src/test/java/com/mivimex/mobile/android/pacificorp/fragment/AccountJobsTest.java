/*
 * Robolectric tests that drive the add-energy-account form end to end against the local Backend.
 * The form is reached in two ways: from the account list of a signed-in user, and from
 * AddNewElectricAccountActivity, which sign-in starts when the user has no accounts. setUp
 * prepares the backend, turns MFA off for jdoe and launches NewMainActivity. The helpers then type
 * into fields by id, press Continue after moving the clock, and pick rows of the latest list
 * dialog. Assertions check the screen (dialogs, visibility, whether Continue is enabled) and the
 * JSON bodies the app last posted to the backend endpoints.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.AddNewElectricAccountActivity;
import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.view.AccountsListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import backend.Backend;
import testsupport.App;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.App.dialogShows;

/**
 * Adding an energy account, from the account list and after a first sign-in without accounts,
 * and the rules of its form.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppTest {

    /**
     * Activity launched in setUp for each test. Every helper that finds the current fragment reads
     * it.
     */
    private NewMainActivity main;

    @Before
    public void setUp() throws Exception {
        // The backend is prepared first, because the next line edits a user record in its state
        // and the launch signs in against it.
        App.backend();
        // With MFA disabled, App.signIn can reach the account screens directly instead of stopping
        // at the MFA picker that AlertsInboxJobsTest.signedIn handles.
        DashboardJobsTest.user("jdoe").addProperty("mfaStatus", "DISABLED");
        main = App.launch().get();
    }

    /** Signs jdoe in and opens the add-account form from the account list. */
    private Fragment addFromAccountList() throws Exception {
        // Here signIn is expected to return true because jdoe has accounts. signInWithoutAccounts
        // expects false once the accounts are emptied.
        assertTrue(App.signIn(main, "jdoe"));
        App.currentFragment(main).requireView().findViewById(R.id.tvManage).performClick();
        // The fragment swap is waited for rather than checked at once, since navigation does not
        // finish inside performClick.
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AccountSelectionFragment));
        AccountsListView list = App.currentFragment(main).requireView().findViewById(R.id.listview);
        // Tapping row 2 opens the add-account form. The wait below fails the test if the row leads
        // anywhere else.
        DashboardJobsTest.tapRow(list, 2);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AddElectricAccountFragment));
        return App.currentFragment(main);
    }

    /**
     * Generic lookup in the form's view. The caller's target type decides the cast, and the result
     * is null when the id is not in the layout.
     */
    private static <T extends View> T view(Fragment form, int id) {
        return form.requireView().findViewById(id);
    }

    /**
     * setText runs the field's text listeners, which is how these tests change whether Continue is
     * enabled without a keyboard.
     */
    private static void type(Fragment form, int id, String text) {
        EditText field = view(form, id);
        field.setText(text);
    }

    private static boolean shown(Fragment form, int id) {
        return view(form, id).getVisibility() == View.VISIBLE;
    }

    private static void tapContinue(Fragment form) {
        // Moving the clock a second before each click keeps successive Continue taps apart on the
        // app's clock. Without it, the repeated taps within one test would fall at the same
        // instant.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        view(form, R.id.btn_continue).performClick();
    }

    /** Picks an item of a single-choice list dialog (the combo box, the state picker). */
    private static void pick(int position) {
        // Assumes the latest dialog is an AlertDialog with a list, so any other dialog type fails
        // with a ClassCastException.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The listener acts on the position argument. getChildAt may give null for a row that was
        // never laid out, as for position 37 of the state list.
        items.performItemClick(items.getChildAt(position), position, position);
    }

    /** Account number, then residential identity by SSN. */
    private static void enterResidentialBySsn(Fragment form, String ssn) throws Exception {
        type(form, R.id.edit_text_account1, "45678901");
        // The middle part is padded to three digits in the id that is sent: "45678901", "3" and
        // "2" become "45678901-003 2".
        type(form, R.id.edit_text_account2, "3");
        type(form, R.id.edit_text_account3, "2");
        tapContinue(form);
        // The residential identity section appears only after the account-number check has
        // answered.
        assertTrue(App.await(() -> shown(form, R.id.residential_account_container)));
        view(form, R.id.combobox).performClick();
        // Position 0 of the combo box selects identity by SSN; position 1 selects date of birth
        // with driver's licence.
        pick(0);
        assertTrue(shown(form, R.id.ssn_container));
        type(form, R.id.edit_text_social_security_number, ssn);
        type(form, R.id.edit_text_nickname_residential, "Salem");
    }

    @Test
    public void addAnAccountFromTheAccountList() throws Exception {
        Fragment form = addFromAccountList();
        // The first SSN, 1234, is refused by the backend; the retry with 4321 is accepted.
        enterResidentialBySsn(form, "1234");
        tapContinue(form);
        assertTrue(dialogShows("The information you entered does not match our records."));
        App.answerDialog(AlertDialog.BUTTON_POSITIVE);

        type(form, R.id.edit_text_social_security_number, "4321");
        tapContinue(form);
        assertTrue(dialogShows("Account added"));
        App.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AccountSelectionFragment));
        // The credentials carry the formatted number, not the three raw parts.
        assertEquals("45678901-003 2", Backend.lastBody("/1.0.0/account/addEnergyAccount.json").getAsJsonObject()
                .getAsJsonObject("credentials").get("accountId").getAsString());
        AccountsListView list = App.currentFragment(main).requireView().findViewById(R.id.listview);
        // Four rows after the add, with the new account in row 2 under its nickname.
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Salem", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("45678901-003 2", ((TextView) row.findViewById(R.id.account_number)).getText().toString());
    }

    /** Signs in a user with no accounts: sign-in starts the add-account activity. */
    private AddNewElectricAccountActivity signInWithoutAccounts() throws Exception {
        // An empty accounts array makes signIn return false and start the add-account activity
        // instead of the dashboard.
        DashboardJobsTest.user("jdoe").add("accounts", new JsonArray());
        assertFalse(App.signIn(main, "jdoe"));
        AddNewElectricAccountActivity add = App.started(AddNewElectricAccountActivity.class).get();
        // form(add) stays null until the navigation host has a primary fragment with a view, so
        // the wait covers activity start-up and the first navigation.
        assertTrue(App.await(() -> form(add) != null));
        return add;
    }

    private static Fragment form(AddNewElectricAccountActivity add) {
        Fragment host = add.getSupportFragmentManager().findFragmentById(R.id.add_account_nav_host_fragment);
        // Each step may be null while the activity is still starting; the null checks turn that
        // into a null result instead of an exception.
        Fragment form = host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
        return form != null && form.getView() != null ? form : null;
    }

    @Test
    public void firstSignInWithoutAccountsAddsOneInItsOwnScreen() throws Exception {
        AddNewElectricAccountActivity add = signInWithoutAccounts();
        // Back first asks for confirmation. Answering with the negative button keeps the activity
        // open.
        add.onBackPressed();
        assertTrue(dialogShows(add.getString(R.string.add_electric_account__back_alert_title, add.getString(R.string.utility_name))));
        App.answerDialog(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(add.isFinishing());

        Fragment form = form(add);
        type(form, R.id.edit_text_account1, "12345678");
        type(form, R.id.edit_text_account2, "1");
        type(form, R.id.edit_text_account3, "5");
        tapContinue(form);
        assertTrue(App.await(() -> shown(form, R.id.residential_account_container)));
        view(form, R.id.combobox).performClick();
        pick(1);
        assertTrue(shown(form, R.id.dob_dl_container));
        // Focusing the date-of-birth field opens a DatePickerDialog, which becomes the latest
        // dialog.
        view(form, R.id.edit_text_date_of_birth).requestFocus();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 3 is shown as 04 in the field and sent as -04-
        // in the verifyIdentity body.
        date.updateDate(1980, 3, 12);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the OK click so the field holds the formatted date before it is
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals("04/12/1980", ((EditText) view(form, R.id.edit_text_date_of_birth)).getText().toString());
        type(form, R.id.edit_text_drivers_license, "D1234567");
        view(form, R.id.edit_text_drivers_license_state).requestFocus();
        // Picks position 37 of the state list, which fills the field with "OR".
        pick(37);
        assertEquals("OR", ((EditText) view(form, R.id.edit_text_drivers_license_state)).getText().toString());
        assertTrue(view(form, R.id.btn_continue).isEnabled());
        tapContinue(form);
        assertTrue(dialogShows("Account added"));
        App.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(App.await(add::isFinishing));
        assertEquals("1980-04-12", Backend.lastBody("/1.0.0/account/verifyIdentity.json").getAsJsonObject().get("dob").getAsString());
        // RESULT_OK is the result for a completed add. The leave-and-sign-out test expects
        // RESULT_CANCELED instead.
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        App.finished(add);
        // Once the add activity is finished, the main activity shows the dashboard for the new
        // account.
        assertTrue(App.await(() -> App.currentFragment(main) instanceof DashboardFragment));
        assertTrue(App.await(() -> "12345678-001 5".equals(((TextView) App.currentFragment(main).requireView().findViewById(R.id.tvAccountNumber)).getText().toString())));
    }

    @Test
    public void leavingTheFirstAccountScreenSignsOut() throws Exception {
        AddNewElectricAccountActivity add = signInWithoutAccounts();
        add.onBackPressed();
        // The positive answer to the back confirmation leaves the screen, cancels and signs the
        // user out.
        App.answerDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
        assertNull(UserManager.getInstance().getAuthenticatedUser());
        App.finished(add);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof SignInFragment));
    }

    @Test
    public void formRulesAndTheAccountNumberFormat() throws Exception {
        Fragment form = addFromAccountList();
        View next = view(form, R.id.btn_continue);
        // Continue needs all three parts of the number; the middle part is padded to three digits.
        type(form, R.id.edit_text_account1, "34567890");
        type(form, R.id.edit_text_account2, "1");
        // Continue stays disabled while the third part of the number is empty.
        assertFalse(next.isEnabled());
        type(form, R.id.edit_text_account3, "8");
        assertTrue(next.isEnabled());
        tapContinue(form);
        assertTrue(App.await(() -> shown(form, R.id.non_residential_account_container)));
        // Middle part "1" is sent as "001".
        assertEquals("34567890-001 8", Backend.lastBody("/1.0.0/account/validateAccount.json").getAsJsonObject().get("accountId").getAsString());

        // A business account with a password: both tax id parts at their length, and the password.
        assertTrue(shown(form, R.id.edit_text_password_non_residential));
        type(form, R.id.edit_text_taxid1, "9");
        type(form, R.id.edit_text_taxid2, "1234567");
        type(form, R.id.edit_text_password_non_residential, "shop42");
        // With a one-digit first tax id part, "9", Continue stays off; "93" meets the length and
        // enables it.
        assertFalse(next.isEnabled());
        type(form, R.id.edit_text_taxid1, "93");
        assertTrue(next.isEnabled());
        type(form, R.id.edit_text_password_non_residential, "");
        // Clearing the password disables Continue again.
        assertFalse(next.isEnabled());
        type(form, R.id.edit_text_password_non_residential, "shop41");
        tapContinue(form);
        assertTrue(dialogShows("The account password is not correct."));
        App.answerDialog(AlertDialog.BUTTON_POSITIVE);
        JsonObject sent = Backend.lastBody("/1.0.0/account/verifyIdentity.json").getAsJsonObject();
        // The two tax id parts are sent joined with no separator, "93" + "1234567".
        assertEquals("931234567", sent.get("taxId").getAsString());
        assertEquals("shop41", sent.get("custAcctPassword").getAsString());

        // Changing the number goes back to its check; a residential account offers SSN or licence.
        type(form, R.id.edit_text_account1, "45678901");
        // Editing the first part of the number hides the business section at once, before any new
        // check.
        assertFalse(shown(form, R.id.non_residential_account_container));
        type(form, R.id.edit_text_account2, "3");
        type(form, R.id.edit_text_account3, "2");
        tapContinue(form);
        assertTrue(App.await(() -> shown(form, R.id.residential_account_container)));
        // Continue stays disabled until an identity method is chosen and filled.
        assertFalse(next.isEnabled());
        view(form, R.id.combobox).performClick();
        pick(0);
        type(form, R.id.edit_text_social_security_number, "432");
        // A three-digit SSN leaves Continue disabled; four digits enable it.
        assertFalse(next.isEnabled());
        type(form, R.id.edit_text_social_security_number, "4321");
        assertTrue(next.isEnabled());

        // A licence number with other than letters and digits is refused before anything is sent.
        view(form, R.id.combobox).performClick();
        pick(1);
        type(form, R.id.edit_text_date_of_birth, "09/30/1975");
        type(form, R.id.edit_text_drivers_license_state, "OR");
        // The dash makes the licence number invalid, yet Continue is enabled, so the refusal comes
        // only when it is tapped.
        type(form, R.id.edit_text_drivers_license, "D765-4321");
        assertTrue(next.isEnabled());
        tapContinue(form);
        assertTrue(dialogShows("Please enter a valid driver's license number"));
        // The last verifyIdentity body is still the business one, which shows nothing was posted
        // for the refused licence.
        assertEquals("931234567", Backend.lastBody("/1.0.0/account/verifyIdentity.json").getAsJsonObject().get("taxId").getAsString());
    }
}

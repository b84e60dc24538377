/*
 * Signs the test user in against the test backend and checks the dashboard, the account list, user
 * settings and fingerprint sign-in. Tests shape the backend's answers by editing Backend.state()
 * JSON before signing in, and read request bodies back through Backend.lastBody. setUp turns MFA
 * off for jdoe before launch, so App.signIn ends on the dashboard. Two tests hold the Backend
 * class lock to hold back answers while they move between screens, then check that spinners close
 * once the lock is released. Screen, text and dialog helpers always read whatever fragment is
 * current, so each check depends on waiting for the right screen first.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.view.AccountsListView;
import com.mivimex.mobile.android.pacificorp.view.BadgeDrawerArrowDrawable;
import com.mivimex.mobile.android.pacificorp.view.ConfirmPasswordDialog;
import com.mivimex.mobile.gcm.PacFirebaseMessagingService;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

import backend.Backend;
import co.infinum.goldfinger.FingerprintReader;
import testsupport.App;
import testsupport.AppTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dashboard, account and user settings jobs from the app's start against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobsTest extends AppTest {

    /**
     * The current activity. start() replaces it, and every helper reads through it.
     */
    private NewMainActivity main;

    @Before
    public void setUp() throws Exception {
        // Order matters: the backend is prepared, then the user record is edited, then the app
        // starts, so the first sign-in already sees MFA off.
        App.backend();
        // jdoe has two accounts; with MFA off, sign-in ends on the dashboard.
        user("jdoe").addProperty("mfaStatus", "DISABLED");
        start();
    }

    /** Starts the app as a new process does: no user in memory, what is stored kept. */
    private void start() throws Exception {
        // Each launch replaces main, so later lookups use the new activity.
        main = App.launch().get();
    }

    /**
     * Searches the backend's users array by id and returns the live object, so edits to it change
     * later backend answers. An unknown id fails with an AssertionError that names the id.
     */
    static JsonObject user(String id) {
        for (com.google.gson.JsonElement e : Backend.state().getAsJsonArray("users")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    private Fragment screen() {
        return App.currentFragment(main);
    }

    /**
     * Reads through requireView, which throws if the current fragment has no view yet. Callers
     * wait for the screen before using it.
     */
    private String text(int id) {
        return ((TextView) screen().requireView().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen().requireView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns null when there is no dialog, it is not showing, or it has no platform message view.
     * This lets await loops keep polling until the text appears.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * Formats today shifted by the given days with unpadded month and day and a two-digit year,
     * matching how the dashboard prints dates.
     */
    private static String date(int daysFromToday) {
        return LocalDate.now().plusDays(daysFromToday).toString("M/d/yy");
    }

    /**
     * Clicks the view, waits for the expected screen with its simple name as the failure message,
     * then pops back and waits for the dashboard. This leaves the dashboard current for the next
     * call.
     */
    private void opens(int id, Class<? extends Fragment> screen) throws Exception {
        screen().requireView().findViewById(id).performClick();
        assertTrue(screen.getSimpleName(), App.await(() -> screen.isInstance(screen())));
        App.nav(main).popBackStack();
        assertTrue(App.await(() -> screen() instanceof DashboardFragment));
    }

    @Test
    public void dashboardShowsTheSelectedAccountAndReachesItsScreens() throws Exception {
        assertTrue(App.signIn(main, "jdoe"));
        // The sign-in's account data shows first, then the details and the balance.
        assertTrue(App.await(() -> ("Due by " + date(12)).equals(text(R.id.due_by_date))));
        assertEquals("$142.37", text(R.id.amount_due));
        // Both requests were made for the first account. getBalance nests the id under
        // credentials, while the details request has it at the top level.
        assertEquals("12345678-001 5", Backend.lastBody("/1.0.0/account/getUserAccountDetails.json").getAsJsonObject().get("accountId").getAsString());
        assertEquals("12345678-001 5", Backend.lastBody("/1.0.0/payments/getBalance.json").getAsJsonObject().getAsJsonObject("credentials").get("accountId").getAsString());
        assertEquals("Home", text(R.id.tvNickname));
        assertEquals("12345678-001 5", text(R.id.tvAccountNumber));
        // The first account owes nothing past due, so the status and past-due sections stay
        // hidden.
        assertFalse(shown(R.id.tvStatus));
        assertFalse(shown(R.id.past_due_sections));
        // The label ends with a hair space (U+200A), which is part of the expected text.
        assertEquals("Last Payment of $131.12 made " + date(-25) + "\u200a", text(R.id.last_payment_label));
        assertEquals("AutoPay: OFF", text(R.id.auto_pay_label));
        assertEquals("OFF", text(R.id.tvPaperlessStatus));
        assertEquals("ENROLL NOW", text(R.id.tvPaperlessLink));
        assertFalse(shown(R.id.exceptionInfo));

        opens(R.id.rowPaymentOptions, PaymentsFragment.class);
        opens(R.id.pay_bill_label, MakeAPaymentFragment.class);
        opens(R.id.more_time_to_pay_label, MoreTimeToPayFragment.class);
        opens(R.id.rowViewBills, ViewBillFragment.class);
        opens(R.id.rowMyUsage, SelectMeteredAgreementFragmentUsage.class);
        opens(R.id.rowPowerOutages, OutageHubFragment.class);
        opens(R.id.tvPaperlessLink, PaperlessBillingFragment.class);
        opens(R.id.tvManage, AccountSelectionFragment.class);
        // The drawer menu item is triggered by its destination id.
        main.<NavigationView>findViewById(R.id.navigationView).getMenu().performIdentifierAction(R.id.userSettingsFragment, 0);
        assertTrue(App.await(() -> screen() instanceof UserSettingsFragment));
        App.nav(main).popBackStack();
        assertTrue(App.await(() -> screen() instanceof DashboardFragment));

        // A feature the configuration turns off shows its message instead of the screen.
        ConfigManager.getInstance(PacificorpApp.getInstance()).getConfig().getFeatureByName("payments")
                .decode(new JSONObject("{\"disabled\": true, \"disabledMessage\": \"Payments are resting.\"}"));
        screen().requireView().findViewById(R.id.pay_bill_label).performClick();
        assertTrue(App.await(() -> "Payments are resting.".equals(dialogText())));
        // The disabled feature shows its message and does not navigate.
        assertTrue(screen() instanceof DashboardFragment);
        // The configuration outlives the test: the feature is turned back on.
        ConfigManager.getInstance(PacificorpApp.getInstance()).getConfig().getFeatureByName("payments")
                .decode(new JSONObject("{\"disabled\": false}"));

        // A pushed alert puts the unread badge on the drawer toggle.
        DashboardFragment dashboard = (DashboardFragment) screen();
        assertFalse(((BadgeDrawerArrowDrawable) dashboard.getDrawerToggle().getDrawerArrowDrawable()).getBadgeEnabled());
        // setupService creates the messaging service. A message whose data has a payload key turns
        // on the unread badge.
        Robolectric.setupService(PacFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(
                Collections.singletonMap("payload", "{\"message\": \"Your bill is ready.\"}")));
        assertTrue(App.await(() -> ((BadgeDrawerArrowDrawable) dashboard.getDrawerToggle().getDrawerArrowDrawable()).getBadgeEnabled()));
    }

    @Test
    public void anUnavailableBalanceShowsBalanceUnavailable() throws Exception {
        // Account 0 is the first account, which the dashboard shows after sign-in. Adding
        // exceptionDescription makes its balance unavailable.
        JsonObject home = Backend.state().getAsJsonArray("accounts").get(0).getAsJsonObject();
        home.getAsJsonObject("balance").addProperty("exceptionDescription", "Your balance can't be shown right now.");
        assertTrue(App.signIn(main, "jdoe"));
        assertTrue(App.await(() -> "Balance unavailable".equals(text(R.id.amount_due))));
        assertTrue(shown(R.id.exceptionInfo));
        // The info icon shows the exception description in a dialog.
        screen().requireView().findViewById(R.id.exceptionInfo).performClick();
        assertTrue(App.await(() -> "Your balance can't be shown right now.".equals(dialogText())));
    }

    /** The texts of a row of the account list: title, number, status. */
    private static String row(AccountsListView list, int position) {
        // Builds the row's view from the adapter. The number and status are appended only when the
        // number is visible, as in "Home 12345678-001 5 ACTIVE", while the add row gives its title
        // alone.
        View row = list.getAdapter().getView(position, null, list);
        TextView number = row.findViewById(R.id.account_number);
        TextView status = row.findViewById(R.id.account_identifier);
        return ((TextView) row.findViewById(R.id.title)).getText()
                + (number.getVisibility() == View.VISIBLE ? " " + number.getText() + " " + status.getText() : "");
    }

    /** A list row tapped after the tap throttle's pause. */
    static void tapRow(AccountsListView list, int position) {
        // Moves the system clock forward one second so the list's tap throttle accepts the click.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void choosingAnAccountReloadsTheDashboardAndIsKept() throws Exception {
        assertTrue(App.signIn(main, "jdoe"));
        assertTrue(App.await(() -> ("Due by " + date(12)).equals(text(R.id.due_by_date))));
        screen().requireView().findViewById(R.id.tvManage).performClick();
        assertTrue(App.await(() -> screen() instanceof AccountSelectionFragment));
        AccountsListView list = screen().requireView().findViewById(R.id.listview);
        // jdoe's two accounts plus the add-an-account row make three rows.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Home 12345678-001 5 ACTIVE", row(list, 0));
        assertEquals("Cabin 23456789-002 3 ACTIVE", row(list, 1));
        assertEquals("Add an Account", row(list, 2));

        tapRow(list, 1);
        assertTrue(App.await(() -> screen() instanceof DashboardFragment));
        // The second account is past due. The total of $99.10 is the $64.00 current charge plus
        // the $35.10 past due, which the next lines check.
        assertTrue(App.await(() -> "$35.10".equals(text(R.id.past_amount_due))));
        assertEquals("23456789-002 3", Backend.lastBody("/1.0.0/account/getUserAccountDetails.json").getAsJsonObject().get("accountId").getAsString());
        assertEquals("Cabin", text(R.id.tvNickname));
        assertEquals("$99.10", text(R.id.amount_due));
        assertTrue(shown(R.id.past_due_sections));
        // When the past-due sections show, the single due-by line is hidden and separate current
        // and past due dates appear.
        assertFalse(shown(R.id.due_by_date));
        assertEquals("$64.00", text(R.id.current_amount_due));
        assertEquals(date(2), text(R.id.current_due_date));
        assertEquals(date(-28), text(R.id.past_due_date));
        assertEquals("AutoPay: ON", text(R.id.auto_pay_label));
        assertEquals("ON", text(R.id.tvPaperlessStatus));
        assertEquals("DETAILS", text(R.id.tvPaperlessLink));
        // With AutoPay on, the info icon shows the enrolled message.
        screen().requireView().findViewById(R.id.auto_pay_info_icon).performClick();
        assertEquals(main.getString(R.string.dashboard__autopay_enrolled), dialogText());

        // The choice is kept: after signing out and in again the dashboard shows the same account.
        start();
        assertTrue(App.signIn(main, "jdoe"));
        // Both the nickname and the past amount are checked, proving the second account's data
        // loaded and not only its name.
        assertTrue(App.await(() -> "Cabin".equals(text(R.id.tvNickname)) && "$35.10".equals(text(R.id.past_amount_due))));
    }

    /** The account list's spinner, shown for an outage report's running service points request, ends with it. */
    @Test
    public void accountListSpinnerEndsWithTheServicePointsRequest() throws Exception {
        assertTrue(App.signIn(main, "jdoe"));
        assertTrue(App.await(() -> screen() instanceof DashboardFragment));
        // While the lock is held the backend cannot answer, so the service points request that the
        // outage report starts keeps running through the steps below.
        synchronized (Backend.class) {
            screen().requireView().findViewById(R.id.rowPowerOutages).performClick();
            ListView outages = App.screen(main, OutageHubFragment.class).requireView().findViewById(R.id.listview);
            // The clock moves past the tap throttle before the outage list item is clicked.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            outages.performItemClick(null, 0, 0);
            App.screen(main, SelectServiceFragment.class);
            // Pops back to the dashboard without removing it, because inclusive is false.
            App.nav(main).popBackStack(R.id.dashboardFragment, false);
            App.screen(main, DashboardFragment.class);
            screen().requireView().findViewById(R.id.tvManage).performClick();
            App.screen(main, AccountSelectionFragment.class);
            // The account list opens its spinner while the request from the other screen is still
            // running.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // Once the lock is released the request completes and the spinner is dismissed.
        assertTrue(App.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void nothingOwedShowsZeroWithoutADueDate() throws Exception {
        // A zero balance and zero current charges give a bill with nothing owed.
        JsonObject balance = Backend.state().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("balance");
        balance.addProperty("balance", 0);
        balance.addProperty("currentChargesAmount", 0);
        assertTrue(App.signIn(main, "jdoe"));
        // Waits until the balance request was sent and the view model's in-progress flag has
        // cleared, so the texts read below come from the answer.
        assertTrue(App.await(() -> Backend.lastBody("/1.0.0/payments/getBalance.json") != null && !((DashboardFragment) screen()).getVm().getInProgress().get()));
        assertEquals("$0.00", text(R.id.amount_due));
        // With nothing due the date becomes the " - - " placeholder, hence the double space after
        // "Due by".
        assertEquals("Due by  - - ", text(R.id.due_by_date));
        screen().requireView().findViewById(R.id.auto_pay_label).performClick();
        // AutoPay is off for this account, so the label tap shows the not-enrolled message.
        assertEquals(main.getString(R.string.dashboard__autopay_not_enrolled), dialogText());
    }

    private void openUserSettings() throws Exception {
        // Opens user settings from the drawer menu item and waits for the screen.
        main.<NavigationView>findViewById(R.id.navigationView).getMenu().performIdentifierAction(R.id.userSettingsFragment, 0);
        assertTrue(App.await(() -> screen() instanceof UserSettingsFragment));
    }

    @Test
    public void userSettingsRowsReachTheirScreens() throws Exception {
        assertTrue(App.signIn(main, "jdoe"));
        openUserSettings();
        // The fingerprint row shows while hardware is reported present. The test changes that
        // below.
        assertTrue(shown(R.id.row_touch_id));
        screen().requireView().findViewById(R.id.row_change_password).performClick();
        assertTrue(App.await(() -> screen() instanceof ChangePasswordFragment));
        // The change password screen gets the signed-in user's id through its safe args.
        assertEquals("jdoe", ChangePasswordFragmentArgs.fromBundle(screen().requireArguments()).getUserId());
        App.nav(main).popBackStack();
        assertTrue(App.await(() -> screen() instanceof UserSettingsFragment));
        screen().requireView().findViewById(R.id.row_mfa).performClick();
        assertTrue(App.await(() -> screen() instanceof MfaSettingsFragment));
        App.nav(main).popBackStack();
        assertTrue(App.await(() -> screen() instanceof UserSettingsFragment));
        screen().requireView().findViewById(R.id.row_touch_id).performClick();
        assertTrue(App.await(() -> screen() instanceof FingerprintFragment));

        // Without a fingerprint reader the row is not offered.
        App.nav(main).popBackStack(R.id.dashboardFragment, false);
        FingerprintReader.setHardwarePresent(main, false);
        openUserSettings();
        assertFalse(shown(R.id.row_touch_id));
    }

    /** The password dialog's field and Submit, once it shows. */
    private void confirmPassword(String password) throws Exception {
        // Waits for the ConfirmPasswordDialog, found by its class-name tag in the current screen's
        // parent fragment manager, to be showing. It then fills the password field and presses the
        // positive button.
        assertTrue(App.await(() -> {
            Fragment dialog = screen().getParentFragmentManager().findFragmentByTag(ConfirmPasswordDialog.class.getName());
            return dialog != null && ((DialogFragment) dialog).getDialog() != null && ((DialogFragment) dialog).getDialog().isShowing();
        }));
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen().getParentFragmentManager()
                .findFragmentByTag(ConfirmPasswordDialog.class.getName())).getDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void fingerprintSignInIsTurnedOnWithThePasswordAndOff() throws Exception {
        assertTrue(App.signIn(main, "jdoe"));
        openUserSettings();
        screen().requireView().findViewById(R.id.row_touch_id).performClick();
        assertTrue(App.await(() -> screen() instanceof FingerprintFragment));
        SwitchCompat toggle = screen().requireView().findViewById(R.id.sw_fingerprint);
        View done = screen().requireView().findViewById(R.id.button_done);
        assertFalse(toggle.isChecked());
        assertFalse(done.isEnabled());

        // Checking the switch enables Done.
        toggle.setChecked(true);
        assertTrue(done.isEnabled());
        done.performClick();
        // A wrong password shows the sign-in error, turns the switch back off and leaves the
        // status DISABLED.
        confirmPassword("wrong");
        assertTrue(App.await(() -> "The user ID or password is not correct.".equals(dialogText())));
        assertFalse(toggle.isChecked());
        assertEquals("DISABLED", UserManager.getInstance().getFingerPrintStatus());

        toggle.setChecked(true);
        done.performClick();
        confirmPassword("Passw0rd!");
        // After the right password, App.await retries FingerprintReader.touch until it reports
        // true. Settings then return with the status ENABLED and an encrypted password stored.
        assertTrue(App.await(FingerprintReader::touch));
        assertTrue(App.await(() -> screen() instanceof UserSettingsFragment));
        assertEquals("ENABLED", UserManager.getInstance().getFingerPrintStatus());
        assertNotNull(UserManager.getInstance().getEncryptedPassword());

        screen().requireView().findViewById(R.id.row_touch_id).performClick();
        assertTrue(App.await(() -> screen() instanceof FingerprintFragment));
        SwitchCompat on = screen().requireView().findViewById(R.id.sw_fingerprint);
        assertTrue(on.isChecked());
        // Turning the feature off needs no password. It sets the status back to DISABLED and
        // clears the stored encrypted password.
        on.setChecked(false);
        screen().requireView().findViewById(R.id.button_done).performClick();
        assertTrue(App.await(() -> screen() instanceof UserSettingsFragment));
        assertEquals("DISABLED", UserManager.getInstance().getFingerPrintStatus());
        assertNull(UserManager.getInstance().getEncryptedPassword());
    }

    @Test
    public void noSpinnerIsLeftWhenAnotherScreensRequestRunsOnReturn() throws Exception {
        assertTrue(App.signIn(main, "jdoe"));
        // Waits for the dashboard to finish loading with no dialog showing, so any spinner later
        // comes from the usage screen's request.
        assertTrue(App.await(() -> ("Due by " + date(12)).equals(text(R.id.due_by_date)) && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
        // The stand-in answers nothing while its lock is held: the usage screen's request still
        // runs when the dashboard comes back.
        synchronized (Backend.class) {
            screen().requireView().findViewById(R.id.rowMyUsage).performClick();
            assertTrue(App.await(() -> screen() instanceof SelectMeteredAgreementFragmentUsage));
            App.nav(main).popBackStack();
            assertTrue(App.await(() -> screen() instanceof DashboardFragment));
        }
        // Waits until the service points request, tracked by its tag, is no longer running.
        assertTrue(App.await(() -> !PacificorpStitchManager.getInstance().isServiceRequestRunning(main.getString(R.string.get_service_points_tag))));
        // Idles the looper so any posted dismissal runs before the last check that no dialog is
        // showing.
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}

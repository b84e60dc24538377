/*
 * End-to-end tests of bill viewing, equal pay, paperless billing, the extended due date and the
 * time payment plan. Each test launches the app and signs in with a chosen account index. Test
 * users jdoe and msmith give accounts that are eligible, already enrolled, or ineligible. The
 * dashboard and drawer helpers wait until the dashboard's requests are over before tapping.
 * screen, view and text read the current fragment. account and energyAccount find a backend record
 * by its account number, so a test can seed data before a screen loads or read what an enrolment
 * wrote. Two tests hold the Backend class monitor so that a request is still in progress when the
 * screen acts.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.BillHistoryCallback;
import com.mivimex.mobile.android.pacificorp.view.PacBar;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import backend.Backend;
import testsupport.App;
import testsupport.AppTest;
import testsupport.LocalHttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The bills, equal pay, paperless and more-time-to-pay jobs, from the app's start against the
 * stand-in backend. jdoe's first account (Home) may enrol in everything, his second (Cabin) is
 * enrolled in equal pay, paperless and a payment plan; msmith's account (Shop) may enrol in
 * nothing and has extended its due date.
 */
@RunWith(RobolectricTestRunner.class)
public class BillsJobsTest extends AppTest {

    /**
     * Set by signIn for each test; every helper that finds the current screen reads it.
     */
    private NewMainActivity activity;

    @Before
    public void setUp() throws Exception {
        App.backend();
        // The process keeps an earlier test's user signed in in UserManager.
        UserManager.getInstance().logOut();
        // FileProvider keeps each authority's roots for the process; each test has its own files dir.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    // ---- jobs

    @Test
    public void viewBillsOpensTheTappedStatement() throws Exception {
        signIn("jdoe", 0);
        dashboard(R.id.rowViewBills);
        ListView list = billList();
        // Rows show dates as MM/dd/yy. Here row 0 is 8 days old and row 2 is 69 days old.
        assertEquals("Bill Date: " + shortDate(LocalDate.now().minusDays(8)), rowText(list, 0));
        assertEquals("Bill Date: " + shortDate(LocalDate.now().minusDays(69)), rowText(list, 2));

        // A null view is allowed, because the click listener only needs the position; row 1 is
        // opened.
        list.performItemClick(null, 1, 1);
        assertTrue(App.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("com.mivimex.mobile.android.pacificpower.fileprovider", viewer.getData().getAuthority());
        // The PDF is shared through a FileProvider content URI, so the viewer needs the
        // read-permission flag.
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Read as ISO-8859-1 so each byte maps to one character and the binary PDF can be searched
        // as text.
        String pdf = new String(Files.readAllBytes(new File(activity.getFilesDir(), "bills.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"));
        // The saved file is row 1's statement.
        assertTrue(pdf.contains("Statement B-1001-02"));

        // Left while a download runs: when it ends, nothing opens for the screen that is gone.
        synchronized (Backend.class) {
            // The tap and the back press happen while the Backend class monitor is held, so the
            // download is still running when the screen is left.
            list.performItemClick(null, 0, 0);
            activity.onBackPressed();
            screen(DashboardFragment.class);
        }
        // The condition is never true, so this simply waits 2000 ms for the held download to
        // finish.
        LocalHttp.await(() -> false, 2000);
        // Nothing started after the screen was left.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void equalPayEnrolsAnEligibleAccount() throws Exception {
        signIn("jdoe", 0);
        drawer(R.id.equalPayFragment);
        ViewAnimator views = view(R.id.equal_pay_view_animator);
        // Child 0 of the animator is the not-enrolled view, shown once the monthly amount has
        // loaded.
        assertTrue(App.await(() -> text(R.id.equal_pay_not_enrolled_monthly_amount).endsWith("$118.00")));
        assertEquals(0, views.getDisplayedChild());
        View enroll = view(R.id.equal_pay_enroll_btn);
        view(R.id.checkbox_equal_pay_settle_up).performClick();
        // Choosing a review type alone is not enough; Enroll needs the terms checkbox too.
        assertFalse(enroll.isEnabled());
        view(R.id.checkbox_equal_pay_agree_terms).performClick();
        assertTrue(enroll.isEnabled());

        enroll.performClick();
        assertTrue(App.await(() -> view(R.id.enrollment_success_prompt).getVisibility() == View.VISIBLE));
        // Child 1 is the enrolled view, now filled from the enrolment reply.
        assertEquals(1, views.getDisplayedChild());
        assertEquals("Annual Review Month: June", text(R.id.equal_pay_common_layout_review_month));
        assertEquals("Review Type: Settle Up", text(R.id.equal_pay_common_layout_review_type));
        JsonObject account = energyAccount(0);
        assertTrue(account.get("budgetBilling").getAsBoolean());
        // Settle Up is stored as review type "S".
        assertEquals("S", account.getAsJsonObject("budgetBillingInfo").get("reviewType").getAsString());
    }

    @Test
    public void paperlessBillingEnrolsAnEligibleAccount() throws Exception {
        signIn("jdoe", 0);
        drawer(R.id.paperlessBillingFragment);
        ViewAnimator views = view(R.id.pb_view_animator);
        // Child 1 of the paperless animator is the enrolment form. The tests also reach child 0
        // for confirmation, child 2 for already enrolled and child 3 for not eligible.
        assertEquals(1, views.getDisplayedChild());
        View submit = view(R.id.pb_btn_enroll_submit);
        // Submit stays disabled until the terms are agreed.
        assertFalse(submit.isEnabled());
        view(R.id.checkbox_agree_to_terms).performClick();

        submit.performClick();
        assertTrue(App.await(() -> views.getDisplayedChild() == 0));
        assertEquals("Paperless Billing Confirmation", ((PacBar) view(R.id.pac_bar)).getTitleText());
        assertTrue(energyAccount(0).get("paperlessBilling").getAsBoolean());
    }

    /** Shop may enrol in nothing: each screen says so, and its extended due date is told. */
    @Test
    public void ineligibleAccountIsToldWhy() throws Exception {
        signIn("msmith", 0);
        drawer(R.id.equalPayFragment);
        // Child 2 of the equal pay animator is the not-eligible view.
        assertEquals(2, ((ViewAnimator) view(R.id.equal_pay_view_animator)).getDisplayedChild());
        view(R.id.equal_pay_not_eligible_done_btn).performClick();
        drawer(R.id.paperlessBillingFragment);
        assertEquals(3, ((ViewAnimator) view(R.id.pb_view_animator)).getDisplayedChild());
        view(R.id.pb_btn_not_eligible_done).performClick();

        dashboard(R.id.more_time_to_pay_label);
        refreshed();
        view(R.id.rowEdd).performClick();
        // The dialog states the backend's extension: made 3 days ago, with a new due date 15 days
        // ahead, both in long date format.
        assertTrue(App.await(() -> App.dialogShowing("On " + longDate(LocalDate.now().minusDays(3))
                + " you extended the due date of $310.00 to " + longDate(LocalDate.now().plusDays(15)) + ".")));
        dismissDialog();
        view(R.id.rowTpp).performClick();
        assertTrue(App.await(() -> App.dialogShowing(activity.getString(R.string.payments__tpp_error_ineligible))));
    }

    /** Extending the due date confirms it; done returns to more time to pay, refreshed. */
    @Test
    public void extendDueDateConfirmsAndReturnsToMoreTimeToPay() throws Exception {
        signIn("jdoe", 0);
        dashboard(R.id.more_time_to_pay_label);
        refreshed();
        view(R.id.rowEdd).performClick();
        screen(ExtendDueDateFragment.class);
        // "MMMM dd" pads the day to two digits, while longDate's "MMMM d" in the dialog checks
        // does not.
        String newDate = LocalDate.now().plusDays(26).toString("MMMM dd, yyyy");
        assertEquals("$142.37", text(R.id.amount_due));
        assertEquals(newDate, text(R.id.new_due_date));

        view(R.id.btnContinue).performClick();
        screen(CommonConfirmationFragment.class);
        assertEquals(activity.getString(R.string.confirmation_title), text(R.id.tvTitle));
        assertEquals("Your due date for $142.37 has been extended to " + newDate + ".", text(R.id.tvBodyText));
        assertEquals(activity.getString(R.string.payments__dde_title), ((PacBar) view(R.id.pac_bar)).getTitleText());
        // The enrolment is written to the account's ddeInfo in the backend.
        assertTrue(energyAccount(0).getAsJsonObject("ddeInfo").get("ddeEnrolled").getAsBoolean());

        view(R.id.btnOk).performClick();
        refreshed();
        view(R.id.rowEdd).performClick();
        // After the extension, the same row reports it as made today.
        assertTrue(App.await(() -> App.dialogShowing("On " + longDate(LocalDate.now()) + " you extended the due date of $142.37 to "
                + longDate(LocalDate.now().plusDays(26)) + ".")));
    }

    @Test
    public void timePaymentPlanEnrolsAndConfirms() throws Exception {
        signIn("jdoe", 0);
        dashboard(R.id.more_time_to_pay_label);
        refreshed();
        assertTrue(text(R.id.etpp_body).contains("time payment plan"));
        view(R.id.rowTpp).performClick();
        screen(TimePaymentPlanFragment.class);
        assertEquals("$142.37", text(R.id.tvAccountBalance));
        // $35.59 is a quarter of $142.37, 35.5925, rounded to cents.
        assertEquals("$35.59", text(R.id.tvMonthlyInstallment));

        // Another request's reply that lands while the enrolment runs is not taken for its answer.
        synchronized (Backend.class) {
            // Enrolment is tapped while the Backend monitor is held, so its own reply cannot
            // arrive yet.
            view(R.id.btnContinue).performClick();
            // A bill history reply for a different request is delivered by hand while the
            // enrolment is pending.
            new BillHistoryCallback("other").success(new ArrayList<>(), null);
            LocalHttp.await(() -> false, 500);
            // After waiting 500 ms, the screen has not moved on, so that reply was not taken for
            // the enrolment's answer.
            assertTrue(App.currentFragment(activity) instanceof TimePaymentPlanFragment);
        }
        // The confirmation comes only after the monitor is released and the real reply arrives.
        screen(CommonConfirmationFragment.class);
        assertEquals(activity.getString(R.string.payments__tpp_confirmation), text(R.id.tvBodyText));
        assertTrue(energyAccount(0).getAsJsonObject("tppInfo").get("tppEnrolled").getAsBoolean());

        view(R.id.btnOk).performClick();
        refreshed();
        view(R.id.rowTpp).performClick();
        // After enrolling, the row reports that the account is already enrolled.
        assertTrue(App.await(() -> App.dialogShowing(activity.getString(R.string.payments__tpp_already_enrolled_text))));
    }

    // ---- rules and error paths

    /** Statements are shown newest first by date (across a year's end), at most six. */
    @Test
    public void billsAreSortedByDateNewestFirstAndCropped() throws Exception {
        JsonArray bills = new JsonArray();
        // Eight dates in no order that cross a year's end. Sorting newest first and keeping six
        // drops the two oldest.
        String[] dates = {"2023-11-18", "2024-01-17", "2023-06-15", "2023-12-19", "2023-08-16", "2024-02-16", "2023-09-15", "2023-10-17"};
        for (String date : dates) {
            JsonObject bill = new JsonObject();
            bill.addProperty("uniqueID", "B-" + date);
            bill.addProperty("date", date);
            bill.addProperty("amount", 100);
            bills.add(bill);
        }
        // Replaces the account's bills before sign-in, so the list loads the seeded set.
        account(0).add("bills", bills);
        signIn("jdoe", 0);
        dashboard(R.id.rowViewBills);
        ListView list = billList();
        String[] shown = {"02/16/24", "01/17/24", "12/19/23", "11/18/23", "10/17/23", "09/15/23"};
        assertEquals(shown.length, list.getAdapter().getCount());
        for (int i = 0; i < shown.length; i++) {
            assertEquals("Bill Date: " + shown[i], rowText(list, i));
        }
        // A tap downloads the statement of the row as shown.
        list.performItemClick(null, 2, 2);
        assertTrue(App.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        String pdf = new String(Files.readAllBytes(new File(activity.getFilesDir(), "bills.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.contains("Statement B-2023-12-19"));
    }

    /**
     * No PDF viewer: the store offer. A statement the server refuses and a server out of reach
     * both show the download error, and no viewer opens.
     */
    @Test
    public void billDownloadFailuresAreShown() throws Exception {
        signIn("jdoe", 0);
        dashboard(R.id.rowViewBills);
        ListView list = billList();
        // With checkActivities on, starting an activity that nothing resolves fails. The PDF
        // intent therefore finds no viewer, and only the store intent registered next resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri store = Uri.parse("https://play.google.com/store/apps/details?id=com.adobe.reader");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), new android.content.pm.ResolveInfo());
        list.performItemClick(null, 0, 0);
        assertTrue(App.await(() -> App.dialogShowing("Your device doesn't have a PDF viewer. Please install one and try again.")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(App.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getData());

        String failed = "Download was not successful, Please try agian.";
        // The list is not reloaded after the first bill is removed from the backend, so the tap
        // requests a statement the server refuses.
        account(0).getAsJsonArray("bills").remove(0);
        list.performItemClick(null, 0, 0);
        assertTrue(App.await(() -> App.dialogShowing(failed)));
        dismissDialog();

        // The backend is stopped to make the server unreachable. finally restarts it even if the
        // assertion fails, so later tests have a running backend.
        Backend.stop();
        try {
            list.performItemClick(null, 1, 1);
            assertTrue(App.await(() -> App.dialogShowing(failed)));
        } finally {
            Backend.start();
        }
        // None of the three failures started a viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Enrolled and not-eligible branches of an enrolled account (Cabin). */
    @Test
    public void enrolledAccountShowsItsEnrolments() throws Exception {
        // Index 1 selects the account that is already enrolled.
        signIn("jdoe", 1);
        drawer(R.id.equalPayFragment);
        assertEquals(1, ((ViewAnimator) view(R.id.equal_pay_view_animator)).getDisplayedChild());
        assertEquals(View.VISIBLE, view(R.id.already_enrolled_prompt).getVisibility());
        assertEquals("Monthly Payment: $64.00", text(R.id.equal_pay_common_layout_monthly_payment));
        assertEquals("Annual Review Month: March", text(R.id.equal_pay_common_layout_review_month));
        assertEquals("Review Type: Rollover", text(R.id.equal_pay_common_layout_review_type));
        view(R.id.equal_pay_enrollment_success_btn).performClick();
        drawer(R.id.paperlessBillingFragment);
        // Child 2 of the paperless animator is the already-enrolled view.
        assertEquals(2, ((ViewAnimator) view(R.id.pb_view_animator)).getDisplayedChild());
        view(R.id.pb_btn_already_enrolled_done).performClick();

        dashboard(R.id.more_time_to_pay_label);
        refreshed();
        view(R.id.rowEdd).performClick();
        assertTrue(App.await(() -> App.dialogShowing(activity.getString(R.string.payments__dde_error_ineligible))));
        dismissDialog();
        view(R.id.rowTpp).performClick();
        assertTrue(App.await(() -> App.dialogShowing(activity.getString(R.string.payments__tpp_already_enrolled_text))));
    }

    /** The review month shown after enrolling is the info reply's (1-based: 12 is December). */
    @Test
    public void equalPayReviewMonthComesFromTheInfoReply() throws Exception {
        signIn("jdoe", 0);
        // The record is changed after sign-in and before the screen opens, so the month is read
        // when enrolment asks for the info.
        energyAccount(0).getAsJsonObject("budgetBillingInfo").addProperty("reviewMonth", 12);
        drawer(R.id.equalPayFragment);
        assertTrue(App.await(() -> text(R.id.equal_pay_not_enrolled_monthly_amount).endsWith("$118.00")));
        // Rollover is chosen here, where the eligibility test chose Settle Up.
        view(R.id.checkbox_equal_pay_rollover).performClick();
        view(R.id.checkbox_equal_pay_agree_terms).performClick();
        view(R.id.equal_pay_enroll_btn).performClick();
        assertTrue(App.await(() -> view(R.id.enrollment_success_prompt).getVisibility() == View.VISIBLE));
        assertEquals("Annual Review Month: December", text(R.id.equal_pay_common_layout_review_month));
        assertEquals("Review Type: Rollover", text(R.id.equal_pay_common_layout_review_type));
    }

    // ---- driving the app

    /**
     * Signs the user in with the account of this index selected, as the app keeps the last
     * choice. jdoe has turned MFA off here, so no MFA prompt comes first.
     */
    private void signIn(String userId, int accountIndex) throws Exception {
        // MFA is turned off for jdoe whichever user signs in; msmith's record is not changed.
        for (JsonElement user : Backend.state().getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("id").getAsString().equals("jdoe")) {
                user.getAsJsonObject().addProperty("mfaStatus", "DISABLED");
            }
        }
        activity = App.launch().get();
        // The index is set before sign-in so the sign-in picks it up as the last chosen account.
        UserManager.getInstance().setSelectedEnergyAccountIndex(accountIndex);
        assertTrue(App.signIn(activity, userId));
    }

    /** Taps a view of the dashboard once it has loaded. */
    private void dashboard(int id) throws Exception {
        loaded(DashboardFragment.class);
        view(id).performClick();
    }

    /**
     * Chooses a drawer item once the dashboard has loaded (a late account details reply would
     * replace the selected account a later screen filled in) and waits for its screen.
     */
    private void drawer(int itemId) throws Exception {
        loaded(DashboardFragment.class);
        activity.<com.google.android.material.navigation.NavigationView>findViewById(R.id.navigationView)
                .getMenu().performIdentifierAction(itemId, 0);
        // Waits until navigation has reached the item's destination and its fragment has a view.
        assertTrue(App.await(() -> App.nav(activity).getCurrentDestination().getId() == itemId
                && App.currentFragment(activity) != null && App.currentFragment(activity).getView() != null));
    }

    /** Waits for more time to pay to show, with the account details and balance it fetches when they are dirty. */
    private void refreshed() throws Exception {
        loaded(MoreTimeToPayFragment.class);
    }

    /** Waits for a screen of this type until its requests are over, as its progress dialog makes a person wait. */
    private void loaded(Class<? extends MvvmPacFragment<?>> type) throws Exception {
        MvvmPacFragment<?> screen = screen(type);
        // inProgress is the flag the screen keeps on while its requests run.
        assertTrue(App.await(() -> !screen.getVm().getInProgress().get()));
    }

    private <T extends Fragment> T screen(Class<T> type) throws Exception {
        return App.screen(activity, type);
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V view(int id) {
        // assertNotNull fails at once when the id is not in the current screen, instead of failing
        // later with a NullPointerException.
        V view = (V) App.currentFragment(activity).requireView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private ListView billList() throws Exception {
        // Waits for the bill screen before looking up its list; the adapter is set only once the
        // bills have loaded.
        screen(ViewBillFragment.class);
        ListView list = view(R.id.billing_statements_list_view);
        assertTrue(App.await(() -> list.getAdapter() != null));
        return list;
    }

    private static String rowText(ListView list, int position) {
        // A null convertView makes the adapter build a new row, so rows can be read without laying
        // out the list.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.account_number)).getText().toString();
    }

    private static void dismissDialog() {
        ShadowDialog.getLatestDialog().dismiss();
    }

    private static String shortDate(LocalDate date) {
        return date.toString("MM/dd/yy");
    }

    private static String longDate(LocalDate date) {
        return date.toString("MMMM d, yyyy");
    }

    /** The stand-in's record of the signed-in user's account with this index. */
    private JsonObject account(int index) {
        // Index 0 and 1 select these two account numbers. An AssertionError naming the number is
        // thrown when the state has no such account.
        String[] numbers = {"12345678-001 5", "23456789-002 3"};
        for (JsonElement account : Backend.state().getAsJsonArray("accounts")) {
            JsonObject energy = account.getAsJsonObject().getAsJsonObject("energyAccount");
            if (energy.getAsJsonObject("accountSummary").get("customerAccount").getAsString().equals(numbers[index])) {
                return account.getAsJsonObject();
            }
        }
        throw new AssertionError(numbers[index]);
    }

    private JsonObject energyAccount(int index) {
        return account(index).getAsJsonObject("energyAccount");
    }
}

/*
 * Drives the app's payment screens end to end under Robolectric. Each test starts from a freshly
 * launched main activity, signs in, and reaches the payments hub from the dashboard. It taps,
 * types and picks through real fragments using the small helpers at the bottom of the class. It
 * then checks both the screen text and the JSON that Backend.state() holds after the app's
 * requests. The helpers all run on the main looper: taps wait out a double-tap guard and then
 * drain posted work, while current() and await() poll until the expected fragment or condition
 * appears.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.getbouncer.cardscan.base.ScanActivityImpl;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;
import com.mivimex.mobile.android.pacificorp.manager.PaymentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.concurrent.Callable;

import backend.Backend;
import testsupport.App;
import testsupport.AppTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The payments jobs, from the app's start (sign-in, dashboard) against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsJobsTest extends AppTest {

    /**
     * Kept so tests can drive lifecycle steps (pause, stop, resume, recreate) on the same activity
     * that the helpers inspect.
     */
    private ActivityController<NewMainActivity> controller;
    /**
     * current() reads the shown fragment through this field, so it must be reassigned after
     * controller.recreate() or it points at the old instance.
     */
    private NewMainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before launch, so the app's first requests already see the backend set up for this
        // test.
        App.backend();
        // Each test starts as a fresh process would: no payment state, no scanned card.
        PaymentManager.getInstance().cancelCurrentPaymentSession();
        // PaymentManager is a singleton that outlives a single test, so without these resets a
        // session or saved methods from an earlier test would carry into the next.
        PaymentManager.getInstance().clearPaymentMethods();
        // The scanner reads this static field; with it cleared, only a test that sets it first
        // gets a scanned number back.
        ScanActivityImpl.scannedCardNumber = null;
        controller = App.launch();
        activity = controller.get();
    }

    /**
     * jdoe (Home account) has a saved bank account and a pending payment; msmith (Shop) has
     * neither. With jdoe's MFA off, both sign in straight to the dashboard.
     */
    private void signIn(String userId) throws Exception {
        // Only the first entry of the users array has MFA turned off; the assertion then requires
        // App.signIn to report success.
        Backend.state().getAsJsonArray("users").get(0).getAsJsonObject().addProperty("mfaStatus", "DISABLED");
        assertTrue(App.signIn(activity, userId));
    }

    @Test
    public void hubTabsOpenTheirScreens() throws Exception {
        signIn("jdoe");
        // Parallel to screens below: the tab at index i must open the fragment at index i, so both
        // arrays need the same length and order.
        int[] tabs = {R.id.tab_make_a_payment, R.id.tab_pending_payments, R.id.tab_payment_methods,
                R.id.tab_more_time_to_pay, R.id.tab_equal_pay};
        Class<?>[] screens = {MakeAPaymentFragment.class, PendingPaymentsFragment.class, PaymentMethodsFragment.class,
                MoreTimeToPayFragment.class, EqualPayFragment.class};
        hub();
        for (int i = 0; i < tabs.length; i++) {
            tap(current(PaymentsFragment.class), tabs[i]);
            // asSubclass turns the Class<?> into a Fragment subtype so it fits current()'s type
            // bound, and it fails at once if an entry is not a fragment.
            current(screens[i].asSubclass(Fragment.class));
            // Back must return to the hub each time, because the next pass taps the hub that
            // current(PaymentsFragment.class) finds.
            activity.onBackPressed();
        }
        current(PaymentsFragment.class);
    }

    @Test
    public void bankPaymentWithANewAccount() throws Exception {
        signIn("msmith");
        MakeAPaymentFragment pay = fromHub(R.id.tab_make_a_payment, MakeAPaymentFragment.class);
        tap(pay, R.id.radio_button_bank);
        await(() -> pay.requireView().findViewById(R.id.layout_bank_account_payment_method).isShown());
        // Account entry 2 in the backend carries the 310.00 balance shown here, which the payment
        // below reduces.
        assertEquals("$310.00", text(pay, R.id.label_total_amount_due));
        assertEquals("No saved bank account", text(pay, R.id.combobox_payment_method));

        // Leaving the add form unused keeps the screen as it was.
        tap(pay, R.id.layout_add_payment_button);
        current(AddPaymentMethodFragment.class);
        // The add form was left without submitting, so the payment screen found next must still
        // show no saved account.
        activity.onBackPressed();
        tap(current(MakeAPaymentFragment.class), R.id.layout_add_payment_button);
        AddPaymentMethodFragment add = current(AddPaymentMethodFragment.class);
        type(add, R.id.field_account_holder_name, "Mark Smith");
        type(add, R.id.field_routing_number, "323070380");
        type(add, R.id.field_bank_account_number, "5550001234");
        type(add, R.id.field_confirm_bank_account_number, "5550001234");
        tap(add, R.id.combobox_personal_or_business);
        // Index 1 in the personal-or-business chooser and index 0 in the checking-or-savings
        // chooser give the Business Checking type asserted on the confirmation.
        choose(1);
        tap(add, R.id.combobox_checking_or_savings);
        choose(0);
        // The tap toggles the save box; the later check that the second user has one stored
        // payment method shows the account was saved.
        tap(add, R.id.checkbox_save_payment_method);
        tap(add, R.id.button_submit);

        MakeAPaymentFragment back = current(MakeAPaymentFragment.class);
        assertEquals("Umpqua Bank ******1234", text(back, R.id.combobox_payment_method));
        type(back, R.id.field_payment_amount, "40.00");
        tap(back, R.id.checkbox_payment_terms);
        tap(back, R.id.button_pay);
        answer(DialogInterface.BUTTON_POSITIVE);

        PaymentConfirmationFragment done = current(PaymentConfirmationFragment.class);
        // The payment is read from the first entry of accounts[2].payments, and its id must match
        // the confirmation number on screen.
        JsonObject account = Backend.state().getAsJsonArray("accounts").get(2).getAsJsonObject();
        JsonObject paid = account.getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals(paid.get("id").getAsString(), text(done, R.id.label_confirmation_number));
        assertEquals("Umpqua Bank ******1234", paid.get("paymentMethodLabel").getAsString());
        assertEquals(LocalDate.now().toString(), paid.get("date").getAsString());
        assertEquals("Business Checking", text(done, R.id.label_bank_account_type));
        // Worked: the 310.00 balance less the 40.00 payment leaves 270.00; toPlainString keeps
        // both decimals without exponent form.
        assertEquals("270.00", account.getAsJsonObject("balance").get("balance").getAsBigDecimal().toPlainString());
        assertEquals(1, Backend.state().getAsJsonArray("users").get(1).getAsJsonObject().getAsJsonArray("paymentMethods").size());

        // New payment starts over on the payment screen; the payment waits among the pending ones.
        tap(done, R.id.button_new_payment);
        MakeAPaymentFragment again = current(MakeAPaymentFragment.class);
        // A new payment starts with the amount-due block hidden, because no payment type has been
        // chosen yet.
        assertTrue(!again.requireView().findViewById(R.id.layout_amount_due).isShown());
        activity.onBackPressed();
        tap(current(PaymentsFragment.class), R.id.tab_pending_payments);
        ListView pending = current(PendingPaymentsFragment.class).requireView().findViewById(R.id.listview_pending_payments);
        // The adapter is set only after the pending list request returns, so the rows are read
        // only after waiting for it.
        await(() -> pending.getAdapter() != null);
        assertEquals("Umpqua Bank ******1234", ((TextView) pending.getAdapter().getView(0, null, pending)
                .findViewById(R.id.label_subtitle)).getText().toString());
    }

    @Test
    public void cardPaymentWithAScannedCard() throws Exception {
        signIn("jdoe");
        MakeAPaymentFragment pay = fromHub(R.id.tab_make_a_payment, MakeAPaymentFragment.class);
        tap(pay, R.id.radio_button_card);
        await(() -> pay.requireView().findViewById(R.id.layout_add_payment_button).isShown());
        assertEquals("$1.95", text(pay, R.id.label_trans_fee));

        tap(pay, R.id.layout_add_payment_button);
        AddCardPaymentMethodFragment card = current(AddCardPaymentMethodFragment.class);
        ScanActivityImpl.scannedCardNumber = "4111111111111111";
        tap(card, R.id.scan_card);
        // Robolectric does not run the started scanner, so the scanner is built from the recorded
        // intent and its result is fed back by hand. Idling then lets the card form apply that
        // result.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        ScanActivityImpl scanner = Robolectric.buildActivity(ScanActivityImpl.class, scan.intent).setup().get();
        shadowOf(activity).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals("4111111111111111", text(card, R.id.field_card_number));
        type(card, R.id.field_name_on_card, "Jane Doe");
        type(card, R.id.fieldMonth, "12");
        // Two years ahead keeps the expiry valid. The modulo and %02d give two digits; for
        // example, a year ending in 99 plus 2 is 101, which gives "01".
        type(card, R.id.fieldYear, String.format("%02d", (LocalDate.now().getYear() + 2) % 100));
        type(card, R.id.field_cvv, "123");
        type(card, R.id.field_billing_zip, "97232");
        tap(card, R.id.button_continue);

        MakeAPaymentFragment back = current(MakeAPaymentFragment.class);
        assertEquals("Visa ending in ***1111", text(back, R.id.label_selected_payment_method));
        type(back, R.id.field_payment_amount, "20.00");
        // For cards, Pay leads to a review screen rather than straight to payment.
        tap(back, R.id.button_pay);

        ReviewCardPaymentFragment review = current(ReviewCardPaymentFragment.class);
        // Worked: the 20.00 amount plus the 1.95 fee shown earlier gives 21.95.
        assertEquals("$21.95", text(review, R.id.label_total_payment_amount));
        tap(review, R.id.checkbox_payment_terms);
        tap(review, R.id.button_pay);

        CardPaymentConfirmationFragment done = current(CardPaymentConfirmationFragment.class);
        // Card payments are recorded in their own cardPayments array, separate from the account's
        // payments list.
        JsonObject record = Backend.state().getAsJsonArray("cardPayments").get(0).getAsJsonObject();
        assertEquals(record.get("paymentId").getAsString(), text(done, R.id.label_confirmation_number));
        assertEquals("20.00", record.get("amount").getAsString());
        assertEquals("1111", record.get("cardEnding").getAsString());
        assertTrue(text(done, R.id.label_email_footer).contains("jdoe@example.com"));
        // Worked: 122.37 is the 142.37 due for this account (shown in paymentSessionState) less
        // the 20.00 amount, so the 1.95 fee does not reduce the balance.
        assertEquals("122.37", Backend.state().getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonObject("balance").get("balance").getAsBigDecimal().toPlainString());

        tap(done, com.mivimex.mobile.android.pacificpower.R.id.button_done);
        current(DashboardFragment.class);
    }

    @Test
    public void pendingPaymentIsListedAndCancelled() throws Exception {
        signIn("jdoe");
        PendingPaymentsFragment pending = fromHub(R.id.tab_pending_payments, PendingPaymentsFragment.class);
        ListView list = pending.requireView().findViewById(R.id.listview_pending_payments);
        await(() -> list.getAdapter() != null);
        // getView builds the row outside the list, so the cancel button tapped below is on this
        // built row, with the listener the adapter gave it.
        View row = list.getAdapter().getView(0, null, list);
        // The pending payment's date is five days from today, written with full weekday and month
        // names in the US locale and followed by " - $25.00".
        String day = LocalDate.now().plusDays(5).format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US));
        assertEquals(day + " - $25.00", ((TextView) row.findViewById(R.id.label_title)).getText().toString());
        assertEquals("U.S. Bank ******6789", ((TextView) row.findViewById(R.id.label_subtitle)).getText().toString());

        tap(row.findViewById(R.id.button_cancel));
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> pending.requireView().findViewById(R.id.label_no_payments).isShown());
        assertEquals(0, list.getAdapter().getCount());
        JsonObject account = Backend.state().getAsJsonArray("accounts").get(0).getAsJsonObject();
        assertEquals(0, account.getAsJsonArray("payments").size());
        // Worked: the 142.37 due plus the cancelled 25.00 gives 167.37, so the cancelled amount
        // returns to the balance.
        assertEquals("167.37", account.getAsJsonObject("balance").get("balance").getAsBigDecimal().toPlainString());
    }

    @Test
    public void paymentMethodsAreUpdatedAddedAndRemoved() throws Exception {
        signIn("jdoe");
        PaymentMethodsFragment methods = fromHub(R.id.tab_payment_methods, PaymentMethodsFragment.class);
        ListView list = methods.requireView().findViewById(R.id.listview);
        // The list holds the saved checking account plus a second row, and clicking that second
        // row below opens the add form.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Checking", rowTitle(list, 0));

        click(list, 0);
        UpdatePaymentMethodFragment update = current(UpdatePaymentMethodFragment.class);
        assertEquals("Jane Doe", text(update, R.id.field_account_holder_name));
        type(update, R.id.field_account_nickname, "Bills");
        tap(update, R.id.button_submit);
        // The update asks for confirmation first; after the positive answer, the nickname shows
        // both in the wallet JSON and as row 0's title.
        answer(DialogInterface.BUTTON_POSITIVE);
        current(PaymentMethodsFragment.class);
        assertEquals("Bills", wallet().get(0).getAsJsonObject().get("nickname").getAsString());
        assertEquals("Bills", rowTitle(list, 0));

        click(list, 1);
        AddPaymentMethodFragment add = current(AddPaymentMethodFragment.class);
        // Opened from this list, the save box starts checked, so this test does not tap it.
        assertTrue(((CheckBox) add.requireView().findViewById(R.id.checkbox_save_payment_method)).isChecked());
        type(add, R.id.field_account_holder_name, "Jane Doe");
        type(add, R.id.field_account_nickname, "Savings");
        type(add, R.id.field_routing_number, "121000248");
        type(add, R.id.field_bank_account_number, "7770004321");
        type(add, R.id.field_confirm_bank_account_number, "7770004321");
        tap(add, R.id.combobox_personal_or_business);
        choose(0);
        tap(add, R.id.combobox_checking_or_savings);
        // Index 0 in the personal-or-business chooser and index 1 in checking-or-savings store the
        // type "S" that is checked below.
        choose(1);
        tap(add, R.id.button_submit);
        answer(DialogInterface.BUTTON_POSITIVE);
        current(PaymentMethodsFragment.class);
        // The new account goes in at row 1, after the existing one and ahead of the add row, which
        // makes 3 rows.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Savings", rowTitle(list, 1));
        assertEquals("S", wallet().get(1).getAsJsonObject().get("type").getAsString());

        // The long press goes through the listener directly with a null view, so only the position
        // tells the listener which row is meant.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Waits for the delete to finish; afterwards the Savings account moves up to row 0 and the
        // wallet holds one method.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("Savings", rowTitle(list, 0));
        assertEquals(1, wallet().size());
    }

    // ---- rules the jobs rest on

    @Test
    public void bankAmountLimits() throws Exception {
        signIn("jdoe");
        MakeAPaymentFragment pay = fromHub(R.id.tab_make_a_payment, MakeAPaymentFragment.class);
        tap(pay, R.id.radio_button_bank);
        await(() -> pay.requireView().findViewById(R.id.layout_bank_account_payment_method).isShown());
        tap(pay, R.id.combobox_payment_method);
        choose(0);
        // The saved account's type is stored as "C".
        assertEquals("P Checking", text(pay, R.id.label_bank_account_type));
        tap(pay, R.id.checkbox_payment_terms);

        // Each pair is an amount and the dialog it must raise: -5 counts as non-numeric, 0.004 is
        // under the 0.01 floor, and 5000.01 is just over the 5000.00 cap.
        String[][] refused = {
                {"-5", "Numeric payment amount required."},
                {"0.004", "Please enter an amount of at least $0.01."},
                {"5000.01", "Payment Amount must be less than or equal to $5,000.00."}};
        for (String[] entry : refused) {
            type(pay, R.id.field_payment_amount, entry[0]);
            tap(pay, R.id.button_pay);
            // The amount is used as the assertion message, so a failure names the amount that got
            // through.
            assertTrue(entry[0], App.dialogShowing(entry[1]));
        }
        // Below the stand-in's own minimum: the server's refusal is shown and nothing is paid.
        type(pay, R.id.field_payment_amount, "3");
        tap(pay, R.id.button_pay);
        // An amount of 3 passes the screen's own checks, so the confirmation appears and the
        // request is sent.
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> App.dialogShowing("The payment amount must be between $5 and $5000."));
        // The count stays at 1, the pending payment the account already had, which shows the
        // refused payment was not stored.
        assertEquals(1, Backend.state().getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("payments").size());
        current(MakeAPaymentFragment.class);
    }

    /** A balance that can't be used is not offered as the bank payment's amount. */
    @Test
    public void unusableBalanceIsNotTheBankAmount() throws Exception {
        // Set before sign-in, so the balance reply the payment screen loads already carries the
        // description.
        Backend.state().getAsJsonArray("accounts").get(2).getAsJsonObject().getAsJsonObject("balance")
                .addProperty("exceptionDescription", "Your balance can't be shown right now.");
        signIn("msmith");
        MakeAPaymentFragment pay = fromHub(R.id.tab_make_a_payment, MakeAPaymentFragment.class);
        tap(pay, R.id.radio_button_bank);
        await(() -> pay.requireView().findViewById(R.id.layout_bank_account_payment_method).isShown());
        assertEquals(activity.getString(R.string.invalid_balance_string), text(pay, R.id.label_total_amount_due));
        // With no usable balance, the amount field holds 0.00 instead of a due amount.
        assertEquals("0.00", text(pay, R.id.field_payment_amount));
    }

    @Test
    public void cardValidation() throws Exception {
        signIn("jdoe");
        MakeAPaymentFragment pay = fromHub(R.id.tab_make_a_payment, MakeAPaymentFragment.class);
        tap(pay, R.id.radio_button_card);
        await(() -> pay.requireView().findViewById(R.id.layout_add_payment_button).isShown());
        tap(pay, R.id.layout_add_payment_button);
        AddCardPaymentMethodFragment card = current(AddCardPaymentMethodFragment.class);
        int year = LocalDate.now().getYear();
        View cont = card.requireView().findViewById(R.id.button_continue);
        type(card, R.id.field_name_on_card, "Jane Doe");
        // Continue is enabled below while this failing number is still in place, so enabling does
        // not depend on the checksum.
        type(card, R.id.field_card_number, "4111111111111112");
        type(card, R.id.fieldMonth, "12");
        type(card, R.id.fieldYear, String.format("%02d", (year + 1) % 100));
        type(card, R.id.field_billing_zip, "97232");
        // A two-digit CVV keeps Continue disabled; three digits enable it.
        type(card, R.id.field_cvv, "12");
        assertTrue(!cont.isEnabled());
        type(card, R.id.field_cvv, "123");
        assertTrue(cont.isEnabled());

        // Expiry: a past year, a month past 12, and a past month of this year are cleared.
        leave(card, R.id.fieldYear, String.format("%02d", (year - 1) % 100));
        assertEquals("", text(card, R.id.fieldYear));
        leave(card, R.id.fieldMonth, "13");
        assertEquals("", text(card, R.id.fieldMonth));
        leave(card, R.id.fieldYear, String.format("%02d", year % 100));
        // With this year set, month 00 is cleared, while month 12 of this year stays because it
        // has not passed.
        leave(card, R.id.fieldMonth, "00");
        assertEquals("", text(card, R.id.fieldMonth));
        leave(card, R.id.fieldMonth, "12");
        assertEquals("12", text(card, R.id.fieldMonth));
        // The same, tapped while the field still has focus: refused, with no crash.
        type(card, R.id.fieldMonth, "13");
        tap(cont);
        assertTrue(App.dialogShowing("Please enter a valid expiration date."));
        // The dialog is closed before the next tap, so the following dialogShowing check sees a
        // fresh dialog.
        App.answerDialog(AlertDialog.BUTTON_POSITIVE);
        type(card, R.id.fieldMonth, "12");
        type(card, R.id.fieldYear, String.format("%02d", (year - 1) % 100));
        tap(cont);
        assertTrue(App.dialogShowing("Please enter a valid expiration date."));
        App.answerDialog(AlertDialog.BUTTON_POSITIVE);
        type(card, R.id.fieldYear, String.format("%02d", year % 100));

        // Luhn, then the card networks taken.
        tap(cont);
        assertTrue(App.dialogShowing("Please enter a valid card number."));
        // This number passes the checksum, so the refusal comes from the card network check.
        type(card, R.id.field_card_number, "3530111333300000");
        tap(cont);
        assertTrue(App.dialogShowing(card.getString(R.string.error_invalid_card_type)));
        type(card, R.id.field_card_number, "378282246310005");
        tap(cont);
        MakeAPaymentFragment back = current(MakeAPaymentFragment.class);
        assertEquals("American Express ending in ***0005", text(back, R.id.label_selected_payment_method));
        // The month and two-digit year become the last day of that month at midnight; month 12
        // gives day 31.
        assertEquals(year + "-12-31T00:00:00", PaymentManager.getInstance().getCurrentPaymentSession().getCardPaymentMethod().getExpDate());
    }

    @Test
    public void paymentSessionState() throws Exception {
        signIn("jdoe");
        MakeAPaymentFragment pay = fromHub(R.id.tab_make_a_payment, MakeAPaymentFragment.class);
        tap(pay, R.id.radio_button_bank);
        await(() -> pay.requireView().findViewById(R.id.layout_bank_account_payment_method).isShown());
        // The account sheet closes when the screen stops.
        tap(pay, R.id.combobox_payment_method);
        // ShadowDialog.getLatestDialog returns the chooser just opened by the tap, which is then
        // checked across stop.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        controller.pause().stop();
        assertTrue(!sheet.isShowing());
        // Resumed so the fragment is live again for the taps that follow.
        controller.start().resume();

        // Switching to card and leaving to add a card keeps the session: back restores card mode.
        tap(pay, R.id.radio_button_card);
        // The pay button's label changes to Review Payment in card mode, so the label shows that
        // the switch took effect.
        await(() -> "Review Payment".contentEquals(text(pay, R.id.button_pay)));
        tap(pay, R.id.layout_add_payment_button);
        current(AddCardPaymentMethodFragment.class);
        activity.onBackPressed();
        MakeAPaymentFragment back = current(MakeAPaymentFragment.class);
        assertTrue(((RadioButton) back.requireView().findViewById(R.id.radio_button_card)).isChecked());
        // The total due is still filled after returning, so the session kept the account's amount.
        assertEquals("$142.37", text(back, R.id.label_total_amount_due));
        assertEquals("Review Payment", text(back, R.id.button_pay));

        // Back from the payment screen ends the session; the next visit starts with nothing chosen.
        activity.onBackPressed();
        current(PaymentsFragment.class);
        // Null means the session was ended on leaving the payment screen, not just left unused.
        assertEquals(null, PaymentManager.getInstance().getCurrentPaymentSession());
        tap(current(PaymentsFragment.class), R.id.tab_make_a_payment);
        MakeAPaymentFragment fresh = current(MakeAPaymentFragment.class);
        assertTrue(!fresh.requireView().findViewById(R.id.layout_amount_due).isShown());
        assertTrue(!((RadioButton) fresh.requireView().findViewById(R.id.radio_button_card)).isChecked());
    }

    @Test
    public void noSpinnerLeftOpenAndCachedMethodsRedrawn() throws Exception {
        signIn("jdoe");
        // A pause while the pending payments request runs: resuming shows the spinner twice over.
        PaymentsFragment hub = hub();
        // The tap, the screen check and the pause and resume all run while this thread holds the
        // Backend.class monitor.
        synchronized (Backend.class) {
            tap(hub, R.id.tab_pending_payments);
            current(PendingPaymentsFragment.class);
            controller.pause().resume();
        }
        PendingPaymentsFragment pending = current(PendingPaymentsFragment.class);
        ListView payments = pending.requireView().findViewById(R.id.listview_pending_payments);
        await(() -> payments.getAdapter() != null);
        // Every dialog ever shown must now be closed, so a spinner shown again on resume must also
        // have been dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertTrue(!dialog.isShowing());
        }

        // Recreated (e.g. turned), the payment methods screen draws the list the manager holds.
        activity.onBackPressed();
        tap(current(PaymentsFragment.class), R.id.tab_payment_methods);
        ListView list = current(PaymentMethodsFragment.class).requireView().findViewById(R.id.listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // recreate builds a new activity instance, so the field is reassigned for current() and
        // the other helpers.
        controller.recreate();
        activity = controller.get();
        ListView redrawn = current(PaymentMethodsFragment.class).requireView().findViewById(R.id.listview);
        // The recreated list shows the first row at once, without waiting for a request, and
        // clicking it still opens the update form.
        assertEquals("Checking", rowTitle(redrawn, 0));
        click(redrawn, 0);
        current(UpdatePaymentMethodFragment.class);
    }

    /** Types into a field and moves the focus away from it. */
    private static void leave(Fragment screen, int id, String text) {
        // The field is looked up first so its focus listener can be called with hasFocus false;
        // the field must already have a focus listener set.
        View field = screen.requireView().findViewById(id);
        type(screen, id, text);
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    /**
     * Returns the first user's saved payment methods as the backend stores them.
     */
    private static JsonArray wallet() {
        return Backend.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("paymentMethods");
    }

    private static String rowTitle(ListView list, int position) {
        // Builds the row directly from the adapter, so the text comes from the adapter's data even
        // if the list has not laid out yet.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
    }

    // ---- driving the screens

    /** The payments hub, opened from the dashboard's payment options row. */
    private PaymentsFragment hub() throws Exception {
        // The hub is reached only through the dashboard, so a test whose current screen is not the
        // dashboard fails here.
        DashboardFragment dashboard = current(DashboardFragment.class);
        // As for a person, the dashboard's loading spinner goes before its rows can be tapped (the
        // payment screen would take the dashboard's balance reply as its own).
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        tap(dashboard, R.id.rowPaymentOptions);
        return current(PaymentsFragment.class);
    }

    private <T extends Fragment> T fromHub(int tab, Class<T> screen) throws Exception {
        // Opens the hub first, then the tab, and waits for a fragment of the given type.
        tap(hub(), tab);
        return current(screen);
    }

    private <T extends Fragment> T current(Class<T> screen) throws Exception {
        // Waits until the shown fragment has the right type and a view, since the helpers call
        // requireView; on timeout the message names the fragment actually shown.
        assertTrue("expected " + screen.getSimpleName() + " but was " + App.currentFragment(activity),
                App.await(() -> screen.isInstance(App.currentFragment(activity))
                        && App.currentFragment(activity).getView() != null));
        return screen.cast(App.currentFragment(activity));
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Fails the test when App.await returns false for a condition that never held.
        assertTrue(App.await(condition));
    }

    /** A tap, after the app's 400 ms double-tap guard has passed. */
    private static void tap(View view) {
        // Waiting 500 ms gets past the 400 ms guard so the tap counts, and idling afterwards runs
        // the work the click posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void tap(Fragment screen, int id) {
        // Looks the view up fresh each time, so it still works after the screen rebuilds its view.
        tap(screen.requireView().findViewById(id));
    }

    /**
     * setText does not move focus, so focus-change checks do not run here; leave() triggers them
     * when needed.
     */
    private static void type(Fragment screen, int id, String text) {
        ((EditText) screen.requireView().findViewById(id)).setText(text);
    }

    private static String text(Fragment screen, int id) {
        // Works for any TextView, EditText included, and returns its shown text.
        return ((TextView) screen.requireView().findViewById(id)).getText().toString();
    }

    /** A tap on a list row, after the double-tap guard has passed. */
    private static void click(ListView list, int position) {
        // Uses the same 500 ms wait and idle as tap, applied to a list item click.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        shadowOf(list).performItemClick(position);
        shadowOf(getMainLooper()).idle();
    }

    /** Picks an entry of the list the last dialog (a combo box's chooser or bottom sheet) shows. */
    private static void choose(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An AlertDialog chooser gives its list directly, while any other dialog must contain a
        // list with the id listView.
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : dialog.findViewById(R.id.listView);
        shadowOf(list).performItemClick(position);
        // Runs the work the pick posted; unlike tap, it does not wait for the double-tap guard
        // first.
        shadowOf(getMainLooper()).idle();
    }

    /** Taps a button of the dialog that shows next (a confirmation or a result). */
    private static void answer(int button) throws Exception {
        // Waits until the newest dialog is a showing AlertDialog with the wanted button visible,
        // so a spinner that is still up is never answered.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).isShown());
        // Goes through tap, so the guard wait applies to dialog buttons as well.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button));
    }
}

/*
 * Robolectric tests of alerts management that open it from the drawer, toggle program switches per
 * channel, add, change and delete text and secondary numbers, and then check both the screens and
 * the account JSON in Backend.state(). Static helpers find the Programs list, its rows, the
 * Contact Info tab and backend records by account number, contact id or channel type. The waiting
 * helpers openAlertsManagement, screen, management and awaitScreen block until a screen is showing
 * and its view model's getInProgress is not TRUE, so assertions see finished requests. Some tests
 * edit Backend.state() directly, before sign-in or between screens, to set up extra or disabled
 * contacts.
 */
package com.mivimex.mobile.android.pacificorp.alerts.ui.fragments;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;
import com.mivimex.mobile.android.pacificorp.alerts.services.AlertsRepository;
import com.mivimex.mobile.android.pacificorp.base.MvvmPacFragment;
import com.mivimex.mobile.android.pacificorp.fragment.AlertsFragment;
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator;
import com.mivimex.mobile.android.pacificorp.util.PhoneFormatter;
import com.mivimex.mobile.android.pacificorp.view.PacBar;
import com.mivimex.mobile.gcm.CommonUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import backend.Backend;
import testsupport.App;
import testsupport.AppTest;

import static android.os.Looper.getMainLooper;
import static com.mivimex.mobile.android.pacificorp.fragment.AlertsInboxJobsTest.dialog;
import static com.mivimex.mobile.android.pacificorp.fragment.AlertsInboxJobsTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.App.dialogShows;

/**
 * Alerts management: the Programs and Contact Info tabs and the screens they open.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsManagementJobsTest extends AppTest {

    /**
     * Customer account numbers, matched by account() against accountSummary.customerAccount.
     */
    static final String JDOE = "12345678-001 5";
    static final String MSMITH = "34567890-001 8";
    /**
     * Adapter positions of program rows in the Programs list, passed to row() and switchAt().
     */
    static final int OUTAGE_ROW = 1;
    static final int BILL_READY_ROW = 2;
    static final int PROJECTED_BILL_ROW = 3;
    static final int WEEKLY_COST_ROW = 4;

    @Before
    public void setUp() {
        App.backend();
    }

    /** Drawer, Alerts, then the inbox's toolbar button; returns once the screen's own reload is over and shown. */
    static AlertsManagementFragment openAlertsManagement(NewMainActivity main) throws Exception {
        main.<NavigationView>findViewById(R.id.navigationView).getMenu().performIdentifierAction(R.id.alertsFragment, 0);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AlertsFragment));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        ((AlertsFragment) App.currentFragment(main)).getPacBar().findViewById(com.mivimex.mobile.android.pacificpower.R.id.toolbarButton).performClick();
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AlertsManagementFragment));
        AlertsManagementFragment management = (AlertsManagementFragment) App.currentFragment(main);
        // Waits until no request is running and the Programs list has more than one item, so
        // callers can tap rows bound from the screen's own reload.
        assertTrue(App.await(() -> !Boolean.TRUE.equals(management.getVm().getInProgress().get())
                && programs(management) != null && programs(management).getAdapter().getItemCount() > 1));
        return management;
    }

    static RecyclerView programs(AlertsManagementFragment management) {
        // The tabs are child fragments. Only a settings page whose view exists is used, so this
        // returns null until that tab's view has been created.
        for (Fragment page : management.getChildFragmentManager().getFragments()) {
            if (page instanceof AlertsSettingsFragment && page.getView() != null) {
                return page.requireView().findViewById(R.id.list);
            }
        }
        return null;
    }

    static View row(AlertsManagementFragment management, int position) {
        RecyclerView list = programs(management);
        // Measures and lays out the list at 1080 by 20000 px so that the RecyclerView binds
        // holders for the rows. findViewHolderForAdapterPosition gives null for a position with no
        // bound holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static AlertsContactsFragment contacts(AlertsManagementFragment management) {
        // Returns the contact page even before its view exists, so callers check getView()
        // themselves.
        for (Fragment page : management.getChildFragmentManager().getFragments()) {
            if (page instanceof AlertsContactsFragment) {
                return (AlertsContactsFragment) page;
            }
        }
        return null;
    }

    /** The Programs tab has no request running. */
    static boolean settled(AlertsManagementFragment management) {
        // Returns true when no settings page reports TRUE, including when there is no settings
        // page yet or the in-progress value is null.
        for (Fragment page : management.getChildFragmentManager().getFragments()) {
            if (page instanceof AlertsSettingsFragment && Boolean.TRUE.equals(((AlertsSettingsFragment) page).getVm().getInProgress().get())) {
                return false;
            }
        }
        return true;
    }

    static SwitchCompat switchAt(AlertsManagementFragment management, int position, int id) {
        return row(management, position).findViewById(id);
    }

    /** An account of the stand-in by its customer account number. */
    static JsonObject account(String number) {
        // Returns the live JsonObject from Backend.state(), or null when no account matches.
        // Changes made to it by tests, as in the contact-info test, show in Backend.state().
        for (JsonElement account : Backend.state().getAsJsonArray("accounts")) {
            if (number.equals(account.getAsJsonObject().getAsJsonObject("energyAccount").getAsJsonObject("accountSummary").get("customerAccount").getAsString())) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        // Returns the first element whose key's string equals value, or null. An element without
        // the key makes getAsString fail with a NullPointerException.
        for (JsonElement element : array) {
            if (value.equals(element.getAsJsonObject().get(key).getAsString())) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Enrolments point to contacts by contactId, and the channel type is read from that contact.
     * For example, OUTAGE with E_MAIL matches an enrolment whose contact has channelType E_MAIL.
     * The first match is returned, or null.
     */
    static JsonObject enrollment(String account, String program, String channelType) {
        JsonObject accountJson = account(account);
        for (JsonElement element : accountJson.getAsJsonArray("enrollments")) {
            JsonObject enrollment = element.getAsJsonObject();
            JsonObject contact = find(accountJson.getAsJsonArray("contacts"), "id", enrollment.get("contactId").getAsString());
            if (program.equals(enrollment.get("programCode").getAsString()) && channelType.equals(contact.get("channelType").getAsString())) {
                return enrollment;
            }
        }
        return null;
    }

    @Test
    public void programsTabEnrolsAndUnenrolsPerChannelAddsThePushContactFirstAndRefusesTextWithoutANumber() throws Exception {
        NewMainActivity main = signedIn("jdoe");
        AlertsManagementFragment management = openAlertsManagement(main);

        // Tapping the email switch on the OUTAGE row must create the backend enrolment and leave
        // the list settled with the switch checked.
        switchAt(management, OUTAGE_ROW, R.id.sw_email).performClick();
        assertTrue(App.await(() -> enrollment(JDOE, "OUTAGE", "E_MAIL") != null && settled(management) && switchAt(management, OUTAGE_ROW, R.id.sw_email).isChecked()));
        // An OUTAGE enrolment is sent with empty variables.
        assertEquals("{}", Backend.lastBody("/1.0.0/notifications/addEnrollments.json").getAsJsonObject().get("variables").toString());

        // A second tap unenrols, and the backend record disappears.
        switchAt(management, OUTAGE_ROW, R.id.sw_email).performClick();
        assertTrue(App.await(() -> enrollment(JDOE, "OUTAGE", "E_MAIL") == null && settled(management) && !switchAt(management, OUTAGE_ROW, R.id.sw_email).isChecked()));

        // The device's push registration id. After the push switch is tapped, the PUSH contact
        // stored for the account must hold this token.
        String token = CommonUtilities.getRegistrationId(main).getRegId();
        switchAt(management, BILL_READY_ROW, R.id.sw_app_notifications).performClick();
        assertTrue(App.await(() -> enrollment(JDOE, "BILNGALERT", "PUSH") != null && settled(management) && switchAt(management, BILL_READY_ROW, R.id.sw_app_notifications).isChecked()));
        assertEquals(token, find(account(JDOE).getAsJsonArray("contacts"), "channelType", "PUSH").get("contact").getAsString());
        // A new BILNGALERT enrolment defaults attachment to "false".
        assertEquals("false", enrollment(JDOE, "BILNGALERT", "PUSH").getAsJsonObject("variables").get("attachment").getAsString());

        // jdoe has no text number in this test, so the text switch shows the sms_not_enrolled
        // dialog, returns unchecked and creates no SMS enrolment.
        switchAt(management, OUTAGE_ROW, R.id.sw_text).performClick();
        assertTrue(dialogShows(main.getString(R.string.alerts__dialog__sms_not_enrolled)));
        assertTrue(App.await(() -> !switchAt(management, OUTAGE_ROW, R.id.sw_text).isChecked()));
        assertNull(enrollment(JDOE, "OUTAGE", "SMS"));
    }

    @Test
    public void contactInfoTabShowsTheContactsOfOnLoad() throws Exception {
        // Adds a disabled SMS contact and an IVR2 contact before sign-in, so the on-load data read
        // by the Contact Info tab includes them.
        JsonArray contacts = account(JDOE).getAsJsonArray("contacts");
        contacts.add(JsonParser.parseString("{id: 801, contact: '5035550177', channelType: 'SMS', channel: 'SMS', enabled: false}"));
        contacts.add(JsonParser.parseString("{id: 802, contact: '5035550188', channelType: 'IVR2', channel: 'IVR2', enabled: true}"));
        NewMainActivity main = signedIn("jdoe");
        View tab = contacts(openAlertsManagement(main)).requireView();

        // The email and primary phone come from the account data Backend already holds for jdoe.
        assertEquals("jdoe@example.com", ((TextView) tab.findViewById(R.id.tv_email)).getText().toString());
        assertEquals(PhoneFormatter.formatPhone("5035550100"), ((TextView) tab.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals(PhoneFormatter.formatPhone("5035550177"), ((TextView) tab.findViewById(R.id.tv_text_number)).getText().toString());
        // The disabled SMS contact is shown as the text number with its pending marker. The IVR2
        // contact fills the secondary number row, and the no-text-number link is hidden.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_text_number_pending).getVisibility());
        assertEquals(PhoneFormatter.formatPhone("5035550188"), ((TextView) tab.findViewById(R.id.tv_secondary_phone_number)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_secondary_phone_number).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.tv_no_text_number).getVisibility());
    }

    @Test
    public void textNumberIsAddedValidatedWithAResentCodeAndDeleted() throws Exception {
        NewMainActivity main = signedIn("jdoe");
        AlertsManagementFragment management = openAlertsManagement(main);

        // With no text number, this link opens the add screen.
        contacts(management).requireView().findViewById(R.id.tv_no_text_number).performClick();
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AlertsAddTextNumberFragment));
        View add = App.currentFragment(main).requireView();
        ((EditText) add.findViewById(R.id.et_phone_number)).setText("5035550199");
        add.findViewById(R.id.btn_continue).performClick();
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AlertsValidateNumberFragment));
        // After Continue, the SMS contact is stored disabled until its code is validated.
        assertFalse(find(account(JDOE).getAsJsonArray("contacts"), "channelType", "SMS").get("enabled").getAsBoolean());

        View validate = App.currentFragment(main).requireView();
        // Backend.lastSmsCode() holds the last code sent. Resending must produce a different one,
        // and only the newest is typed in.
        String firstCode = Backend.lastSmsCode();
        validate.findViewById(R.id.tv_resend).performClick();
        assertTrue(dialogShows(main.getString(R.string.alerts__validate_number__code_resent)));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotEquals(firstCode, Backend.lastSmsCode());
        ((EditText) validate.findViewById(R.id.et_verificationCode)).setText(Backend.lastSmsCode());
        validate.findViewById(R.id.btn_submit).performClick();
        assertTrue(dialogShows(main.getString(R.string.alerts__validate_number__contact_added)));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AlertsManagementFragment));
        // Submitting the current code enables the SMS contact, and the app returns to management.
        assertTrue(find(account(JDOE).getAsJsonArray("contacts"), "channelType", "SMS").get("enabled").getAsBoolean());
        AlertsManagementFragment back = (AlertsManagementFragment) App.currentFragment(main);
        // The returning management screen is a new fragment, so the test waits for its contact tab
        // view to show the formatted number without the pending marker.
        assertTrue(App.await(() -> contacts(back) != null && contacts(back).getView() != null
                && PhoneFormatter.formatPhone("5035550199").equals(((TextView) contacts(back).requireView().findViewById(R.id.tv_text_number)).getText().toString())));
        assertEquals(View.GONE, contacts(back).requireView().findViewById(R.id.tv_text_number_pending).getVisibility());

        // Tapping the stored number opens the same add screen for editing.
        contacts(back).requireView().findViewById(R.id.rl_text_number).performClick();
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AlertsAddTextNumberFragment));
        // A number typed over the stored one and not saved: the stored one is deleted.
        ((EditText) App.currentFragment(main).requireView().findViewById(R.id.et_phone_number)).setText("5035550177");
        App.currentFragment(main).requireView().findViewById(R.id.btn_delete).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(awaitScreen(main, AlertsManagementFragment.class));
        assertNull(find(account(JDOE).getAsJsonArray("contacts"), "channelType", "SMS"));
        // The delete request carries the stored number, 5035550199, not the 5035550177 typed into
        // the field.
        assertEquals("5035550199", Backend.lastBody("/1.0.0/notifications/removeTextContact.json").getAsJsonObject().get("textPhoneNumber").getAsString());
    }

    @Test
    public void changingTheTextNumberRemovesMfaFirst() throws Exception {
        // msmith already has a text number, so the stored row opens the add screen in change mode,
        // and Continue asks for confirmation first.
        NewMainActivity main = signedIn("msmith");
        AlertsManagementFragment management = openAlertsManagement(main);

        contacts(management).requireView().findViewById(R.id.rl_text_number).performClick();
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AlertsAddTextNumberFragment));
        View change = App.currentFragment(main).requireView();
        ((EditText) change.findViewById(R.id.et_phone_number)).setText("5035550144");
        change.findViewById(R.id.btn_continue).performClick();
        assertTrue(dialogShows(main.getString(R.string.alerts__add_text_number__change_prompt)));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AlertsValidateNumberFragment));
        // Once the change is confirmed, msmith's mfaStatus in the backend is NOT_SET, and the SMS
        // contact already holds the new number before validation.
        assertEquals("NOT_SET", find(Backend.state().getAsJsonArray("users"), "id", "msmith").get("mfaStatus").getAsString());
        assertEquals("5035550144", find(account(MSMITH).getAsJsonArray("contacts"), "channelType", "SMS").get("contact").getAsString());

        View validate = App.currentFragment(main).requireView();
        ((EditText) validate.findViewById(R.id.et_verificationCode)).setText(Backend.lastSmsCode());
        validate.findViewById(R.id.btn_submit).performClick();
        // Validating a changed number reports contact_updated rather than contact_added, and the
        // contact becomes enabled.
        assertTrue(dialogShows(main.getString(R.string.alerts__validate_number__contact_updated)));
        assertTrue(find(account(MSMITH).getAsJsonArray("contacts"), "channelType", "SMS").get("enabled").getAsBoolean());
    }

    @Test
    public void secondaryPhoneIsAddedUpdatedAndDeletedButNotEqualToThePrimary() throws Exception {
        NewMainActivity main = signedIn("jdoe");
        AlertsManagementFragment management = openAlertsManagement(main);

        contacts(management).requireView().findViewById(R.id.tv_no_secondary_number).performClick();
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AlertsSecondaryPhoneNumberFragment));
        View add = App.currentFragment(main).requireView();
        ((EditText) add.findViewById(R.id.et_phone_number)).setText("5035550100");
        add.findViewById(R.id.btn_continue).performClick();
        assertTrue(dialogShows(main.getString(R.string.alerts__alert_secondary_phone_number_match_error)));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(find(account(JDOE).getAsJsonArray("contacts"), "channelType", "IVR2"));

        ((EditText) add.findViewById(R.id.et_phone_number)).setText("5035550111");
        add.findViewById(R.id.btn_continue).performClick();
        assertTrue(awaitScreen(main, AlertsManagementFragment.class));
        assertEquals("5035550111", find(account(JDOE).getAsJsonArray("contacts"), "channelType", "IVR2").get("contact").getAsString());

        AlertsManagementFragment back = (AlertsManagementFragment) App.currentFragment(main);
        // Waits for the rebuilt contact tab to show the secondary row before tapping it to edit.
        assertTrue(App.await(() -> contacts(back) != null && contacts(back).getView() != null
                && contacts(back).requireView().findViewById(R.id.rl_secondary_phone_number).getVisibility() == View.VISIBLE));
        contacts(back).requireView().findViewById(R.id.rl_secondary_phone_number).performClick();
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AlertsSecondaryPhoneNumberFragment));
        View update = App.currentFragment(main).requireView();
        ((EditText) update.findViewById(R.id.et_phone_number)).setText("5035550122");
        update.findViewById(R.id.btn_continue).performClick();
        assertTrue(awaitScreen(main, AlertsManagementFragment.class));
        assertEquals("5035550122", find(account(JDOE).getAsJsonArray("contacts"), "channelType", "IVR2").get("contact").getAsString());

        AlertsManagementFragment again = (AlertsManagementFragment) App.currentFragment(main);
        assertTrue(App.await(() -> contacts(again) != null && contacts(again).getView() != null
                && contacts(again).requireView().findViewById(R.id.rl_secondary_phone_number).getVisibility() == View.VISIBLE));
        contacts(again).requireView().findViewById(R.id.rl_secondary_phone_number).performClick();
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AlertsSecondaryPhoneNumberFragment));
        ((EditText) App.currentFragment(main).requireView().findViewById(R.id.et_phone_number)).setText("5035550177");
        App.currentFragment(main).requireView().findViewById(R.id.btn_delete).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(awaitScreen(main, AlertsManagementFragment.class));
        assertNull(find(account(JDOE).getAsJsonArray("contacts"), "channelType", "IVR2"));
        assertEquals("5035550122", Backend.lastBody("/1.0.0/notifications/deleteContact.json").getAsJsonObject().get("contact").getAsString());
    }

    @Test
    public void programSettingsSetTheThresholdTheBillAttachmentAndWeeklyCostEachBehindTheTerms() throws Exception {
        NewMainActivity main = signedIn("jdoe");
        AlertsManagementFragment management = openAlertsManagement(main);

        // Turning on email for projected bill opens the threshold screen instead of enrolling at
        // once. The screen starts at $150 with the label Limit.
        switchAt(management, PROJECTED_BILL_ROW, R.id.sw_email).performClick();
        View threshold = screen(main, AlertsProjectedBillFragment.class);
        assertEquals(main.getString(R.string.alerts__projected_bill__title), ((PacBar) threshold.findViewById(R.id.pac_bar)).getTitleText().toString());
        assertEquals("Limit", ((TextView) threshold.findViewById(R.id.tv_variable)).getText().toString());
        assertEquals("$150", ((EditText) threshold.findViewById(R.id.et_amount)).getText().toString());
        ((EditText) threshold.findViewById(R.id.et_amount)).setText("200");
        // Save stays disabled until the terms checkbox is ticked.
        assertFalse(threshold.findViewById(R.id.btn_save).isEnabled());
        threshold.findViewById(R.id.tos_checkbox).performClick();
        threshold.findViewById(R.id.btn_save).performClick();
        AlertsManagementFragment afterEnrol = management(main);
        // The typed 200 is stored as the enrolment's threshold variable.
        assertEquals("200", enrollment(JDOE, "HIGHBILL", "E_MAIL").getAsJsonObject("variables").get("threshold").getAsString());

        TextView link = row(afterEnrol, PROJECTED_BILL_ROW).findViewById(R.id.tv_threshold_link);
        // The row shows the stored limit in its link text, and tapping the link reopens the
        // threshold screen to change it.
        assertEquals("Limit $200 (Change)", link.getText().toString());
        link.performClick();
        View change = screen(main, AlertsProjectedBillFragment.class);
        ((EditText) change.findViewById(R.id.et_amount)).setText("250");
        change.findViewById(R.id.tos_checkbox).performClick();
        change.findViewById(R.id.btn_save).performClick();
        AlertsManagementFragment afterChange = management(main);
        assertEquals("250", enrollment(JDOE, "HIGHBILL", "E_MAIL").getAsJsonObject("variables").get("threshold").getAsString());

        // The bill-ready row's link opens the bill notice screen. Turning on the attachment and
        // accepting the terms stores attachment "true".
        row(afterChange, BILL_READY_ROW).findViewById(R.id.tv_threshold_link).performClick();
        View notice = screen(main, AlertsBillNoticeFragment.class);
        notice.findViewById(R.id.sw_attach_bill).performClick();
        assertFalse(notice.findViewById(R.id.btn_save).isEnabled());
        notice.findViewById(R.id.tos_checkbox).performClick();
        notice.findViewById(R.id.btn_save).performClick();
        AlertsManagementFragment afterNotice = management(main);
        assertEquals("true", enrollment(JDOE, "BILNGALERT", "E_MAIL").getAsJsonObject("variables").get("attachment").getAsString());

        // Turning on weekly cost by email opens its own notice screen, which also needs the terms
        // before Save enrolls.
        switchAt(afterNotice, WEEKLY_COST_ROW, R.id.sw_email).performClick();
        View weekly = screen(main, AlertsWklyEnCostNoticeFragment.class);
        assertEquals("Weekly Energy Cost", ((PacBar) weekly.findViewById(R.id.pac_bar)).getTitleText().toString());
        assertFalse(weekly.findViewById(R.id.btn_save).isEnabled());
        weekly.findViewById(R.id.tos_checkbox).performClick();
        weekly.findViewById(R.id.btn_save).performClick();
        management(main);
        assertNotNull(enrollment(JDOE, "WKLYUSAGE", "E_MAIL"));
    }

    @Test
    public void textEnrolmentNeedsAVerifiedNumberAndIneligibleProgramsSayWhy() throws Exception {
        NewMainActivity main = signedIn("msmith");
        AlertsManagementFragment management = openAlertsManagement(main);

        // For msmith, the row at position 2 shows the ineligible text with its email switch
        // disabled.
        View ineligible = row(management, 2);
        assertEquals(View.VISIBLE, ineligible.findViewById(R.id.tv_ineligble_text).getVisibility());
        assertFalse(ineligible.findViewById(R.id.sw_email).isEnabled());

        // msmith has an enabled text number, so the text switch enrolls directly.
        switchAt(management, OUTAGE_ROW, R.id.sw_text).performClick();
        assertTrue(App.await(() -> enrollment(MSMITH, "OUTAGE", "SMS") != null && settled(management)));

        // Marks the SMS contact disabled in the backend, then pops and reopens management so the
        // screen reloads it.
        find(account(MSMITH).getAsJsonArray("contacts"), "channelType", "SMS").addProperty("enabled", false);
        App.nav(main).popBackStack();
        AlertsManagementFragment pending = openAlertsManagement(main);
        switchAt(pending, OUTAGE_ROW, R.id.sw_text).performClick();
        // Tapping the checked text switch now shows the not-enrolled dialog. The switch stays
        // checked, and the SMS enrolment remains.
        assertTrue(dialogShows(main.getString(R.string.alerts__dialog__sms_not_enrolled)));
        assertTrue(App.await(() -> switchAt(pending, OUTAGE_ROW, R.id.sw_text).isChecked()));
        assertNotNull(enrollment(MSMITH, "OUTAGE", "SMS"));
    }

    @Test
    public void contactRepliesOfTheAlertsScreensDoNotRerunThePushEnrolment() throws Exception {
        NewMainActivity main = signedIn("jdoe");
        AlertsManagementFragment management = openAlertsManagement(main);
        switchAt(management, BILL_READY_ROW, R.id.sw_app_notifications).performClick();
        assertTrue(App.await(() -> enrollment(JDOE, "BILNGALERT", "PUSH") != null && settled(management)));
        // Keeps the last addEnrollments body. assertSame later checks that the recorded body is
        // still this same object, so no later addEnrollments body was recorded after the secondary
        // phone was added.
        JsonElement pushEnrolment = Backend.lastBody("/1.0.0/notifications/addEnrollments.json");

        contacts(management).requireView().findViewById(R.id.tv_no_secondary_number).performClick();
        View add = screen(main, AlertsSecondaryPhoneNumberFragment.class);
        ((EditText) add.findViewById(R.id.et_phone_number)).setText("5035550111");
        add.findViewById(R.id.btn_continue).performClick();
        management(main);

        assertNotNull(find(account(JDOE).getAsJsonArray("contacts"), "channelType", "IVR2"));
        assertSame(pushEnrolment, Backend.lastBody("/1.0.0/notifications/addEnrollments.json"));
    }

    @Test
    public void aFailedContactChangeReloadsOnLoad() throws Exception {
        NewMainActivity main = signedIn("jdoe");
        AlertsManagementFragment management = openAlertsManagement(main);
        // Adds an enabled SMS contact to the backend after the screen has loaded, so the app's
        // cached on-load data does not yet have it.
        account(JDOE).getAsJsonArray("contacts").add(JsonParser.parseString("{id: 801, contact: '5035550177', channelType: 'SMS', channel: 'SMS', enabled: true}"));

        contacts(management).requireView().findViewById(R.id.tv_no_text_number).performClick();
        View add = screen(main, AlertsAddTextNumberFragment.class);
        ((EditText) add.findViewById(R.id.et_phone_number)).setText("5035550199");
        add.findViewById(R.id.btn_continue).performClick();

        // Adding a text number then fails with the already-on-file message.
        assertTrue(dialogShows("A text number is already on file. Change it instead."));
        AlertsRepository repo = ServiceLocator.INSTANCE.get(AlertsRepository.class);
        // After the failure the repository reloads on-load data, and its cache then has an SMS
        // contact.
        assertTrue(App.await(() -> repo.contactForChannel("SMS", repo.getOnLoadCache().getContacts()) != null));
    }

    /** The view of this screen once it shows and has no request running. */
    static View screen(NewMainActivity main, Class<? extends MvvmPacFragment<?>> screen) throws Exception {
        // Requires both the screen type and no running request in its view model, so fields and
        // buttons reflect loaded data.
        assertTrue(App.await(() -> screen.isInstance(App.currentFragment(main))
                && !Boolean.TRUE.equals(((MvvmPacFragment<?>) App.currentFragment(main)).getVm().getInProgress().get())));
        return App.currentFragment(main).requireView();
    }

    /** Alerts management once it shows again, with its Programs tab listed. */
    static AlertsManagementFragment management(NewMainActivity main) throws Exception {
        assertTrue(awaitScreen(main, AlertsManagementFragment.class));
        AlertsManagementFragment management = (AlertsManagementFragment) App.currentFragment(main);
        // Waits until the Programs list has more than one item and no settings page is in
        // progress, since the returning screen reloads.
        assertTrue(App.await(() -> programs(management) != null && programs(management).getAdapter().getItemCount() > 1 && settled(management)));
        return management;
    }

    /** Waits, letting delayed steps (a pop 500 ms after a save) run, until this screen shows. */
    static boolean awaitScreen(NewMainActivity main, Class<?> screen) throws Exception {
        return App.await(() -> {
            // Each time the condition is checked, the main looper idles 100 ms so that delayed
            // posts, such as the pop after a save, get to run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return screen.isInstance(App.currentFragment(main));
        });
    }
}

/*
 * Drives the outage and usage screens from the main activity under Robolectric. The signed-out
 * flow runs from the outage hub through a phone, ZIP and name lookup, the list of service points,
 * the status check, and the report confirmation. The signed-in flow skips the lookup and lists the
 * account's service points. Other tests cover the outage map selection and its web pages, the
 * usage list and its graph page, the lookup's field rules, and the status-screen variants. Checks
 * read views, the request bodies Backend records, and its "accounts" and "outageReports" state.
 * Every navigation waits through await, and tapRow and loadedUrl first advance the main looper by
 * one second so delayed list and page loads have run.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.dalvito.android.cfgmgr.model.Feature;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import backend.Backend;
import testsupport.App;
import testsupport.AppTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.App.latestDialog;
import static testsupport.App.message;
import static testsupport.App.tap;

/**
 * The power outage and usage jobs, from the app's start against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class OutageJobsTest extends AppTest {

    /**
     * Set in setUp before each test. The helpers screen and await always act on it.
     */
    private NewMainActivity main;

    @Before
    public void setUp() throws Exception {
        App.backend();
        main = App.launch().get();
    }

    @Test
    public void reportAnOutageSignedOut() throws Exception {
        // The lookup is reached signed out, from the hub's first row.
        OutageUnauthFragment lookup = openLookup();
        lookUp(lookup, "5035550100", "97232", "Jane Doe");

        SelectServiceFragment select = await(SelectServiceFragment.class);
        ListView points = select.getView().findViewById(R.id.listview);
        // This phone, ZIP and name combination yields two service points; row 0 is the one
        // reported.
        assertEquals(2, points.getAdapter().getCount());
        tapRow(points, 0);

        ReportOutageCheckStatus status = await(ReportOutageCheckStatus.class);
        View form = status.getView();
        // A point with no known outage shows the report form, with the callback checkbox already
        // checked.
        assertEquals(View.VISIBLE, form.findViewById(R.id.unknown_outage_container).getVisibility());
        assertTrue(((android.widget.CheckBox) form.findViewById(R.id.checkbox)).isChecked());
        // Waits for the addContact request, which the status screen sends, before the report is
        // submitted.
        assertTrue(App.await(() -> Backend.lastBody("/1.0.0/notifications/addContact.json") != null));
        tap(form.findViewById(R.id.btn_submit_outage_report));

        ReportOutageConfirmation confirmation = await(ReportOutageConfirmation.class);
        // Reports are appended to "outageReports", so index 0 is this first submission.
        JsonObject report = Backend.state().getAsJsonArray("outageReports").get(0).getAsJsonObject();
        assertEquals("100200300", report.get("servicePointId").getAsString());
        assertEquals("Jane Doe", report.getAsJsonObject("credentials").get("userId").getAsString());
        // The callback flag follows the checked box.
        assertTrue(report.get("mobileCallbackFlag").getAsBoolean());
        assertEquals(View.VISIBLE, confirmation.getView().findViewById(R.id.we_will_contact_you).getVisibility());

        // "New report" starts the lookup again, with empty fields.
        tap(confirmation.getView().findViewById(R.id.btn_new_report));
        // The lookup is shown again with its fields cleared, so the same details are entered a
        // second time.
        OutageUnauthFragment again = await(OutageUnauthFragment.class);
        assertEquals("", ((EditText) again.getView().findViewById(R.id.field_phone_number)).getText().toString());
        lookUp(again, "5035550100", "97232", "Jane Doe");
        tapRow(await(SelectServiceFragment.class).getView().findViewById(R.id.listview), 0);
        tap(await(ReportOutageCheckStatus.class).getView().findViewById(R.id.btn_submit_outage_report));

        // "Done" confirms, then returns to the hub.
        tap(await(ReportOutageConfirmation.class).getView().findViewById(R.id.btn_done));
        // Done opens a confirmation dialog; its positive button leads back to the hub.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(OutageHubFragment.class);
        // Two reports are stored, one from each pass.
        assertEquals(2, Backend.state().getAsJsonArray("outageReports").size());
    }

    @Test
    public void outageMap() throws Exception {
        tap(screen().getView().findViewById(R.id.btnPowerOutages));
        ListView hub = await(OutageHubFragment.class).getView().findViewById(R.id.listview);
        // While the outageMap feature is off, the hub shows its message instead.
        Feature map = ConfigManager.getInstance(PacificorpApp.getInstance()).getConfig().getFeatureByName("outageMap");
        JSONObject bundled = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/config_android.json")),
                StandardCharsets.UTF_8)).getJSONObject("features").getJSONObject("outageMap");
        // The finally block restores the bundled settings even if an assertion fails, so the
        // feature is not left disabled in the shared config.
        try {
            // The bundled object is copied before "disabled" is set, so it stays unchanged for the
            // restore.
            map.decode(new JSONObject(bundled.toString()).put("disabled", true));
            // Row 1 of the hub is the outage map. While the feature is disabled, it shows the
            // feature's disabledMessage instead of opening.
            tapRow(hub, 1);
            assertTrue(App.dialogShowing(bundled.getString("disabledMessage")));
            latestDialog().dismiss();
        } finally {
            map.decode(bundled);
        }
        // With the feature restored, the same row opens the map selection.
        tapRow(hub, 1);

        OutageMapSelectionFragment selection = await(OutageMapSelectionFragment.class);
        ListView locations = selection.getView().findViewById(R.id.listview);
        // Item 1 of the selection is "Oregon", and it opens that state's map page under the
        // Backend base URL.
        assertEquals("Oregon", locations.getAdapter().getItem(1).toString());
        tapRow(locations, 1);
        assertEquals(Backend.baseUrl() + "/web/outage-map-oregon.html", loadedUrl(await(OutageMapFragment.class)));

        // Popping the back stack returns to the selection so its info text can be used.
        App.nav(main).popBackStack();
        TextView info = await(OutageMapSelectionFragment.class).getView().findViewById(R.id.outage_map_info);
        // The info text's first link opens a plain WebViewFragment, not the map subclass, on the
        // explanation page.
        ClickableSpan[] links = ((Spanned) info.getText()).getSpans(0, info.getText().length(), ClickableSpan.class);
        links[0].onClick(info);
        WebViewFragment page = await(WebViewFragment.class);
        assertFalse(page instanceof OutageMapFragment);
        assertEquals(Backend.baseUrl() + "/web/understanding-the-outage-map.html", loadedUrl(page));
    }

    @Test
    public void reportAnOutageSignedIn() throws Exception {
        // The user is signed in with MFA enabled, so this flow starts from the dashboard.
        signIn();
        tap(screen().getView().findViewById(R.id.rowPowerOutages));
        tapRow(await(OutageHubFragment.class).getView().findViewById(R.id.listview), 0);

        SelectServiceFragment select = await(SelectServiceFragment.class);
        ListView points = select.getView().findViewById(R.id.listview);
        // The points load asynchronously, so this polls until both rows are present.
        assertTrue(App.await(() -> points.getAdapter().getCount() == 2));
        // The points are requested for the signed-in account, not through a phone lookup.
        assertEquals("12345678-001 5", Backend.lastBody("/1.0.0/account/getServicePoints.json").getAsJsonObject().get("accountId").getAsString());
        tapRow(points, 0);
        tap(await(ReportOutageCheckStatus.class).getView().findViewById(R.id.btn_submit_outage_report));

        ReportOutageConfirmation confirmation = await(ReportOutageConfirmation.class);
        JsonObject report = Backend.state().getAsJsonArray("outageReports").get(0).getAsJsonObject();
        // A signed-in report carries the user's id and email and a fixed creator name.
        assertEquals("jdoe", report.getAsJsonObject("credentials").get("userId").getAsString());
        assertEquals("MBL", report.get("creatorName").getAsString());
        assertEquals("jdoe@example.com", report.get("emailAddress").getAsString());

        // "New report" returns to the status check of the user's service points.
        tap(confirmation.getView().findViewById(R.id.btn_new_report));
        tapRow(await(SelectServiceFragment.class).getView().findViewById(R.id.listview), 0);
        await(ReportOutageCheckStatus.class);
    }

    @Test
    public void usageGraph() throws Exception {
        signIn();
        // The menu action runs on the UI thread and opens the usage list from the navigation
        // drawer.
        main.runOnUiThread(() -> ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationView))
                .getMenu().performIdentifierAction(R.id.selectMeteredAgreementFragmentUsage, 0));
        SelectMeteredAgreementFragment usage = await(SelectMeteredAgreementFragmentUsage.class);
        ListView agreements = usage.getView().findViewById(R.id.listview);
        // Waits until both agreements have loaded.
        assertTrue(App.await(() -> agreements.getAdapter().getCount() == 2));
        // The list's spinner is gone once the agreements are there.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
        // Row 1 opens the usage graph for that agreement.
        tapRow(agreements, 1);

        WebViewFragment graph = await(WebViewFragment.class);
        assertEquals(Backend.baseUrl() + "/web/usage/jdoe-AG-5002", loadedUrl(graph));
        // The usage page is on the Stitch host, so it gets the session's token.
        String token = com.mivimex.mobile.android.pacificorp.PacificorpStitchManager.getInstance().getToken();
        assertNotNull(token);
        WebView web = graph.getView().findViewById(R.id.article_webview);
        // The page load must carry the session token in the UserAuthToken header.
        assertEquals(token, shadowOf(web).getLastAdditionalHttpHeaders().get("UserAuthToken"));

        // The dashboard's row opens the same list.
        App.nav(main).popBackStack(R.id.dashboardFragment, false);
        tap(await(DashboardFragment.class).getView().findViewById(R.id.rowMyUsage));
        await(SelectMeteredAgreementFragmentUsage.class);
    }

    /** The outage variant lists the agreements too; a tap stays on the list. Nothing opens it. */
    @Test
    public void meteredAgreementsForOutages() throws Exception {
        signIn();
        // Navigates by destination id, since no screen in the app leads here.
        App.nav(main).navigate(R.id.selectMeteredAgreementFragmentOutage);
        SelectMeteredAgreementFragment outage = await(SelectMeteredAgreementFragmentOutage.class);
        ListView agreements = outage.getView().findViewById(R.id.listview);
        assertTrue(App.await(() -> agreements.getAdapter().getCount() == 2));
        tapRow(agreements, 0);
        // Advances the looper by one second so any navigation a tap might start would have
        // happened.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The outage variant must still be the current screen after the tap.
        assertSame(outage, screen());
    }

    /** The lookup shows the server's message for a phone and ZIP code it doesn't know. */
    @Test
    public void unknownPhoneShowsTheServersMessage() throws Exception {
        OutageUnauthFragment lookup = openLookup();
        lookUp(lookup, "5035559999", "97232", "Jane Doe");
        // Polls until an AlertDialog shows the server's message for an unknown phone and ZIP code.
        assertTrue(App.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && message(latestDialog()).contains("We could not find service for that phone number and ZIP code.")));
        // The lookup stays on screen after the error.
        assertSame(lookup, screen());
    }

    /**
     * The name field takes letters, digits and . ' - ( ) and space only; the phone field is
     * formatted and counts its digits; the button needs 10 phone digits, 5 ZIP digits and a name.
     */
    @Test
    public void lookupFieldRules() throws Exception {
        OutageUnauthFragment lookup = openLookup();
        View v = lookup.getView();
        EditText phone = v.findViewById(R.id.field_phone_number);
        EditText zip = v.findViewById(R.id.field_zip_code);
        EditText name = v.findViewById(R.id.field_name);
        View button = v.findViewById(R.id.button_continue);

        // Text with a disallowed character is refused as a whole: "Ann#" leaves the field empty
        // rather than "Ann".
        name.setText("Ann#");
        assertEquals("", name.getText().toString());
        // A letter outside the allowed set, such as é, is refused the same way.
        name.setText("José");
        assertEquals("", name.getText().toString());
        name.setText("Mary-Jo O'Neil (Jr.)");
        assertEquals("Mary-Jo O'Neil (Jr.)", name.getText().toString());

        // Dots are dropped and the digits are formatted: 503.555.0100 becomes (503) 555-0100.
        phone.setText("503.555.0100");
        assertEquals("(503) 555-0100", phone.getText().toString());
        // A four-digit ZIP keeps the button disabled, and five digits enable it.
        zip.setText("9723");
        assertFalse(button.isEnabled());
        zip.setText("97232");
        assertTrue(button.isEnabled());
        // Nine phone digits disable the button again.
        phone.setText("503555010");
        assertFalse(button.isEnabled());
        phone.setText("5035550100");
        // A name made only of spaces counts as empty.
        name.setText("   ");
        assertFalse(button.isEnabled());

        // A name with spaces around it is still accepted.
        name.setText(" Jane Doe ");
        tap(button);
        await(SelectServiceFragment.class);
        // The lookup request sends the phone as bare digits, along with the ZIP code.
        JsonObject sent = Backend.lastBody("/1.0.0/account/getServicePoints.json").getAsJsonObject();
        assertEquals("5035550100", sent.get("phone").getAsString());
        assertEquals("97232", sent.get("postalCode").getAsString());
    }

    /**
     * The status screen: a known outage shows its details and asks to confirm it; an unknown one
     * shows the report form; the alert opt-in is hidden for a known outage without callback
     * options; a service point that isn't eligible goes no further than the selection.
     */
    @Test
    public void statusScreenBranches() throws Exception {
        // This lookup lists a service point with a known outage in row 0.
        lookUp(openLookup(), "5415550188", "97701", "Jane Doe");
        tapRow(await(SelectServiceFragment.class).getView().findViewById(R.id.listview), 0);
        View known = await(ReportOutageCheckStatus.class).getView();
        assertEquals(View.VISIBLE, known.findViewById(R.id.known_outage_container).getVisibility());
        assertEquals(View.GONE, known.findViewById(R.id.unknown_outage_container).getVisibility());
        assertEquals("Tree on line", text(known, R.id.outage_cause));
        assertEquals("Crew on site", text(known, R.id.outage_crew_status));
        assertEquals("Today 6:30 PM", text(known, R.id.outage_estimated_time_to_restore));
        // Only the end of the details text is checked, the part holding the time the outage was
        // reported.
        assertTrue(text(known, R.id.known_outage_details).endsWith(" Today 1:05 PM."));
        assertEquals("Confirm Power Outage", text(known, R.id.btn_submit_outage_report));
        // The alert opt-in is shown while the outage still offers callback options.
        assertEquals(View.VISIBLE, known.findViewById(R.id.receive_outages_flag_container).getVisibility());

        // The known outage's record in Backend state is changed before the status screen is
        // rebuilt.
        outage("200300400").addProperty("provideCallbackOptionsFlag", false);
        // Popping back and tapping the row again builds a new status screen from the changed data.
        App.nav(main).popBackStack();
        tapRow(await(SelectServiceFragment.class).getView().findViewById(R.id.listview), 0);
        View noCallback = await(ReportOutageCheckStatus.class).getView();
        assertEquals(View.GONE, noCallback.findViewById(R.id.receive_outages_flag_container).getVisibility());
        // With the opt-in hidden, its checkbox is left unchecked.
        assertFalse(((android.widget.CheckBox) noCallback.findViewById(R.id.checkbox)).isChecked());

        // Pops back to the lookup to run a second lookup whose row 1 is not eligible.
        App.nav(main).popBackStack(R.id.outageUnauthFragment, false);
        OutageUnauthFragment lookup = await(OutageUnauthFragment.class);
        lookUp(lookup, "5035550100", "97232", "Jane Doe");
        SelectServiceFragment select = await(SelectServiceFragment.class);
        // Tapping the ineligible point shows the unable-to-proceed message and goes no further.
        tapRow(select.getView().findViewById(R.id.listview), 1);
        assertTrue(App.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && message(latestDialog()).equals(main.getString(R.string.report_outage_unable_to_proceed))));
        assertSame(select, screen());
    }

    // ---- driving the app

    /** Signs in jdoe (two accounts with service points); MFA is set so the dashboard opens. */
    private void signIn() throws Exception {
        // Sets the user record's mfaStatus to ENABLED so App.signIn ends on the dashboard. The
        // assertion below expects that.
        for (com.google.gson.JsonElement user : Backend.state().getAsJsonArray("users")) {
            if ("jdoe".equals(user.getAsJsonObject().get("id").getAsString())) {
                user.getAsJsonObject().addProperty("mfaStatus", "ENABLED");
            }
        }
        assertTrue(App.signIn(main, "jdoe"));
    }

    /**
     * Opens the hub from the current screen and takes its first row, the signed-out lookup.
     */
    private OutageUnauthFragment openLookup() throws Exception {
        tap(screen().getView().findViewById(R.id.btnPowerOutages));
        tapRow(await(OutageHubFragment.class).getView().findViewById(R.id.listview), 0);
        return await(OutageUnauthFragment.class);
    }

    /**
     * Fills the three fields and taps Continue. It does not wait; callers await the next screen.
     */
    private void lookUp(OutageUnauthFragment lookup, String phone, String zip, String name) {
        View v = lookup.getView();
        ((EditText) v.findViewById(R.id.field_phone_number)).setText(phone);
        ((EditText) v.findViewById(R.id.field_zip_code)).setText(zip);
        ((EditText) v.findViewById(R.id.field_name)).setText(name);
        tap(v.findViewById(R.id.button_continue));
    }

    /**
     * Searches every account's service points for the id and returns that point's "outage" object.
     * If no point has the id, it throws an AssertionError naming the id.
     */
    private static JsonObject outage(String servicePointId) {
        for (com.google.gson.JsonElement account : Backend.state().getAsJsonArray("accounts")) {
            for (com.google.gson.JsonElement point : account.getAsJsonObject().getAsJsonArray("servicePoints")) {
                if (servicePointId.equals(point.getAsJsonObject().get("id").getAsString())) {
                    return point.getAsJsonObject().getAsJsonObject("outage");
                }
            }
        }
        throw new AssertionError("No service point " + servicePointId);
    }

    private Fragment screen() {
        return App.currentFragment(main);
    }

    /**
     * Gets the typed fragment through App.screen for main.
     */
    private <T extends Fragment> T await(Class<T> type) throws Exception {
        return App.screen(main, type);
    }

    /**
     * Advances the looper first so the list's data is in place. Then it clicks the row with a null
     * view, using the position as the row id.
     */
    private static void tapRow(ListView list, int position) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.performItemClick(null, position, position);
    }

    /** The URL a web view screen loaded after its delay. */
    private static String loadedUrl(WebViewFragment page) {
        // Advances the looper one second so the page's delayed load has been issued before its URL
        // is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView web = page.getView().findViewById(R.id.article_webview);
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Returns the text of a TextView found under parent, as a String.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

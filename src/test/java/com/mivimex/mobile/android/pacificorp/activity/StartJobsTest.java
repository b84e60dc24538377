/*
 * Robolectric tests that drive the app's launch path through App.launch and App.signIn. They check
 * the config loaded at boot, the repositories registered in ServiceLocator, deep-link handling,
 * the drawer's lock mode and menu actions, log-out, re-entry through SplashActivity, the
 * inactivity timeout and the alerts badge. App.backend() runs before every test. Navigation,
 * dialogs and delayed loads happen on posted main-looper messages, so the tests wait with
 * App.await or idleFor before asserting. Singletons such as UserManager, ConfigManager and
 * NotificationsManager are read and changed directly, so the test that disables the payments
 * feature restores it in a finally block.
 */
package com.mivimex.mobile.android.pacificorp.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dalvito.android.cfgmgr.model.Config;
import com.dalvito.android.cfgmgr.model.Feature;
import com.google.android.material.navigation.NavigationView;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.alerts.services.AlertsRepository;
import com.mivimex.mobile.android.pacificorp.fragment.DashboardFragment;
import com.mivimex.mobile.android.pacificorp.fragment.SignInFragment;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mivimex.mobile.android.pacificorp.manager.NotificationsManager;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.model.activation_recovery.ActivationRecovery;
import com.mivimex.mobile.android.pacificorp.service.PacRepository;
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator;
import com.mivimex.mobile.android.pacificorp.view.RoundedBackgroundSpan;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.Backend;
import testsupport.App;
import testsupport.AppTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: boot, splash, deep links, the main shell and its drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends AppTest {

    @Before
    public void setUp() {
        App.backend();
    }

    @Test
    public void bootLoadsTheBundledConfigAndShowsSignIn() throws Exception {
        // App.launch() returns an ActivityController (the badge test keeps it to pause and
        // resume), and get() gives the started NewMainActivity.
        NewMainActivity main = App.launch().get();

        // The feature URL of the config loaded at boot must equal Backend.baseUrl(), so the app's
        // requests in these tests go to Backend.
        assertEquals(Backend.baseUrl(), ConfigManager.getInstance(PacificorpApp.getInstance()).getConfig().getFeatureURL());
        assertNotNull(ServiceLocator.INSTANCE.get(PacRepository.class));
        assertNotNull(ServiceLocator.INSTANCE.get(AlertsRepository.class));
        // No one is signed in yet, so the first screen must be the sign-in fragment.
        assertTrue(App.currentFragment(main) instanceof SignInFragment);
    }

    @Test
    public void deepLinksAreHandedToUserManagerAtLaunch() throws Exception {
        UserManager users = UserManager.getInstance();
        // Registers pending tokens in UserManager before any link arrives. A2 belongs to msmith
        // and is only ever sent from a foreign host.
        users.createAccountActivation("jdoe", "A1");
        users.createPasswordRecovery("jdoe", "R1");
        users.createAccountActivation("msmith", "A2");

        // The host does not match the intent filter's, so this link must not become a pending
        // activation. The check below accepts either no pending activation or one whose token is
        // not A2.
        App.launch(link("https", "elsewhere.example.com", R.string.activate_user_path, "A2"));
        ActivationRecovery ignored = UserManager.getInstance().consumePendingActivation();
        assertTrue(ignored == null || !"A2".equals(ignored.getToken()));

        // With the filter's own scheme and host the link is handled. link() also appends the code,
        // mail and uid parameters that the assertions below read back.
        App.launch(link(str(R.string.intent_filter_scheme), str(R.string.intent_filter_host_name), R.string.activate_user_path, "A1"));
        ActivationRecovery activation = UserManager.getInstance().consumePendingActivation();
        assertEquals("A1", activation.getToken());
        assertEquals("jdoe", activation.getUserId());
        // The activation is expected to keep the code parameter percent-encoded as in the URL,
        // while the recovery below expects it decoded.
        assertEquals("k%2F9%3D", activation.getPacCodeToken());
        assertEquals("bWFpbA", activation.getEmail());

        App.launch(link(str(R.string.intent_filter_scheme), str(R.string.intent_filter_host_name), R.string.recover_password_path, "R1"));
        ActivationRecovery recovery = UserManager.getInstance().consumePendingPasswordRecovery();
        assertEquals("R1", recovery.getToken());
        assertEquals("k/9=", recovery.getPacCodeToken());
        assertEquals("bWFpbA", recovery.getEmail());
    }

    @Test
    public void drawerOpensOnTheDashboardOnlyAndItsItemsLeadToTheirScreens() throws Exception {
        NewMainActivity main = App.launch().get();
        DrawerLayout drawer = main.findViewById(R.id.navDrawer);
        Menu menu = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
        // Before sign-in the drawer is locked closed at the start edge.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(App.signIn(main, App.USER));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));

        // performIdentifierAction runs the item as a tap would. Once the app leaves the dashboard,
        // the drawer is locked closed again.
        menu.performIdentifierAction(R.id.contactUsFragment, 0);
        assertTrue(App.await(() -> destination(main) == R.id.contactUsFragment));
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        // Pops back to the dashboard so that the next item starts from there.
        App.nav(main).popBackStack();

        Config config = ConfigManager.getInstance(PacificorpApp.getInstance()).getConfig();
        Feature payments = config.getFeatureByName("payments");
        // Reads the payments feature from the raw config_android resource and re-parses it into a
        // separate object that the finally block can decode to restore the feature.
        JSONObject bundled = new JSONObject(new JSONObject(raw("config_android")).getJSONObject("features").getJSONObject("payments").toString());
        // Puts disabled into a fresh copy, so bundled is left unchanged.
        payments.decode(new JSONObject(bundled.toString()).put("disabled", true));
        try {
            menu.performIdentifierAction(R.id.paymentsFragment, 0);
            // A disabled feature shows its disabled message in a dialog, and navigation stays on
            // the dashboard.
            assertTrue(App.dialogShowing(payments.getDisabledMessage()));
            assertEquals(R.id.dashboardFragment, destination(main));
            ShadowDialog.getLatestDialog().dismiss();
        } finally {
            // Runs even when an assertion fails, so the Feature object held by ConfigManager's
            // config is not left disabled.
            payments.decode(bundled);
        }

        Feature news = config.getFeatureByName("news");
        menu.performIdentifierAction(R.id.newsView, 0);
        // News opens the web view screen with the news feature's URL. Savings opens the same
        // screen with the news feature's savingsUrl value.
        assertEquals(news.getUrl(), webViewUrl(main));
        App.nav(main).popBackStack();
        menu.performIdentifierAction(R.id.savingsView, 0);
        assertEquals(news.getValueForKey("savingsUrl"), webViewUrl(main));
    }

    @Test
    public void logOutAsksAndReturnsToTheSignedOutDashboard() throws Exception {
        NewMainActivity main = App.launch().get();
        assertTrue(App.signIn(main, App.USER));
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.menuLogOut, 0);
        // The prompt is showing, and the user stays signed in until it is confirmed.
        assertTrue(App.dialogShowing(main.getString(R.string.sign_out_dialog__sign_out_prompt)));
        assertTrue(UserManager.getInstance().isLoggedIn());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the prompt ends the session and returns to the sign-in fragment.
        assertTrue(App.await(() -> App.currentFragment(main) instanceof SignInFragment));
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void reopeningTheAppWhileSignedInShowsTheDashboard() throws Exception {
        // Signs in through a first activity so that UserManager holds a signed-in user for the
        // relaunch below.
        assertTrue(App.signIn(App.launch().get(), App.USER));

        // The app's process (and its signed-in user) is still there, as when a push notification
        // is tapped.
        try (ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
             ActivityController<NewMainActivity> again = Robolectric.buildActivity(NewMainActivity.class, shadowOf(splash.get()).getNextStartedActivity()).setup()) {
            // This activity is built from the intent SplashActivity started. With the user still
            // signed in, it must land on the dashboard with the drawer unlocked.
            NewMainActivity main = again.get();
            assertTrue(App.await(() -> App.currentFragment(main) instanceof DashboardFragment));
            DrawerLayout drawer = main.findViewById(R.id.navDrawer);
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        }
    }

    @Test
    public void inactivityLogsTheSignedInUserOutWithANotice() throws Exception {
        NewMainActivity main = App.launch().get();
        assertTrue(App.signIn(main, App.USER));
        // The timeout comes from the loaded config, in minutes.
        Duration threshold = Duration.ofMinutes(ConfigManager.getInstance(PacificorpApp.getInstance()).getConfig().getInactivityThresholdInMinutes());

        // Whatever the threshold, the main looper idles to 5 s before it, where the user is still
        // signed in. It then idles 10 s more, ending 5 s past the threshold, which must trigger
        // the log-out.
        shadowOf(getMainLooper()).idleFor(threshold.minusSeconds(5));
        assertTrue(UserManager.getInstance().isLoggedIn());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(App.await(() -> App.currentFragment(main) instanceof SignInFragment));
        assertFalse(UserManager.getInstance().isLoggedIn());
        // The notice stays up under the web sign-in sheet the sign-in screen opens for a known user.
        boolean notice = false;
        // Checks every dialog shown, not only the latest, since the notice need not be the newest.
        // A dialog counts only if it is still showing and its message view holds the
        // session_timed_out text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            notice |= dialog.isShowing() && message != null && main.getString(R.string.session_timed_out).contentEquals(message.getText());
        }
        assertTrue(notice);
    }

    @Test
    public void alertsBadgeFollowsTheUnreadCount() throws Exception {
        ActivityController<NewMainActivity> controller = App.launch();
        MenuItem alerts = ((NavigationView) controller.get().findViewById(R.id.navigationView)).getMenu().findItem(R.id.alertsFragment);
        NotificationsManager notifications = NotificationsManager.getInstance();

        // A count above 99 is shown as 99+. The RoundedBackgroundSpan covers exactly the padded "
        // 99+ " after the label.
        notifications.setUnreadCount(120);
        Spanned title = (Spanned) alerts.getTitle();
        assertEquals("Alerts    99+ ", title.toString());
        RoundedBackgroundSpan[] badge = title.getSpans(0, title.length(), RoundedBackgroundSpan.class);
        assertEquals(" 99+ ", title.subSequence(title.getSpanStart(badge[0]), title.getSpanEnd(badge[0])).toString());

        // While the activity is paused, the title keeps the old badge. On resume it is rebuilt
        // with the new count, 3.
        controller.pause();
        notifications.setUnreadCount(3);
        assertEquals("Alerts    99+ ", alerts.getTitle().toString());
        controller.resume();
        assertEquals("Alerts    3 ", alerts.getTitle().toString());

        // After clearing alerts, the title drops the badge and is just the label.
        notifications.clearAlerts();
        // Awaited, so the drawer's relayout runs within this test.
        assertTrue(App.await(() -> "Alerts".equals(alerts.getTitle().toString())));
    }

    private static Intent link(String scheme, String host, int path, String id) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://" + host + str(path)
                + "?id=" + id + "&code=k%2F9%3D&mail=bWFpbA&uid=jdoe"));
    }

    private static int destination(NewMainActivity main) {
        return App.nav(main).getCurrentDestination().getId();
    }

    /** The address the web view screen loads (it loads 700 ms after it starts). */
    private static String webViewUrl(NewMainActivity main) throws Exception {
        // After the web view destination is reached, idling one second lets the delayed load run,
        // so getLastLoadedUrl returns the address.
        App.await(() -> destination(main) == R.id.webViewFragment);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView page = App.currentFragment(main).requireView().findViewById(R.id.article_webview);
        return shadowOf(page).getLastLoadedUrl();
    }

    private static String raw(String name) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the raw resource by name through getIdentifier and reads all of it as UTF-8.
        // The try-with-resources block closes the stream.
        try (InputStream in = app.getResources().openRawResource(app.getResources().getIdentifier(name, "raw", app.getPackageName()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

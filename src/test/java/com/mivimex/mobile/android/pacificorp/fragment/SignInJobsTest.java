/*
 * Robolectric tests of the sign-in screen. Each test starts the app with App.launch() against
 * Backend and drives the screen through taps, the sign-in WebView's client and simulated
 * fingerprint touches. A test sets up its case by editing Backend.state() before launching, and
 * may launch several times, each launch replacing activity. screen() and tap() act on whichever
 * fragment is current, so they follow navigation. Results are checked through UserManager, started
 * intents, shown dialogs and the current fragment, mostly polled with App.await.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dalvito.android.cfgmgr.ConfigurationSwitcher;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.AddNewElectricAccountActivity;
import com.mivimex.mobile.android.pacificorp.activity.MfaActivity;
import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;
import com.mivimex.mobile.android.pacificorp.carousel.Carousel;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.view.FingerPrintDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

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
import static testsupport.App.dialogShows;

/** The sign-in screen's jobs, from the app's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends AppTest {

    /**
     * Reassigned by every launch() call, so the helpers always act on the most recently started
     * activity.
     */
    private NewMainActivity activity;

    @Before
    public void setUp() {
        // Runs before each test; tests then edit Backend.state() before calling launch(), so edits
        // made after a launch only affect the next one.
        App.backend();
    }

    private void launch() throws Exception {
        // Can be called more than once per test, for example to sign in again after changing
        // Backend state; the earlier activity is simply no longer used.
        activity = App.launch().get();
    }

    private Fragment screen() {
        // Looked up on every call, so after a navigation it returns the new fragment, not the one
        // seen before.
        return App.currentFragment(activity);
    }

    private void tap(int id) {
        // requireView() throws if the current fragment has no view yet, so callers must wait for
        // the screen to be shown first.
        screen().requireView().findViewById(id).performClick();
    }

    /** Sign In, then the sign-in page's redirect (for the user, or this one) handed to the web client. */
    private void webSignIn(String userId, String redirect) throws Exception {
        tap(R.id.btnSignIn);
        WebView page = App.webSignInPage(screen());
        // With redirect null, App.postSignInPage builds the redirect for userId from the last URL
        // the page loaded. A non-null redirect is used as given, as with a code the Backend never
        // issued.
        String location = redirect != null ? redirect : App.postSignInPage(shadowOf(page).getLastLoadedUrl(), userId);
        // Calling the client's shouldOverrideUrlLoading directly plays the page navigating to the
        // redirect, which is where the screen picks up the sign-in result.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, location);
    }

    private void noFingerprintReader() {
        // Tests that expect sign-in to go straight on to the next screen switch the reader off;
        // optInToFingerprint leaves it on and gets the fingerprint offer first.
        FingerprintReader.setHardwarePresent(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void webSignInOpensTheDashboard() throws Exception {
        launch();
        assertTrue(App.signIn(activity, App.USER));
        assertTrue(UserManager.getInstance().isLoggedIn());
        // Later calls carry Base64 of "userId:token", the token from the sign-in reply's header.
        String token = new String(Base64.decode(PacificorpStitchManager.getInstance().getToken(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        assertTrue(token, token.startsWith(App.USER + ":") && token.length() > App.USER.length() + 1);
    }

    @Test
    public void webSignInGoesToTheMfaPickerOrToAddingAnAccount() throws Exception {
        noFingerprintReader();
        launch();
        webSignIn("jdoe", null);
        // peekNextStartedActivity only looks at the recorded start, while getNextStartedActivity
        // consumes it, so the later check after the second sign-in sees a fresh start.
        assertTrue(App.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MfaActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("PICKER", picker.getStringExtra("mode"));

        // Empties the accounts of the second user entry in Backend state; signing in as App.USER
        // must then lead to adding an account, so this entry has to be App.USER's.
        Backend.state().getAsJsonArray("users").get(1).getAsJsonObject().add("accounts", new JsonArray());
        launch();
        webSignIn(App.USER, null);
        assertTrue(App.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        assertEquals(AddNewElectricAccountActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRejectedCodeOrAFailedPageShowsTheErrorAndStaysSignedOut() throws Exception {
        noFingerprintReader();
        launch();
        // No user id is needed because the redirect is given, and its code was never issued, so
        // the exchange is refused.
        webSignIn(null, "msauth://com.mivimex.mobile.android.pacificpower/auth?code=never-issued");
        assertTrue(dialogShows("Your sign-in could not be completed. Please sign in again."));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(screen() instanceof SignInFragment);

        // A part of the page that fails to load (an image, say) leaves the page open; the page
        // itself failing ends sign-in with an error.
        ShadowAlertDialog.reset();
        tap(R.id.btnSignIn);
        WebView page = App.webSignInPage(screen());
        WebResourceError notFound = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // A failure with isForMainFrame false must leave the sign-in page (the fragment tagged
        // AZURE) open; idling the main looper first runs any work the error posted.
        shadowOf(page).getWebViewClient().onReceivedError(page, load(page, false), notFound);
        shadowOf(getMainLooper()).idle();
        assertNotNull(screen().getParentFragmentManager().findFragmentByTag("AZURE"));
        // The same error for the page's own main-frame load ends sign-in with the generic
        // web-service error.
        shadowOf(page).getWebViewClient().onReceivedError(page, load(page, true), notFound);
        assertTrue(dialogShows(activity.getString(R.string.webservice_generic_error)));
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    /** A load of the page's own address, as the page itself or as a part of it. */
    private static WebResourceRequest load(WebView page, boolean mainFrame) {
        // getUrl re-reads the page's last loaded URL on each call rather than capturing it once;
        // only mainFrame differs between the two requests built.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(shadowOf(page).getLastLoadedUrl()); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    /** Signs in on the web and opts in to fingerprint sign-in with a touch. */
    private void optInToFingerprint() throws Exception {
        // With MFA on, sign-in would ask for the texted code as well (MfaJobsTest).
        DashboardJobsTest.user(App.USER).addProperty("mfaStatus", "DISABLED");
        // MFA is switched off before this launch so that web sign-in goes straight to the
        // fingerprint offer.
        launch();
        webSignIn(App.USER, null);
        assertTrue(dialogShows(activity.getString(R.string.auth__fingerprint_enable_permission)));
        // Accepting the offer starts a fingerprint scan.
        App.answerDialog(AlertDialog.BUTTON_POSITIVE);
        // await retries touch() until a touch is accepted, that is, until the reader is listening.
        assertTrue(App.await(FingerprintReader::touch));
        assertTrue(App.await(() -> screen() instanceof DashboardFragment));
        assertEquals("ENABLED", UserManager.getInstance().getFingerPrintStatus());
    }

    @Test
    public void fingerprintSignInUsesTheStoredTokenUntilItExpires() throws Exception {
        optInToFingerprint();
        // The token is stored after the opt-in. Decoded as ISO-8859-1, any byte maps to a
        // character, so the check works on encrypted bytes and fails only if the plain user:token
        // text is in it.
        String stored = UserManager.getInstance().getEncryptedPassword();
        assertNotNull(stored);
        assertFalse(new String(Base64.decode(stored, Base64.NO_WRAP), StandardCharsets.ISO_8859_1).contains(App.USER + ":"));

        // The next start offers the fingerprint at once; a touch signs in with the stored token.
        launch();
        // No sign-in tap is needed here; the next start offers the fingerprint at once and a touch
        // signs in with the stored token.
        assertTrue(App.await(FingerprintReader::touch));
        assertTrue(App.await(() -> screen() instanceof DashboardFragment));
        assertEquals(App.USER, UserManager.getInstance().getUsername());

        // Once the server has forgotten the session, the stored authorisation expires.
        Backend.reset();
        // After Backend.reset the stored token no longer matches a session, so the fingerprint
        // sign-in is refused as timed out.
        launch();
        assertTrue(App.await(FingerprintReader::touch));
        assertTrue(dialogShows(activity.getString(R.string.authorization_timed_out_biometrics)));
        assertTrue(UserManager.getInstance().isAuthorizationExpired());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void fingerprintKeysLostWithTheEnrolledFingersTurnFingerprintSignInOff() throws Exception {
        optInToFingerprint();
        // Unenrolling and re-enrolling a finger leaves a finger enrolled, but the key made at
        // opt-in is lost, so the next fingerprint sign-in fails.
        FingerprintReader.setFingerEnrolled(activity, false);
        FingerprintReader.setFingerEnrolled(activity, true);
        launch();
        assertTrue(App.await(FingerprintReader::touch));
        // The prompt is found by its class-name tag in the current screen's fragment manager.
        FingerPrintDialog prompt = (FingerPrintDialog) screen().getParentFragmentManager().findFragmentByTag(FingerPrintDialog.class.getName());
        assertTrue(App.await(() -> activity.getString(R.string.auth__fingerprint__error_msg).contentEquals(
                ((TextView) prompt.getDialog().findViewById(R.id.finger_print_error_tv)).getText())));
        // Losing the key resets the status to NOT SET and deletes the stored token, so fingerprint
        // sign-in is off until the user opts in again.
        assertEquals("NOT SET", UserManager.getInstance().getFingerPrintStatus());
        assertNull(UserManager.getInstance().getEncryptedPassword());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void theCarouselShowsTheFeedsSlidesFlipsAndOpensTheirLinks() throws Exception {
        launch();
        View view = screen().requireView();
        Carousel carousel = view.findViewById(R.id.carousel);
        // The carousel starts with the three seeded slides, and each slide's image must finish
        // loading.
        assertTrue(App.await(() -> carousel.getChildCount() == 3));
        for (int i = 0; i < 3; i++) {
            assertNotNull(((ImageView) carousel.getChildAt(i).findViewById(R.id.image)).getDrawable());
        }
        assertEquals(0, carousel.getDisplayedChild());
        // Five seconds of main-looper time move the display from slide 0 to slide 1, and the
        // breadcrumbs' private activeIndex follows to 1.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, carousel.getDisplayedChild());
        assertEquals(1, (int) ReflectionHelpers.getField(view.findViewById(R.id.bread_crumbs), "activeIndex"));

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a tap, which opens the link of
        // the slide being shown.
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        carousel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertTrue(App.await(() -> screen() instanceof WebViewFragment));
        String link = screen().requireArguments().getString(WebViewFragment.TARGET_URL);
        // The test only requires that the opened link is one of the three slide pages on Backend's
        // base URL.
        assertTrue(link, link.matches(Backend.baseUrl() + "/web/(summer-savings|outage-preparedness|paperless)\\.html"));
    }

    /** Starts with this carousel feed (null: none at all) and says whether the logo stands in for the carousel. */
    private boolean logoShownFor(JsonArray articles) throws Exception {
        // Reset first so that each call edits the seeded feed, not the one left by the previous
        // call.
        Backend.reset();
        JsonObject feeds = Backend.state().getAsJsonObject("feeds");
        if (articles == null) {
            // null removes the feed entry altogether, so fetching it fails; otherwise only the
            // article list is replaced.
            feeds.remove("/news/carousel.xml");
        } else {
            feeds.getAsJsonObject("/news/carousel.xml").add("articles", articles);
        }
        launch();
        View view = screen().requireView();
        boolean logo = App.await(() -> {
            // Each poll advances the looper by 100 ms so that the feed load and image loads can
            // finish between checks.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.findViewById(R.id.surrogate_carousel).getVisibility() == View.VISIBLE;
        });
        // The logo counts as standing in only when it is visible and the carousel has no slides at
        // all.
        return logo && ((Carousel) view.findViewById(R.id.carousel)).getChildCount() == 0;
    }

    @Test
    public void anEmptyOrFailedFeedLeavesTheLogo() throws Exception {
        // Read before any reset, so this is the seeded article list; the copies below leave it
        // untouched.
        JsonArray seed = Backend.state().getAsJsonObject("feeds").getAsJsonObject("/news/carousel.xml").getAsJsonArray("articles");
        JsonArray broken = seed.deepCopy();
        for (int i = 0; i < broken.size(); i++) {
            // Points every article at a missing image, so no slide can be built.
            broken.get(i).getAsJsonObject().addProperty("image", "carousel/missing" + i + ".jpg");
        }
        assertTrue(logoShownFor(new JsonArray()));
        assertTrue(logoShownFor(null));
        assertTrue(logoShownFor(broken));

        // One image missing: the other slides show.
        JsonArray oneBroken = seed.deepCopy();
        // Only the first article's image is missing, so two of the three slides remain.
        oneBroken.get(0).getAsJsonObject().addProperty("image", "carousel/missing.jpg");
        Backend.reset();
        Backend.state().getAsJsonObject("feeds").getAsJsonObject("/news/carousel.xml").add("articles", oneBroken);
        launch();
        Carousel carousel = screen().requireView().findViewById(R.id.carousel);
        assertTrue(App.await(() -> carousel.getChildCount() == 2));
        // One more second of idle time shows that no slide is added late.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, carousel.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertNotNull(((ImageView) carousel.getChildAt(i).findViewById(R.id.image)).getDrawable());
        }
    }

    /** Long-presses the logo and picks the environment from the list it opens (titled with the current one). */
    private void switchTo(View view, String from, String to) {
        // performLongClick returns true only if the long press was handled, here by opening the
        // environment picker.
        assertTrue(view.findViewById(R.id.imgLogo).performLongClick());
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(from, shadowOf(picker).getTitle().toString());
        // Picks the item by its text; the picker's title is the environment in use before the
        // switch.
        shadowOf(picker).clickOnItem(Arrays.asList(shadowOf(picker).getItems()).indexOf(to));
        // The choice is confirmed by reading the environment back from ConfigManager.
        assertEquals(to, ConfigManager.getInstance((PacificorpApp) RuntimeEnvironment.getApplication()).getManager().getEnvironment());
    }

    @Test
    public void theLogoSwitchesTheEnvironment() throws Exception {
        launch();
        View view = screen().requireView();
        TextView shown = view.findViewById(R.id.environment_display);
        // The environment label is hidden in PRODUCTION and shows the name of any other
        // environment.
        assertEquals(View.GONE, shown.getVisibility());
        switchTo(view, "PRODUCTION", "TEST");
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals("TEST", shown.getText().toString());
        switchTo(view, "TEST", "PRODUCTION");
        assertEquals(View.GONE, shown.getVisibility());

        // A release build requires a password, which no build holds: the switch is refused.
        ConfigurationSwitcher gated = new ConfigurationSwitcher(
                ConfigManager.getInstance((PacificorpApp) RuntimeEnvironment.getApplication()).getManager());
        // A second switcher is attached to the same logo and label, with a companion and a
        // password both required.
        ImageView logo = view.findViewById(R.id.imgLogo);
        gated.attachView(logo, shown);
        gated.setCompanionRequired(true);
        gated.setPasswordRequired(true);
        ShadowAlertDialog.reset();
        // With the password required, the long press is not handled and no picker dialog appears.
        assertFalse(logo.performLongClick());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theSignInLinksReachTheirDestinations() throws Exception {
        launch();
        String base = Backend.baseUrl();
        // Each row pairs a view id with the exact URL its tap must open.
        Object[][] links = {
                {R.id.tvTos, base + "/web/terms-of-use.html"},
                {R.id.tvPrivacyPolicy, base + "/web/privacy-policy.html"},
                {R.id.btnNews, base + "/web/news.html"},
                {R.id.btnWaysToSave, base + "/web/savings.html"}};
        for (Object[] link : links) {
            tap((int) link[0]);
            assertTrue(App.await(() -> screen() instanceof WebViewFragment));
            assertEquals(link[1], screen().requireArguments().getString(WebViewFragment.TARGET_URL));
            // 700 ms of idle time let WebViewFragment load its page before the loaded URL is read.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
            WebView page = screen().requireView().findViewById(R.id.article_webview);
            assertEquals(link[1], shadowOf(page).getLastLoadedUrl());
            // The page is on the stand-in's host, so it gets the token header.
            assertTrue(shadowOf(page).getLastAdditionalHttpHeaders().containsKey("UserAuthToken"));
            // Each link returns to SignInFragment before the next one, so every tap is made on the
            // sign-in screen.
            App.nav(activity).popBackStack();
            assertTrue(App.await(() -> screen() instanceof SignInFragment));
        }
        // Contact Us and Power Outages open app screens rather than web pages, so only the
        // fragment type is checked.
        tap(R.id.tvContactUs);
        assertTrue(App.await(() -> screen() instanceof ContactUsFragment));
        App.nav(activity).popBackStack();
        assertTrue(App.await(() -> screen() instanceof SignInFragment));
        tap(R.id.btnPowerOutages);
        assertTrue(App.await(() -> screen() instanceof OutageHubFragment));
    }
}

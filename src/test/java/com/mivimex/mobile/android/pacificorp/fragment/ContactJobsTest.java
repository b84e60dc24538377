/*
 * Runs the app under Robolectric from launch against the test backend and checks several screens:
 * the contact screen's dialler and browser intents, the social media rows with and without the
 * matching apps installed, the news web view's delayed load, progress and back keys, which URLs
 * carry the token header, and the ways-to-save feed both online and offline. setUp prepares the
 * backend and then launches the activity, so each test starts from the app's first screen. The
 * private helpers at the end tap views, navigate through App and wait for a fragment type. A test
 * that changes the shared configuration puts it back in a finally block.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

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
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import backend.Backend;
import testsupport.App;
import testsupport.AppTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.App.latestDialog;
import static testsupport.App.message;
import static testsupport.App.tap;

/**
 * Contact us, social media, the web view screen and ways to save, from the app's start against
 * the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest extends AppTest {

    /**
     * The activity launched in setUp. Started intents are read from its shadow, and every fragment
     * lookup goes through it.
     */
    private NewMainActivity main;

    @Before
    public void setUp() throws Exception {
        // The backend helper runs before launch, so the launched app already finds it in place.
        App.backend();
        main = App.launch().get();
    }

    @Test
    public void contactUs() throws Exception {
        tap(screen().getView().findViewById(R.id.tvContactUs));
        ContactUsFragment contact = await(ContactUsFragment.class);

        // A call row asks first, then opens the dialler with the number from strings.
        tap(contact.getView().findViewById(R.id.tab_customer_service_es));
        // This row shows a confirmation first. Its message is the number, and its positive label
        // is the Spanish call word, matching the row's Spanish customer service tab.
        AlertDialog confirm = latestDialog();
        assertEquals("1-800-555-0101", message(confirm));
        assertEquals("Llamar", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Nothing has started yet, which shows that the dialler waits for the confirmation.
        assertNull(shadowOf(main).getNextStartedActivity());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, so the looper is idled before the started
        // intent is read.
        shadowOf(getMainLooper()).idle();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dashes of the shown number are dropped in the tel: URI.
        assertEquals("tel:18005550101", dial.getDataString());

        // The website row opens the browser without any confirmation. getNextStartedActivity
        // consumes each intent, so the dial intent read above cannot come back here.
        tap(contact.getView().findViewById(R.id.tab_website));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.pacificpower.example.com", browser.getDataString());

        // Social media: its disabled message while the feature is off, the screen when it is on.
        JSONObject bundled = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/res/raw/config_android.json")),
                StandardCharsets.UTF_8)).getJSONObject("features").getJSONObject("socialMedia");
        // The try/finally decodes the bundled feature back in, because the config lives in the
        // ConfigManager singleton and would otherwise stay disabled for later tests.
        try {
            // Parsing bundled.toString() makes a copy, so put("disabled") leaves bundled unchanged
            // for the restore in finally.
            socialMediaFeature().decode(new JSONObject(bundled.toString()).put("disabled", true));
            tap(contact.getView().findViewById(R.id.tab_social_media));
            assertEquals(bundled.getString("disabledMessage"), message(latestDialog()));
            // While the feature is off the tap does not navigate, so the contact fragment is still
            // the current screen.
            assertSame(contact, screen());
            // The message dialog is dismissed so that the next latestDialog call does not find it.
            latestDialog().dismiss();
        } finally {
            socialMediaFeature().decode(bundled);
        }
        // With the bundled settings back in place, the same tap now reaches the social media
        // screen.
        tap(contact.getView().findViewById(R.id.tab_social_media));
        await(SocialMediaFragment.class);
    }

    /** Without the Twitter and Facebook apps, each row opens its page in the browser. */
    @Test
    public void socialMedia() throws Exception {
        View rows = openSocialMedia().getView();
        // The title of the second Twitter row is the account handle, which is also the path of the
        // web URL it opens below.
        assertEquals("UtilityOutages", ((TextView) rows.findViewById(R.id.tab_twitter2).findViewById(R.id.title)).getText().toString());

        tap(rows.findViewById(R.id.tab_twitter2));
        // With no Twitter app installed, the row opens the account's https page.
        assertEquals("https://twitter.com/UtilityOutages", shadowOf(main).getNextStartedActivity().getDataString());
        tap(rows.findViewById(R.id.tab_facebook));
        // The Facebook page is served from the backend's /web path, so the configured URLs point
        // at the backend.
        assertEquals(Backend.baseUrl() + "/web/facebook.html", shadowOf(main).getNextStartedActivity().getDataString());
        tap(rows.findViewById(R.id.tab_youtube));
        Intent youtube = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals(Backend.baseUrl() + "/web/youtube.html", youtube.getDataString());
    }

    /**
     * With the apps installed, Twitter opens the account in its app; Facebook opens the page URL
     * from version 3002850 on and the page id before it.
     */
    @Test
    public void socialMediaApps() throws Exception {
        // install also registers a launcher activity for the package, so intent resolution on the
        // package manager finds it.
        install("com.twitter.android", 1);
        // Version 3002850 is exactly the threshold, so the Facebook row uses the facewebmodal href
        // form.
        install("com.facebook.katana", 3002850);
        View rows = openSocialMedia().getView();

        tap(rows.findViewById(R.id.tab_twitter1));
        assertEquals("twitter://user?screen_name=UtilityNews", shadowOf(main).getNextStartedActivity().getDataString());
        tap(rows.findViewById(R.id.tab_facebook));
        assertEquals("fb://facewebmodal/f?href=" + Backend.baseUrl() + "/web/facebook.html", shadowOf(main).getNextStartedActivity().getDataString());

        install("com.facebook.katana", 3002849);
        tap(rows.findViewById(R.id.tab_facebook));
        assertEquals("fb://page/100000000000001", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void webView() throws Exception {
        tap(screen().getView().findViewById(R.id.btnNews));
        WebViewFragment page = await(WebViewFragment.class);
        WebView web = page.getView().findViewById(R.id.article_webview);
        View progress = page.getView().findViewById(R.id.progress_bar);
        // The title bar shows the news drawer item's string.
        assertEquals(main.getString(R.string.drawer__item__news), page.getPacBar().getTitleText().toString());

        // The page loads after the screen's delay, with the progress showing until it is done.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(web).getLastLoadedUrl());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Backend.baseUrl() + "/web/news.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Robolectric's WebView does not load pages, so the test calls the fragment's registered
        // client onPageFinished itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, progress.getVisibility());

        // Back steps through the pages first, then leaves them to the screen.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(Backend.baseUrl() + "/web/summer-savings.html");
        // The framework hands keys to the view's key listener (the web view's own dispatch is not
        // run here).
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back key goes back in the page history and reports that it handled the key.
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // The second back key finds no history left and returns false, leaving the key to the
        // screen. goBack was still called only once.
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    /** The UserAuthToken header goes with the config's Stitch host and scheme only. */
    @Test
    public void tokenHeaderOnlyForTheStitchHost() throws Exception {
        // The backend's own URL carries the header.
        assertTrue(headersFor(Backend.baseUrl() + "/web/usage/jdoe-AG-5001").containsKey("UserAuthToken"));
        // An uppercase scheme and host still get the header, so the match ignores letter case, and
        // a different path does not stop it.
        assertTrue(headersFor("HTTP://LOCALHOST:9/other").containsKey("UserAuthToken"));
        // Another scheme and port on the same host name get no header.
        assertFalse(headersFor("https://localhost:18089/web/news.html").containsKey("UserAuthToken"));
        assertFalse(headersFor("http://www.example.com/web/news.html").containsKey("UserAuthToken"));
        // An empty URL gets no header either.
        assertFalse(headersFor("").containsKey("UserAuthToken"));
    }

    /**
     * The ways-to-save feed lists its titles and a row opens the article; nothing in the app
     * opens the screen, so the test goes to its graph entry.
     */
    @Test
    public void waysToSave() throws Exception {
        // Navigates straight to the destination id in the nav graph.
        App.nav(main).navigate(R.id.waysToSaveFragment);
        WaysToSaveFragment ways = await(WaysToSaveFragment.class);
        ListView list = ways.getView().findViewById(R.id.ways_to_save_list_view);
        // The adapter is set only after the feed answer arrives, so the test waits for it.
        assertTrue(App.await(() -> list.getAdapter() != null));
        assertEquals(3, list.getAdapter().getCount());
        // Position 1 is the second of the three feed items.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Use a smart thermostat", ((TextView) row.findViewById(R.id.news_item_title)).getText().toString());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clicks position 1 with id 1, so the article for the second item opens.
        list.performItemClick(row, 1, 1);
        ArticleFragment article = await(ArticleFragment.class);
        WebView web = article.getView().findViewById(R.id.article_webview);
        // The article's web view loads that item's page from the backend.
        assertEquals(Backend.baseUrl() + "/web/smart-thermostat.html", shadowOf(web).getLastLoadedUrl());
    }

    /** Without a connection the feed shows the error, and its button leaves the screen. */
    @Test
    public void waysToSaveOffline() throws Exception {
        // With no active network info, the app sees no connection.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        App.nav(main).navigate(R.id.waysToSaveFragment);
        await(WaysToSaveFragment.class);
        // The instanceof check makes sure latestDialog returns an AlertDialog before its message
        // is compared with the no_internet string.
        assertTrue(App.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && message(latestDialog()).equals(main.getString(R.string.no_internet))));
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The dialog's positive button navigates, and in this test, with no user signed in, it
        // lands on SignInFragment.
        await(com.mivimex.mobile.android.pacificorp.fragment.SignInFragment.class);
    }

    // ---- driving the app

    private SocialMediaFragment openSocialMedia() throws Exception {
        // Goes from the current screen through Contact Us to the social media row, waiting for
        // each fragment in turn.
        tap(screen().getView().findViewById(R.id.tvContactUs));
        tap(await(ContactUsFragment.class).getView().findViewById(R.id.tab_social_media));
        return await(SocialMediaFragment.class);
    }

    /**
     * Opens the web view on url, waits a second for the delayed load, and reads the extra headers
     * of the last load. It then pops back so the next call starts from the same screen.
     */
    private Map<String, String> headersFor(String url) throws Exception {
        App.nav(main).navigate(R.id.webViewFragment, WebViewFragment.newInstanceBundle(url, "Test", "Test"));
        WebViewFragment page = await(WebViewFragment.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Map<String, String> headers = shadowOf((WebView) page.getView().findViewById(R.id.article_webview)).getLastAdditionalHttpHeaders();
        App.nav(main).popBackStack();
        return headers;
    }

    /**
     * Registers the package with the given versionCode, plus a ".Main" activity with a MAIN,
     * LAUNCHER and DEFAULT filter. This lets intent resolution on the package find a launchable
     * activity.
     */
    private void install(String packageName, int versionCode) {
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        packages.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    /**
     * Returns the live feature object from the singleton config, so decoding into it changes the
     * running app's setting.
     */
    private static com.dalvito.android.cfgmgr.model.Feature socialMediaFeature() {
        return ConfigManager.getInstance(PacificorpApp.getInstance()).getConfig().getFeatureByName("socialMedia");
    }

    /**
     * The fragment App reports as currently shown in main.
     */
    private Fragment screen() {
        return App.currentFragment(main);
    }

    /**
     * Waits until a fragment of the given type is shown in main, then returns it.
     */
    private <T extends Fragment> T await(Class<T> type) throws Exception {
        return App.screen(main, type);
    }
}

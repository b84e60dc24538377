package testsupport;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.MfaActivity;
import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;
import com.mivimex.mobile.android.pacificorp.activity.SplashActivity;
import com.mivimex.mobile.android.pacificorp.carousel.SlideCache;
import com.mivimex.mobile.android.pacificorp.fragment.DashboardFragment;
import com.mivimex.mobile.android.pacificorp.fragment.MfaVerifyCodeFragment;
import com.mivimex.mobile.android.pacificorp.fragment.SignInFragment;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse;
import com.mivimex.mobile.android.pacificorp.util.ClickThrottling;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, against the stand-in backend: SplashActivity, then the
 * NewMainActivity it starts. Helpers for the tests of the app's jobs.
 */
public final class App {

    private App() {
    }

    /** The NewMainActivity of the last launch (the process keeps it from test to test), and what it last started for a result. */
    private static ActivityController<NewMainActivity> main;
    private static ShadowActivity.IntentForResult started;
    private static ActivityController<? extends Activity> startedActivity;

    /** The stand-in backend, running and back at its seed data. */
    public static void backend() {
        Backend.start();
        Backend.reset();
    }

    /**
     * Launches SplashActivity (with an optional deep link) and follows it to NewMainActivity. An
     * earlier launch's activity is ended first, so its view models leave the process-wide buses.
     */
    public static ActivityController<NewMainActivity> launch(Intent launcher) throws Exception {
        end();
        // A launch is a new process: the user manager starts again from what is stored, the
        // carousel's slide cache empty (their singletons would outlive a test).
        ReflectionHelpers.setStaticField(UserManager.class, "singleton", null);
        ReflectionHelpers.setStaticField(SlideCache.class, "singleton", null);
        noTapThrottled();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The platform's record of activities started for a result holds every start: drop this one.
        shadowOf(splash).getNextStartedActivityForResult();
        main = Robolectric.buildActivity(NewMainActivity.class, next).setup();
        await(() -> currentFragment(main.get()) != null);
        return main;
    }

    /**
     * The activity the launched app started for a result, as the platform runs it: the app's
     * activity stops and the started one is created from the intent (null if none of this type).
     */
    public static <T extends Activity> ActivityController<T> started(Class<T> type) {
        ShadowActivity.IntentForResult next = shadowOf(main.get()).peekNextStartedActivityForResult();
        if (next == null || !next.intent.getComponent().getClassName().equals(type.getName())) {
            return null;
        }
        started = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause().stop();
        ActivityController<T> activity = Robolectric.buildActivity(type, started.intent).setup();
        startedActivity = activity;
        return activity;
    }

    /** Hands the finished started activity's result back to the app's activity, which resumes. */
    public static void finished(Activity activity) {
        shadowOf(main.get()).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        main.restart().start().resume();
        end(startedActivity);
    }

    /**
     * Ends the launched app's activities. Run at a test's end, it leaves no traversal of their
     * windows waiting: the next test's start would run it with no application and fail.
     */
    public static void end() {
        end(startedActivity);
        if (main != null && !main.get().isDestroyed()) {
            try {
                main.pause().stop().destroy();
            } catch (IllegalStateException e) {
                // An earlier test's activity may still wait on a traversal of that test's looper:
                // it is destroyed all the same, only taking its window away fails.
            }
        }
    }

    /** Ends a started activity as the platform does once it is finished (its screens leave the buses). */
    private static void end(ActivityController<? extends Activity> activity) {
        if (activity != null && !activity.get().isDestroyed()) {
            activity.pause().stop().destroy();
        }
    }

    /** The fragment the MFA activity shows now. */
    public static Fragment mfaFragment(MfaActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.mfa_nav_host_fragment);
        return host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    public static ActivityController<NewMainActivity> launch() throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    public static NavController nav(NewMainActivity activity) {
        return Navigation.findNavController(activity, R.id.my_nav_host_fragment);
    }

    /** The fragment the main nav host shows now. */
    public static Fragment currentFragment(NewMainActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);
        return host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** A seed user with energy accounts and MFA enabled: signIn enters its code, then the dashboard shows. */
    public static final String USER = "msmith";

    /**
     * Signs the user in from the sign-in screen as a person does: Sign In opens the web sheet,
     * the stand-in's sign-in page is posted with the user id, and its msauth: redirect (code) goes
     * to the sheet's web client as the browser would hand it on; the fingerprint opt-in prompt is
     * answered "not now"; with MFA on, the code the stand-in texted is entered. Returns once the
     * dashboard shows (false if it doesn't, e.g. the user's MFA status opens the picker instead).
     */
    public static boolean signIn(NewMainActivity activity, String userId) throws Exception {
        if (!await(() -> currentFragment(activity) instanceof SignInFragment)) {
            return false;
        }
        // Earlier starts for a result (sign-up, recovery, ...) leave the record: what follows is sign-in's.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
        }
        Fragment signIn = currentFragment(activity);
        signIn.requireView().findViewById(R.id.btnSignIn).performClick();
        WebView page = webSignInPage(signIn);
        String redirect = postSignInPage(shadowOf(page).getLastLoadedUrl(), userId);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        return await(() -> {
            if (dialogShowing(activity.getString(R.string.auth__fingerprint_enable_permission))) {
                answerDialog(DialogInterface.BUTTON_NEGATIVE);
            }
            return currentFragment(activity) instanceof DashboardFragment
                    || shadowOf(activity).peekNextStartedActivityForResult() != null;
        }) && (currentFragment(activity) instanceof DashboardFragment || enterMfaCode(activity));
    }

    private static boolean enterMfaCode(NewMainActivity activity) throws Exception {
        if (UserManager.getInstance().getAuthenticatedUser() == null || UserManager.getInstance().getAuthenticatedUser().getMfaStatus() != PacUserResponse.MfaStatus.ENABLED) {
            return false;
        }
        MfaActivity mfa = started(MfaActivity.class).get();
        await(() -> mfaFragment(mfa) instanceof MfaVerifyCodeFragment);
        Fragment code = mfaFragment(mfa);
        code.requireView().<EditText>findViewById(R.id.et_sms_code).setText(Backend.lastSmsCode());
        code.requireView().findViewById(R.id.btn_submit).performClick();
        await(mfa::isFinishing);
        finished(mfa);
        return await(() -> currentFragment(activity) instanceof DashboardFragment);
    }

    /** No tap has been throttled yet: each test's clock starts again near zero, behind an earlier test's last tap. */
    public static void noTapThrottled() {
        ReflectionHelpers.setStaticField(ClickThrottling.class, "mLastClickTime", Long.MIN_VALUE / 2);
    }

    /** Waits until the activity shows a screen of this type with its view made, and returns it. */
    public static <T extends Fragment> T screen(NewMainActivity activity, Class<T> type) throws Exception {
        assertTrue("expected " + type.getSimpleName() + " but was " + currentFragment(activity),
                await(() -> type.isInstance(currentFragment(activity)) && currentFragment(activity).getView() != null));
        return type.cast(currentFragment(activity));
    }

    /** Taps a view a second after the last tap, as the click throttles require. */
    public static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    /** The latest dialog, an app AlertDialog. */
    public static AlertDialog latestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** The message of a dialog, empty if it has none. */
    public static String message(AlertDialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** Whether the latest dialog is showing with this message. */
    public static boolean dialogShowing(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof ProgressDialog) {
            return dialog.isShowing() && message.contentEquals(shadowOf((ProgressDialog) dialog).getMessage());
        }
        TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return text != null && message.contentEquals(text.getText());
    }

    /** Waits until the latest dialog shows with this message. */
    public static boolean dialogShows(String message) throws Exception {
        return await(() -> dialogShowing(message));
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the latest dialog, an app AlertDialog. */
    public static void answerDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The web sign-in sheet's WebView once it has loaded the page getAuthUrl named. */
    public static WebView webSignInPage(Fragment signIn) throws Exception {
        WebView[] page = new WebView[1];
        await(() -> {
            Fragment sheet = signIn.getParentFragmentManager().findFragmentByTag("AZURE");
            page[0] = sheet instanceof DialogFragment && sheet.getView() != null
                    ? (WebView) sheet.requireView().findViewById(R.id.article_webview) : null;
            return page[0] != null && shadowOf(page[0]).getLastLoadedUrl() != null;
        });
        return page[0];
    }

    /** Posts the sign-in page's form for the user and returns where it redirects (null if it doesn't). */
    public static String postSignInPage(String pageUrl, String userId) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(new URL(pageUrl), "/auth/signin").openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("userId=" + URLEncoder.encode(userId, "UTF-8") + "&password=x").getBytes(StandardCharsets.UTF_8));
        }
        String location = connection.getResponseCode() == 302 ? connection.getHeaderField("Location") : null;
        connection.disconnect();
        return location;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        return LocalHttp.await(condition, 10000);
    }
}

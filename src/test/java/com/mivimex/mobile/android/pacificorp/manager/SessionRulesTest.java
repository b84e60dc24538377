package com.mivimex.mobile.android.pacificorp.manager;

import android.app.Dialog;
import android.widget.TextView;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;
import com.mivimex.mobile.android.pacificorp.fragment.ContactUsFragment;
import com.mivimex.mobile.android.pacificorp.fragment.SignInFragment;
import com.mivimex.mobile.android.pacificorp.service.PacRepository;
import com.mivimex.mobile.android.pacificorp.service.PacStitchException;
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator;
import com.mivimex.mobile.android.pacificorp.service.error.ServiceRequestErrorHandler;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import backend.Backend;
import retrofit.RetrofitError;
import retrofit.client.Response;
import testsupport.App;
import testsupport.AppTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * How a session ends: a 401 from the Stitch client (PacificorpStitchManager's response-code
 * callback), a 401/403 seen by the error handler's logout monitor, and the inactivity countdown
 * with the time spent away (AutoLogoutManager, as NewMainActivity and the screens drive it).
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest extends AppTest {

    private static final String NEWS_FAILED = "The news could not be loaded.";

    @Before
    public void setUp() {
        App.backend();
    }

    @Test
    public void unauthorizedReplyExpiresTheAuthorizationAndEndsASignedInSession() throws Exception {
        NewMainActivity main = App.launch().get();
        UserManager users = UserManager.getInstance();
        // Signed out, the authorization is marked expired and nothing else happens.
        assertEquals(Integer.valueOf(401), userInformationError());
        assertTrue(users.isAuthorizationExpired());
        assertFalse(AutoLogoutManager.getInstance().isSessionExpired.getValue());

        assertTrue(App.signIn(main, App.USER));
        assertFalse(users.isAuthorizationExpired());
        users.setFingerPrintStatus(UserManager.FINGERPRINT_STATUS_DISABLED);

        // The stand-in forgets its sessions, as when the token expires on the server.
        Backend.reset();
        assertEquals(Integer.valueOf(401), userInformationError());
        assertTrue(App.await(() -> App.currentFragment(main) instanceof SignInFragment));
        assertFalse(users.isLoggedIn());
        assertTrue(noticeShowing(main.getString(R.string.authorization_timed_out)));
        assertEquals(UserManager.FINGERPRINT_STATUS_NOT_SET, users.getFingerPrintStatus());
    }

    @Test
    public void errorHandlerEndsTheSessionOn401Or403OnlyWhileSignedIn() throws Exception {
        NewMainActivity main = App.launch().get();
        DialogNotifier notifier = new DialogNotifier(main);
        new ServiceRequestErrorHandler("news", notifier, httpError(403), NEWS_FAILED).show();
        assertTrue(App.dialogShowing(NEWS_FAILED));
        ShadowDialog.getLatestDialog().dismiss();

        assertTrue(App.signIn(main, App.USER));
        new ServiceRequestErrorHandler("news", notifier, httpError(500), NEWS_FAILED).show();
        assertTrue(App.dialogShowing(NEWS_FAILED));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(UserManager.getInstance().isLoggedIn());

        new ServiceRequestErrorHandler("news", notifier, httpError(401), NEWS_FAILED).show();
        assertTrue(App.await(() -> App.currentFragment(main) instanceof SignInFragment));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(noticeShowing(main.getString(R.string.session_timed_out)));
        assertFalse(noticeShowing(NEWS_FAILED));
    }

    @Test
    public void inactivityCountsFromTheLastScreenShownAndIncludesTimeAway() throws Exception {
        ActivityController<NewMainActivity> controller = App.launch();
        NewMainActivity main = controller.get();
        assertTrue(App.signIn(main, App.USER));
        Duration threshold = Duration.ofMinutes(ConfigManager.getInstance(PacificorpApp.getInstance()).getConfig().getInactivityThresholdInMinutes());

        // Each screen shown starts the countdown again.
        shadowOf(getMainLooper()).idleFor(threshold.minusMinutes(1));
        App.nav(main).navigate(R.id.contactUsFragment);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof ContactUsFragment));
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(UserManager.getInstance().isLoggedIn());

        // Away for a moment with most of the session left: still signed in (coming back shows
        // the screen again, which restarts the countdown).
        controller.pause().stop();
        controller.restart().resume();
        assertTrue(UserManager.getInstance().isLoggedIn());

        // Away for longer than the second the session had left: signed out on return.
        shadowOf(getMainLooper()).idleFor(threshold.minusMillis(500));
        assertTrue(UserManager.getInstance().isLoggedIn());
        controller.pause().stop();
        Thread.sleep(2100);
        controller.restart().resume();
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(App.await(() -> App.currentFragment(main) instanceof SignInFragment));
    }

    /** Asks for the user's information as fingerprint sign-in does; the error's HTTP status. */
    private static Integer userInformationError() throws Exception {
        Throwable[] error = new Throwable[1];
        ServiceLocator.INSTANCE.get(PacRepository.class).getUserInformation().subscribe(user -> {
        }, e -> error[0] = e);
        assertTrue(App.await(() -> error[0] != null));
        return ((PacStitchException) error[0]).getErrorCode();
    }

    private static RetrofitError httpError(int status) {
        String url = Backend.baseUrl() + "/news/carousel.xml";
        return RetrofitError.httpError(url, new Response(url, status, "", Collections.emptyList(), null), null, null);
    }

    /** Whether a dialog with this message is showing (the sign-in sheet may stand over it). */
    private static boolean noticeShowing(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.contentEquals(text.getText())) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Drives the app's account-access screens through their UI, starting from a freshly launched main
 * activity, against a backend whose users and mail outbox the tests read back as JSON. Helpers
 * click links on the current sign-in fragment and start the requested activity by hand from the
 * recorded intent, fill form fields, check for the error background, and find the newest mail that
 * carries a link. A mailed link is opened by launching the app again with a VIEW intent, which
 * replaces main. Tests that depend on time advance the main looper or fix the Joda clock.
 */
package com.mivimex.mobile.android.pacificorp.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.fragment.ChangePasswordFragment;
import com.mivimex.mobile.android.pacificorp.fragment.SignInFragment;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;

import org.joda.time.DateTimeUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import backend.Backend;
import co.infinum.goldfinger.FingerprintReader;
import testsupport.App;
import testsupport.AppTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.App.dialogShows;

/**
 * The ways into an account besides signing in: create an account, recover a user ID or password,
 * the mailed activation and recovery links, and changing the password; from the app's start
 * against the stand-in backend.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAccessJobsTest extends AppTest {

    /**
     * Replaced each time a test relaunches the app with a link, so later helper calls act on the
     * newest instance.
     */
    private NewMainActivity main;

    @Before
    public void setUp() throws Exception {
        // The backend is prepared before the launch, so the app's first requests already reach it.
        App.backend();
        main = App.launch().get();
    }

    /** Taps the sign-in screen's link and starts the activity it asks for, as the system would. */
    private <T extends Activity> ActivityController<T> open(int link, Class<T> type) {
        App.currentFragment(main).requireView().findViewById(link).performClick();
        // Robolectric only records the intent; taking it here also removes it, so the next call
        // sees the following intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume with the recorded intent, as a real start would.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static boolean inError(Activity activity, int field) {
        // A field counts as in error only while its background was built from the edittext_error
        // drawable.
        return shadowOf(activity.findViewById(field).getBackground()).getCreatedFromResId() == R.drawable.edittext_error;
    }

    private static JsonObject lastMail() {
        JsonElement last = null;
        // Messages without a "link" are skipped, and a later match replaces an earlier one, so the
        // newest linked mail wins; returns null when none has a link.
        for (JsonElement message : Backend.state().getAsJsonArray("outbox")) {
            if (message.getAsJsonObject().has("link")) {
                last = message;
            }
        }
        return last == null ? null : last.getAsJsonObject();
    }

    private static JsonObject user(String id) {
        // Linear search by id; returns null when no user has that id.
        for (JsonElement user : Backend.state().getAsJsonArray("users")) {
            if (id.equals(user.getAsJsonObject().get("id").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** Fills the create-account form with these values (first, last, id, password, confirm, email, confirm). */
    private static void fill(CreateUserAccount form, String... values) {
        // The order matches the values parameter, which must hold at least seven entries or the
        // loop runs past its end.
        int[] fields = {R.id.edit_text_first_name, R.id.edit_text_last_name, R.id.edit_text_user_id,
                R.id.edit_text_password, R.id.edit_text_confirm_password, R.id.edit_text_email, R.id.edit_text_confirm_email};
        for (int i = 0; i < fields.length; i++) {
            type(form, fields[i], values[i]);
        }
    }

    private ActivityController<CreateUserAccount> createAccount(String userId) throws Exception {
        ActivityController<CreateUserAccount> create = open(R.id.tvCreatAccount, CreateUserAccount.class);
        fill(create.get(), "Nia", "Newman", userId, "Secret123", "Secret123", "nia@example.com", "nia@example.com");
        create.get().findViewById(R.id.btn_submit).performClick();
        // Returns only after the success dialog shows, so the backend already holds the user and
        // the activation mail.
        assertTrue(dialogShows(create.get().getString(R.string.user_activation_request_succeeded)));
        return create;
    }

    @Test
    public void createAccountChecksTheFormThenCreatesTheUser() throws Exception {
        ActivityController<CreateUserAccount> create = open(R.id.tvCreatAccount, CreateUserAccount.class);
        CreateUserAccount form = create.get();
        View submit = form.findViewById(R.id.btn_submit);
        // The confirm password differs here too, but the first checks concern the user ID "nia"
        // and the password "Secret", both shown in error with submit disabled.
        fill(form, "Nia", "Newman", "nia", "Secret", "Secret123", "nia@example.com", "nia@example.com");
        assertTrue(inError(form, R.id.edit_text_user_id));
        assertTrue(inError(form, R.id.edit_text_password));
        assertFalse(submit.isEnabled());
        type(form, R.id.edit_text_user_id, "nia!man");
        assertTrue(inError(form, R.id.edit_text_user_id));
        // With valid field values submit becomes enabled even though the confirm password still
        // differs; that mismatch is reported only on submit.
        type(form, R.id.edit_text_user_id, "nia.newman");
        type(form, R.id.edit_text_password, "Secret124");
        assertFalse(inError(form, R.id.edit_text_user_id));
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertTrue(dialogShows(form.getString(R.string.error_passwords_do_not_match)));
        type(form, R.id.edit_text_password, "Secret123");
        // Passwords now match, so the next submit fails on the e-mail confirmation instead.
        type(form, R.id.edit_text_confirm_email, "nia@example.org");
        submit.performClick();
        assertTrue(dialogShows(form.getString(R.string.error_emails_do_not_match)));
        type(form, R.id.edit_text_confirm_email, "nia@example.com");

        submit.performClick();
        assertTrue(dialogShows(form.getString(R.string.user_activation_request_succeeded)));
        App.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());
        // The account is created inactive until the mailed link is followed.
        assertFalse(user("nia.newman").get("active").getAsBoolean());
        assertEquals("nia@example.com", lastMail().get("to").getAsString());

        // The user ID is taken now: the server's answer shows.
        createAccountFails("nia.newman");
    }

    private void createAccountFails(String userId) throws Exception {
        ActivityController<CreateUserAccount> create = open(R.id.tvCreatAccount, CreateUserAccount.class);
        fill(create.get(), "Nia", "Newman", userId, "Secret123", "Secret123", "nia@example.com", "nia@example.com");
        create.get().findViewById(R.id.btn_submit).performClick();
        // The dialog text comes from the server's reply, not from a string resource.
        assertTrue(dialogShows("The user ID " + userId + " is already taken."));
    }

    @Test
    public void forgotLoginRecoversTheUserIdAndThePassword() throws Exception {
        ActivityController<ForgotLogin> forgot = open(R.id.tvForgotLogin, ForgotLogin.class);
        ForgotLogin screen = forgot.get();
        screen.findViewById(R.id.combobox).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        type(screen, R.id.edit_text_first_name, "Jane");
        type(screen, R.id.edit_text_last_name, "Doe");
        type(screen, R.id.edit_text_email1, "jdoe@example.com");
        screen.findViewById(R.id.btn_submit).performClick();
        // Leaving and coming back while the request runs: the reply still arrives.
        forgot.pause().resume();
        assertTrue(App.await(() -> shadowOf(screen).peekNextStartedActivity() != null));
        Intent list = shadowOf(screen).getNextStartedActivity();
        ActivityController<SelectUserId> select = Robolectric.buildActivity(SelectUserId.class, list).setup();
        ListView ids = select.get().findViewById(R.id.listview);
        assertEquals(1, ids.getAdapter().getCount());
        ids.performItemClick(ids.getAdapter().getView(0, null, ids), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(select.get()).getResultCode());
        // Hands SelectUserId's result back to ForgotLogin, since Robolectric does not return
        // results between activities by itself.
        shadowOf(screen).receiveResult(list, Activity.RESULT_OK, shadowOf(select.get()).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("jdoe", shadowOf(screen).getResultIntent().getStringExtra(ForgotLogin.FORGOT_LOGIN_USER_ID_KEY));

        recoverPassword("jdoe", "jane@example.com");
        assertTrue(dialogShows("The user ID and e-mail address don't match."));
        recoverPassword("jdoe", "jdoe@example.com");
        assertTrue(dialogShows(main.getString(R.string.recover_password_request_succeeded)));
        assertTrue(lastMail().get("link").getAsString().startsWith("https://pacificpower.example.com/recover-password?"));
    }

    private void recoverPassword(String userId, String email) {
        ActivityController<ForgotLogin> forgot = open(R.id.tvForgotLogin, ForgotLogin.class);
        ForgotLogin screen = forgot.get();
        screen.findViewById(R.id.combobox).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        type(screen, R.id.edit_text_user_id, userId);
        type(screen, R.id.edit_text_email2, email);
        screen.findViewById(R.id.btn_submit).performClick();
        // Returns without waiting; callers check the resulting dialog themselves.
        forgot.pause().resume();
    }

    /** Opens the last mailed link as the system does: the app starts with it. */
    private void openMailedLink() throws Exception {
        main = App.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(lastMail().get("link").getAsString()))).get();
    }

    @Test
    public void theMailedLinksActivateTheAccountAndResetThePassword() throws Exception {
        FingerprintReader.setHardwarePresent(main, false);
        createAccount("nia.newman");
        openMailedLink();
        assertTrue(dialogShows(main.getString(R.string.user_activation_progress_status)));
        // Moves the main looper 2.5 seconds ahead so the delayed step after the progress dialog
        // runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(dialogShows(main.getString(R.string.user_activation_success)));
        assertTrue(user("nia.newman").get("active").getAsBoolean());
        // The new user has no account yet: signing in goes on to add one.
        App.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // signIn reports false here because the new user has no account; the next started activity
        // is the add-account screen.
        assertFalse(App.signIn(main, "nia.newman"));
        assertEquals(AddNewElectricAccountActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        recoverPassword("jdoe", "jdoe@example.com");
        assertTrue(dialogShows(main.getString(R.string.recover_password_request_succeeded)));
        openMailedLink();
        assertTrue(App.await(() -> App.currentFragment(main) instanceof ChangePasswordFragment));
        Fragment change = App.currentFragment(main);
        // The current-password field is hidden when the form is opened from a recovery link.
        assertEquals(View.GONE, change.requireView().findViewById(R.id.edit_text_password).getVisibility());
        ((EditText) change.requireView().findViewById(R.id.edit_text_new_password)).setText("Fresh456");
        ((EditText) change.requireView().findViewById(R.id.edit_text_confirm_new_password)).setText("Fresh456");
        change.requireView().findViewById(R.id.btn_submit).performClick();
        assertTrue(dialogShows(main.getString(R.string.change_password_success)));
        // The backend now holds the new password for that user.
        assertEquals("Fresh456", user("jdoe").get("password").getAsString());
        App.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof SignInFragment));
    }

    private boolean linkRefused(String link, int message) throws Exception {
        main = App.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).get();
        return dialogShows(main.getString(message));
    }

    @Test
    public void unknownExpiredOrRejectedLinksAreRefused() throws Exception {
        assertTrue(linkRefused("https://pacificpower.example.com/activate?id=nobody&code=c&mail=m&uid=nobody",
                R.string.user_activation_expired_link));
        assertTrue(linkRefused("https://pacificpower.example.com/recover-password?id=nobody&code=c&mail=m&uid=nobody",
                R.string.recover_password_expired_token));

        createAccount("nia.newman");
        main = App.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse(lastMail().get("link").getAsString().replaceFirst("code=[^&]*", "code=forged")))).get();
        // Advances past the activation delay so the server's rejection is shown.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(dialogShows("This activation link is not valid."));
        assertFalse(user("nia.newman").get("active").getAsBoolean());

        // A recovery record lasts unused_token_expiration_days: a week later the link is refused.
        recoverPassword("jdoe", "jdoe@example.com");
        assertTrue(dialogShows(main.getString(R.string.recover_password_request_succeeded)));
        // The clock is moved eight days ahead and reset in finally, so other tests see the real
        // time again.
        DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis() + Duration.ofDays(8).toMillis());
        try {
            assertTrue(linkRefused(lastMail().get("link").getAsString(), R.string.recover_password_expired_token));
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    public void changePasswordChecksTheRulesThenSignsOut() throws Exception {
        assertTrue(App.signIn(main, App.USER));
        App.nav(main).navigate(R.id.userSettingsFragment);
        // Waits until the settings view exists and contains the row, because navigation completes
        // asynchronously.
        assertTrue(App.await(() -> App.currentFragment(main).getView() != null
                && App.currentFragment(main).requireView().findViewById(R.id.row_change_password) != null));
        App.currentFragment(main).requireView().findViewById(R.id.row_change_password).performClick();
        assertTrue(App.await(() -> App.currentFragment(main) instanceof ChangePasswordFragment));
        View form = App.currentFragment(main).requireView();
        // Each row holds the current password, the new password, its confirmation and the dialog
        // expected; the failing rows come first, because the last row changes the password.
        Object[][] attempts = {
                {"Passw0rd!", "abcdefgh", "abcdefgh", main.getString(R.string.change_password_error_invalid_password)},
                {"Passw0rd!", "Fresh456", "Fresh457", main.getString(R.string.change_password_error_entries_do_not_match)},
                {"Wrong000", "Fresh456", "Fresh456", "The current password is not correct."},
                {"Passw0rd!", "Fresh456", "Fresh456", main.getString(R.string.change_password_success)}};
        for (Object[] attempt : attempts) {
            ((EditText) form.findViewById(R.id.edit_text_password)).setText((String) attempt[0]);
            ((EditText) form.findViewById(R.id.edit_text_new_password)).setText((String) attempt[1]);
            ((EditText) form.findViewById(R.id.edit_text_confirm_new_password)).setText((String) attempt[2]);
            form.findViewById(R.id.btn_submit).performClick();
            // The expected text doubles as the failure message, naming the row that failed.
            assertTrue((String) attempt[3], dialogShows((String) attempt[3]));
        }
        assertEquals("Fresh456", user(App.USER).get("password").getAsString());
        App.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof SignInFragment));
        // A successful change also signs the user out.
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void thePrivacyLinkOpensThePageWithTheTokenHeader() throws Exception {
        CreateUserAccount form = open(R.id.tvCreatAccount, CreateUserAccount.class).get();
        View link = form.findViewById(R.id.california_act_text);
        assertEquals(View.VISIBLE, link.getVisibility());
        android.text.Spanned text = (android.text.Spanned) ((android.widget.TextView) link).getText();
        // Clicks the first clickable span in the link's text, the way a tap on it would.
        text.getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(link);
        Intent page = shadowOf(form).getNextStartedActivity();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // Waits 700 ms so the page load that the activity starts has happened before the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        WebView view = web.findViewById(R.id.article_webview);
        assertEquals(Backend.baseUrl() + "/web/privacy-policy.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getLastAdditionalHttpHeaders().containsKey("UserAuthToken"));
        assertNotNull(shadowOf(view).getWebViewClient());
    }
}

/*
 * Drives the MFA screens end to end under Robolectric. Each test gets a fresh main activity from
 * setUp, signs in or navigates through the App helpers, and then walks MfaActivity's fragments by
 * clicking views looked up in whichever MFA fragment is current. Fragment changes arrive
 * asynchronously, so every step waits through App.await before touching the next screen. Results
 * are checked in two places: on screen, and in Backend, which keeps both the user records (read
 * through user) and the body of the last request sent to each endpoint.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.MfaActivity;
import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import backend.Backend;
import testsupport.App;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.App.dialogShows;

/**
 * The MFA jobs from the app's start against the stand-in backend: enrolment after sign-in, the
 * number already on file, the code asked at sign-in, and the MFA settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MfaJobsTest extends AppTest {

    /**
     * Set by setUp before each test. notNowTurnsMfaOffAndRemindMeLaterOnlyGoesOn replaces it with
     * a second launch, so App.finished and App.currentFragment always act on the activity that is
     * current.
     */
    private NewMainActivity main;

    @Before
    public void setUp() throws Exception {
        // The backend helper runs before the launch, so the activity starts against the Backend
        // state of this test.
        App.backend();
        main = App.launch().get();
    }

    /**
     * Scans the "users" array of Backend.state() for a matching "id" and returns that element's
     * object. When no user matches, it throws an AssertionError carrying the id, so the test fails
     * at this point rather than on a null later.
     */
    private static JsonObject user(String id) {
        for (com.google.gson.JsonElement e : Backend.state().getAsJsonArray("users")) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /** Signs in a user whose MFA is not set and returns the MfaActivity sign-in starts. */
    private MfaActivity signInToPicker(String userId) throws Exception {
        // A user whose MFA is not set is expected to give false here. The settings test, by
        // contrast, expects true for App.USER, whose MFA is already on.
        assertFalse(App.signIn(main, userId));
        MfaActivity mfa = App.started(MfaActivity.class).get();
        assertTrue(await(mfa, MfaPickerFragment.class));
        return mfa;
    }

    /**
     * Polls until the current MFA fragment is an instance of screen. It returns the boolean from
     * App.await so that callers can assert on it.
     */
    private static boolean await(MfaActivity mfa, Class<? extends Fragment> screen) throws Exception {
        return App.await(() -> screen.isInstance(App.mfaFragment(mfa)));
    }

    private static <T extends View> T view(MfaActivity mfa, int id) {
        return App.mfaFragment(mfa).requireView().findViewById(id);
    }

    /**
     * Clears the field before appending, so the new text replaces any earlier value instead of
     * adding to it.
     */
    private static void type(MfaActivity mfa, int id, String text) {
        EditText field = view(mfa, id);
        field.setText("");
        field.append(text);
    }

    /**
     * Clicks one button (BUTTON_POSITIVE or BUTTON_NEGATIVE) of the most recent dialog. The cast
     * assumes that dialog is an androidx AlertDialog.
     */
    private static void pressDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** Taps the link inside a text, as a finger on its words does. */
    private static void tapLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    @Test
    public void enrolAfterSignInWithANewTextNumber() throws Exception {
        MfaActivity mfa = signInToPicker("jdoe");
        view(mfa, R.id.enroll_now).performClick();
        assertTrue(await(mfa, MfaPhoneNumberFragment.class));

        // Six digits are not a full number, so Continue must stay disabled.
        type(mfa, R.id.et_number, "503555");
        assertFalse(view(mfa, R.id.btn_continue).isEnabled());
        // Ten digits are formatted as they are typed: 5035550199 becomes (503) 555-0199.
        type(mfa, R.id.et_number, "5035550199");
        assertEquals("(503) 555-0199", ((EditText) view(mfa, R.id.et_number)).getText().toString());
        assertTrue(view(mfa, R.id.btn_continue).isEnabled());
        view(mfa, R.id.btn_continue).performClick();
        assertTrue(await(mfa, MfaVerifyCodeFragment.class));
        // The request carries the digits only, without the formatting shown in the field.
        assertEquals("5035550199", Backend.lastBody("/1.0.0/notifications/addTextContact.json").getAsJsonObject().get("newTextPhoneNumber").getAsString());
        assertNotNull(Backend.lastBody("/1.0.0/notifications/onLoad.json"));

        // The code is saved before resending, so the next step can show that an earlier code stops
        // working.
        String first = Backend.lastSmsCode();
        view(mfa, R.id.tv_resend).performClick();
        assertTrue(dialogShows(main.getString(R.string.alerts__validate_number__code_resent)));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        // The resend in this enrolment flow goes through verifyTextContact, not through the
        // sign-in resend endpoint.
        assertNotNull(Backend.lastBody("/1.0.0/notifications/verifyTextContact.json"));
        // Submitting the code from before the resend must be rejected with the enrolment error
        // text.
        type(mfa, R.id.et_sms_code, first);
        view(mfa, R.id.btn_submit).performClick();
        assertTrue(dialogShows("The verification code is not correct."));
        pressDialog(AlertDialog.BUTTON_POSITIVE);

        // The newest code from Backend is accepted.
        type(mfa, R.id.et_sms_code, Backend.lastSmsCode());
        view(mfa, R.id.btn_submit).performClick();
        // Finishing happens after a server round trip, so this waits rather than checking at once.
        assertTrue(App.await(mfa::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(mfa).getResultCode());
        assertEquals("ENABLED", user("jdoe").get("mfaStatus").getAsString());
        assertEquals("ENABLED", user("jdoe").get("smsPhoneNumberStatus").getAsString());

        // Hands the finished result back to main, which is then expected to show the dashboard.
        App.finished(mfa);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof DashboardFragment));
    }

    @Test
    public void notNowTurnsMfaOffAndRemindMeLaterOnlyGoesOn() throws Exception {
        MfaActivity mfa = signInToPicker("jdoe");
        // "Ask me later" finishes at once, without any request, so no wait is needed. The
        // removeMfa check below confirms that no removal was sent.
        view(mfa, R.id.ask_me_later).performClick();
        assertTrue(mfa.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mfa).getResultCode());
        App.finished(mfa);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof DashboardFragment));
        assertNull(Backend.lastBody("/1.0.0/user/removeMfa.json"));

        // A second launch starts the app over, so the picker can be reached again for the other
        // choice.
        main = App.launch().get();
        mfa = signInToPicker("jdoe");
        // "Enroll later" is the choice that turns MFA off in the user record.
        view(mfa, R.id.enroll_later).performClick();
        assertTrue(App.await(mfa::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(mfa).getResultCode());
        assertEquals("DISABLED", user("jdoe").get("mfaStatus").getAsString());
        App.finished(mfa);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof DashboardFragment));
    }

    @Test
    public void enrolWithTheNumberOnFileOrGoToChangeIt() throws Exception {
        // Setting the status to NOT_SET in the user record makes sign-in show the picker for a
        // user who already has a number on file.
        user("msmith").addProperty("mfaStatus", "NOT_SET");
        MfaActivity mfa = signInToPicker("msmith");
        view(mfa, R.id.enroll_now).performClick();
        assertTrue(await(mfa, MfaReviewPhoneNumberFragment.class));
        // The number on file is shown masked, with only its last four digits visible.
        assertEquals("(***) *** - 0123", ((TextView) view(mfa, R.id.tv_phone_number)).getText().toString());

        // The "no access" link opens phone entry, prefilled with the number on file in formatted
        // form.
        tapLink(view(mfa, R.id.tv_no_access));
        assertTrue(await(mfa, MfaPhoneNumberFragment.class));
        assertEquals("(503) 555-0123", ((EditText) view(mfa, R.id.et_number)).getText().toString());
        // Back returns to the review screen rather than leaving MfaActivity.
        mfa.onBackPressed();
        assertTrue(await(mfa, MfaReviewPhoneNumberFragment.class));

        // Continue enrols with the number on file directly: the next screen is the thank-you
        // screen, not code verification.
        view(mfa, R.id.btn_continue).performClick();
        assertTrue(await(mfa, MfaThankYouFragment.class));
        assertEquals("5035550123", Backend.lastBody("/1.0.0/user/enrollMfa.json").getAsJsonObject().get("number").getAsString());
        assertEquals("ENABLED", user("msmith").get("mfaStatus").getAsString());
        view(mfa, R.id.btn_done).performClick();
        assertTrue(mfa.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(mfa).getResultCode());
        App.finished(mfa);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof DashboardFragment));
    }

    @Test
    public void signInAsksForTheTextedCodeAndCanResendIt() throws Exception {
        // This test signs in through the web page itself instead of through App.signIn.
        assertTrue(App.await(() -> App.currentFragment(main) instanceof SignInFragment));
        Fragment signIn = App.currentFragment(main);
        signIn.requireView().findViewById(R.id.btnSignIn).performClick();
        android.webkit.WebView page = App.webSignInPage(signIn);
        // Posts the credentials to the URL the page loaded, then gives the resulting redirect to
        // the page's WebViewClient, as if the page had navigated there.
        String redirect = App.postSignInPage(shadowOf(page).getLastLoadedUrl(), "msmith");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
        // A fingerprint prompt may appear before MFA starts. If it does, it is declined, and
        // polling goes on until main has started an activity for a result.
        assertTrue(App.await(() -> {
            if (App.dialogShowing(main.getString(R.string.auth__fingerprint_enable_permission))) {
                pressDialog(AlertDialog.BUTTON_NEGATIVE);
            }
            return shadowOf(main).peekNextStartedActivityForResult() != null;
        }));
        MfaActivity mfa = App.started(MfaActivity.class).get();
        assertTrue(await(mfa, MfaVerifyCodeFragment.class));
        String first = Backend.lastSmsCode();

        view(mfa, R.id.tv_resend).performClick();
        assertTrue(dialogShows(main.getString(R.string.alerts__validate_number__code_resent)));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        // At sign-in, the resend goes through the resendMfa endpoint, unlike in enrolment.
        assertNotNull(Backend.lastBody("/1.0.0/user/resendMfa.json"));
        type(mfa, R.id.et_sms_code, first);
        view(mfa, R.id.btn_submit).performClick();
        assertTrue(dialogShows("The code you entered is not correct."));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        // A rejected code must leave the user signed out.
        assertFalse(UserManager.getInstance().isLoggedIn());

        type(mfa, R.id.et_sms_code, Backend.lastSmsCode());
        view(mfa, R.id.btn_submit).performClick();
        assertTrue(App.await(mfa::isFinishing));
        App.finished(mfa);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof DashboardFragment));
        assertTrue(UserManager.getInstance().isLoggedIn());
        // Back from MFA, the sign-in page doesn't open again over the dashboard.
        assertTrue(App.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)));
    }

    @Test
    public void mfaSettingsTurnOffAndOnAndUpdateTheNumber() throws Exception {
        // With MFA already on, sign-in lands directly on the dashboard.
        assertTrue(App.signIn(main, App.USER));
        main.<NavigationView>findViewById(R.id.navigationView).getMenu().performIdentifierAction(R.id.userSettingsFragment, 0);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof UserSettingsFragment));
        App.currentFragment(main).requireView().findViewById(R.id.row_mfa).performClick();
        assertTrue(App.await(() -> App.currentFragment(main) instanceof MfaSettingsFragment));
        View settings = App.currentFragment(main).requireView();
        SwitchCompat toggle = settings.findViewById(R.id.sw_mfa);
        // The switch starts on, and the number on file is shown formatted.
        assertTrue(toggle.isChecked());
        assertEquals("(503) 555-0123", ((TextView) settings.findViewById(R.id.tv_phone_number)).getText().toString());

        // Turning the switch off sends the change and swaps in the not-enrolled layout. The wait
        // covers both the user record and the view.
        toggle.setChecked(false);
        assertTrue(App.await(() -> "DISABLED".equals(user("msmith").get("mfaStatus").getAsString())
                && settings.findViewById(R.id.mfa_not_enrolled).getVisibility() == View.VISIBLE));
        toggle.setChecked(true);
        assertTrue(App.await(() -> "ENABLED".equals(user("msmith").get("mfaStatus").getAsString())
                && settings.findViewById(R.id.mfa_enrolled).getVisibility() == View.VISIBLE));
        assertNotNull(Backend.lastBody("/1.0.0/notifications/onLoad.json"));

        // The link in the settings screen starts MfaActivity at phone entry. The empty field keeps
        // Continue disabled.
        tapLink(settings.findViewById(R.id.tv_no_access));
        MfaActivity mfa = App.started(MfaActivity.class).get();
        assertTrue(await(mfa, MfaPhoneNumberFragment.class));
        assertFalse(view(mfa, R.id.btn_continue).isEnabled());
        type(mfa, R.id.et_number, "5415550142");
        view(mfa, R.id.btn_continue).performClick();
        // Changing an existing number first asks for confirmation, and then goes through
        // changeTextContact instead of addTextContact.
        assertTrue(dialogShows(main.getString(R.string.alerts__add_text_number__change_prompt)));
        pressDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(await(mfa, MfaVerifyCodeFragment.class));
        JsonObject change = Backend.lastBody("/1.0.0/notifications/changeTextContact.json").getAsJsonObject();
        assertEquals("5415550142", change.get("newTextPhoneNumber").getAsString());
        type(mfa, R.id.et_sms_code, Backend.lastSmsCode());
        view(mfa, R.id.btn_submit).performClick();
        assertTrue(App.await(mfa::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(mfa).getResultCode());
        // After verification, the new number is stored in the user record and MFA stays on.
        assertEquals("5415550142", user("msmith").get("smsPhoneNumber").getAsString());
        assertEquals("ENABLED", user("msmith").get("mfaStatus").getAsString());
    }}

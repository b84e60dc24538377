package com.mivimex.mobile.android.pacificorp.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.MfaActivity;
import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import backend.Backend;
import testsupport.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The MFA jobs from the app's start against the stand-in backend: enrolment after sign-in, the
 * number already on file, the code asked at sign-in, and the MFA settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MfaJobsTest {

    private NewMainActivity main;

    @Before
    public void setUp() throws Exception {
        App.backend();
        main = App.launch().get();
    }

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
        assertFalse(App.signIn(main, userId));
        MfaActivity mfa = App.started(MfaActivity.class).get();
        assertTrue(await(mfa, MfaPickerFragment.class));
        return mfa;
    }

    private static boolean await(MfaActivity mfa, Class<? extends Fragment> screen) throws Exception {
        return App.await(() -> screen.isInstance(App.mfaFragment(mfa)));
    }

    private static <T extends View> T view(MfaActivity mfa, int id) {
        return App.mfaFragment(mfa).requireView().findViewById(id);
    }

    private static void type(MfaActivity mfa, int id, String text) {
        EditText field = view(mfa, id);
        field.setText("");
        field.append(text);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static boolean dialogShows(String text) throws Exception {
        return App.await(() -> text.equals(dialogText()));
    }

    private static void pressDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void enrolAfterSignInWithANewTextNumber() throws Exception {
        MfaActivity mfa = signInToPicker("jdoe");
        view(mfa, R.id.enroll_now).performClick();
        assertTrue(await(mfa, MfaPhoneNumberFragment.class));

        type(mfa, R.id.et_number, "503555");
        assertFalse(view(mfa, R.id.btn_continue).isEnabled());
        type(mfa, R.id.et_number, "5035550199");
        assertEquals("(503) 555-0199", ((EditText) view(mfa, R.id.et_number)).getText().toString());
        assertTrue(view(mfa, R.id.btn_continue).isEnabled());
        view(mfa, R.id.btn_continue).performClick();
        assertTrue(await(mfa, MfaVerifyCodeFragment.class));
        assertEquals("5035550199", Backend.lastBody("/1.0.0/notifications/addTextContact.json").getAsJsonObject().get("newTextPhoneNumber").getAsString());
        assertNotNull(Backend.lastBody("/1.0.0/notifications/onLoad.json"));

        type(mfa, R.id.et_sms_code, "000000");
        view(mfa, R.id.btn_submit).performClick();
        assertTrue(dialogShows("The verification code is not correct."));
        pressDialog(AlertDialog.BUTTON_POSITIVE);

        type(mfa, R.id.et_sms_code, Backend.lastSmsCode());
        view(mfa, R.id.btn_submit).performClick();
        assertTrue(App.await(mfa::isFinishing));
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(mfa).getResultCode());
        assertEquals("ENABLED", user("jdoe").get("mfaStatus").getAsString());
        assertEquals("ENABLED", user("jdoe").get("smsPhoneNumberStatus").getAsString());

        App.finished(mfa);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof DashboardFragment));
    }
}

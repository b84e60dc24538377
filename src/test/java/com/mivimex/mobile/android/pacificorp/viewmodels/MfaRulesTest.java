package com.mivimex.mobile.android.pacificorp.viewmodels;

import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse.MfaStatus;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse.SmsPhoneNumberStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import io.reactivex.observers.TestObserver;
import testsupport.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the MFA screens rest on: where the picker sends the user for each mode and status,
 * and the branches of the code check.
 */
@RunWith(RobolectricTestRunner.class)
public class MfaRulesTest {

    @Before
    public void setUp() {
        App.backend();
    }

    private static PacUser user(MfaStatus mfa, SmsPhoneNumberStatus sms) {
        PacUser user = new PacUser();
        user.setId("jdoe");
        user.setMfaStatus(mfa);
        user.setSmsPhoneNumberStatus(sms);
        user.setSmsPhoneNumber("5035550123");
        UserManager.getInstance().logOut();
        UserManager.getInstance().authUser(user, false, null);
        return user;
    }

    private static List<String> pick(String mode, MfaStatus mfa, SmsPhoneNumberStatus sms) {
        user(mfa, sms);
        MfaPickerViewModel vm = new MfaPickerViewModel();
        TestObserver<String> states = vm.getStateChange().test();
        vm.start(mode);
        return states.values();
    }

    @Test
    public void pickerRoutesByModeAndUserStatus() {
        // From sign-in: an enrolled user enters a code, an opted-out one goes on to enrol, and an
        // undecided one stays on the picker's choices.
        assertEquals(Collections.singletonList("STATE_CHECK_CODE_BEFORE_LOGGING_IN"), pick("PICKER", MfaStatus.ENABLED, SmsPhoneNumberStatus.ENABLED));
        assertEquals(Collections.singletonList("STATE_REVIEW_NUMBER"), pick("PICKER", MfaStatus.DISABLED, SmsPhoneNumberStatus.ENABLED));
        assertEquals(Collections.emptyList(), pick("PICKER", MfaStatus.NOT_SET, SmsPhoneNumberStatus.NOT_SET));
        // Enrolling goes by the text number: none yet, one awaiting its code, one verified.
        assertEquals(Collections.singletonList("STATE_ENROLL"), pick("ENROLL", MfaStatus.DISABLED, SmsPhoneNumberStatus.NOT_SET));
        assertEquals(Collections.singletonList("STATE_VALIDATE_CODE"), pick("ENROLL", MfaStatus.DISABLED, SmsPhoneNumberStatus.PENDING));
        assertEquals(Collections.singletonList("STATE_REVIEW_NUMBER"), pick("ENROLL", MfaStatus.NOT_SET, SmsPhoneNumberStatus.ENABLED));
        // Changing the number always starts on the number screen.
        assertEquals(Collections.singletonList("STATE_ENROLL"), pick("EDIT_NUMBER", MfaStatus.ENABLED, SmsPhoneNumberStatus.ENABLED));
    }

    @Test
    public void cancellingTheCodeCheckDependsOnWhereItStarted() {
        // While sign-in waits for the code: the number is masked, the "call us" text shows, and
        // cancelling signs out.
        user(MfaStatus.ENABLED, SmsPhoneNumberStatus.ENABLED);
        MfaVerifyCodeViewModel signIn = new MfaVerifyCodeViewModel();
        TestObserver<String> states = signIn.getStateChange().test();
        assertEquals("(***) *** - 0123", signIn.getPhoneNumber());
        assertTrue(signIn.getNoAccessVisible().get());
        signIn.cancel();
        assertEquals(Collections.singletonList("STATE_CANCEL"), states.values());
        assertNull(UserManager.getInstance().getAuthenticatedUser());

        // Signed in: from the settings it goes back there; after sign-in's enrolment it skips on.
        user(MfaStatus.NOT_SET, SmsPhoneNumberStatus.PENDING);
        UserManager.getInstance().completeLogin();
        MfaVerifyCodeViewModel settings = new MfaVerifyCodeViewModel();
        settings.setFromSettings(true);
        states = settings.getStateChange().test();
        assertEquals("(503) 555-0123", settings.getPhoneNumber());
        settings.cancel();
        assertEquals(Collections.singletonList("STATE_CANCEL"), states.values());
        MfaVerifyCodeViewModel onboarding = new MfaVerifyCodeViewModel();
        states = onboarding.getStateChange().test();
        onboarding.cancel();
        assertEquals(Collections.singletonList("STATE_BYPASS"), states.values());
        assertNotNull(UserManager.getInstance().getAuthenticatedUser());
    }
}

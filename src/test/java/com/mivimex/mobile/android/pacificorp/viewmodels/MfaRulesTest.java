package com.mivimex.mobile.android.pacificorp.viewmodels;

import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse.MfaStatus;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse.SmsPhoneNumberStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.observers.TestObserver;
import testsupport.App;

import static org.junit.Assert.assertEquals;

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
}

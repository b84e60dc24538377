/*
 * Checks UserManager's sign-in, account selection, parcelling and pending-record rules under
 * Robolectric, with users fetched from the backend that testsupport's App.backend() sets up. Every
 * test starts from a manager rebuilt by restart(), which clears the static singleton field by
 * reflection so that getInstance() builds a new manager from stored state, the way a new process
 * would. fetchUser goes through the app's own PacStitchClient and copies the reply into the
 * PacUser that authUser expects. The expiry test moves Joda's clock with DateTimeUtils offsets,
 * and tearDown puts the system clock back so the shift cannot leak into later tests.
 */
package com.mivimex.mobile.android.pacificorp.manager;

import android.os.Parcel;

import com.caltavik.stitchclientandroid.dto.request.UserAccountDetailsRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.PacStitchClient;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.callback.UserAccountDetailsCallback;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.EnergyAccount;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUserResponse;

import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import testsupport.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * UserManager's rules: sign-in state, the remembered user id and the selected account kept across
 * restarts, the accounts it holds surviving a Parcel, and the pending activation/recovery records
 * with their expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class UserManagerRulesTest {

    @Before
    public void setUp() {
        App.backend();
        // Rebuilding here means no test sees in-memory state that an earlier test left in the
        // singleton, only what was stored.
        restart();
    }

    @After
    public void tearDown() {
        // Undoes the day offsets set in the pending-record test, so any test that runs after it
        // reads the real time.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /** A new process: the manager starts again from what is stored. */
    private static UserManager restart() {
        // "singleton" must match the private static field's name in UserManager; a rename there
        // only fails when this test runs, not when it compiles.
        ReflectionHelpers.setStaticField(UserManager.class, "singleton", null);
        return UserManager.getInstance();
    }

    @Test
    public void signInStateAndTheSelectedAccountFollowTheUser() throws Exception {
        PacUser jdoe = fetchUser("jdoe");
        UserManager users = UserManager.getInstance();
        // Sign-in takes two steps: authUser, here with the remember flag true, leaves the manager
        // in progress, and only completeLogin turns isLoggedIn on.
        assertTrue(users.authUser(jdoe, true, "token-1"));
        assertTrue(users.isAuthInProgress());
        assertFalse(users.isLoggedIn());
        users.completeLogin();
        assertTrue(users.isLoggedIn());
        assertEquals("jdoe", users.getCachedUserId());
        // Nothing was stored yet, so the first account is selected.
        assertEquals("Home", users.getSelectedEnergyAccount().getAccountSummary().getNickname());

        // Index 1 is the user's second account, named "Cabin" in the backend's data.
        users.setSelectedEnergyAccountIndex(1);
        assertEquals("Cabin", users.getSelectedEnergyAccount().getAccountSummary().getNickname());
        // The token is set by hand so that logOut's clearing of it can be seen at the assertion
        // below.
        PacificorpStitchManager.getInstance().setToken("token-1");
        users.logOut();
        assertFalse(users.isLoggedIn());
        assertNull(users.getAuthenticatedUser());
        assertNull(PacificorpStitchManager.getInstance().getToken());
        assertNull(users.getSelectedEnergyAccount());
        // A deliberate log-out must not leave the auto-logout manager's session-expired flag set.
        assertFalse(AutoLogoutManager.getInstance().isSessionExpired.getValue());

        // After a restart the choice still holds; signing in without "remember me" forgets the id.
        users = restart();
        assertFalse(users.isLoggedIn());
        users.authUser(jdoe, false, "token-2");
        // The index 1 chosen before the restart comes back from storage, and it applies again when
        // the same user signs in.
        assertEquals("Cabin", users.getSelectedEnergyAccount().getAccountSummary().getNickname());
        assertNull(users.getCachedUserId());

        // An index another user's accounts allowed falls back to the first account.
        users.setSelectedEnergyAccountIndex(2);
        // jdoe has two accounts, so the stored index 2 is out of range and re-authenticating
        // resets the selection to 0.
        users.authUser(jdoe, false, "token-3");
        assertEquals(0, users.getSelectedEnergyAccountIndex());
        assertEquals("Home", users.getSelectedEnergyAccount().getAccountSummary().getNickname());

        // A reply with one account replaces the selected one; a longer list is ignored.
        EnergyAccount cabin = jdoe.getEnergyAccounts().get(1);
        users.updateSelectedEnergyAccount(Collections.singletonList(cabin));
        // Reference equality proves the manager keeps the very instance it was given, not an equal
        // copy.
        assertTrue(users.getSelectedEnergyAccount() == cabin);
        // A fresh fetch returns both accounts, and a list longer than one leaves the selection
        // untouched.
        users.updateSelectedEnergyAccount(fetchUser("jdoe").getEnergyAccounts());
        assertTrue(users.getSelectedEnergyAccount() == cabin);
    }

    @Test
    public void accountsAsTheBackendSendsThemSurviveAParcel() throws Exception {
        PacUser jdoe = fetchUser("jdoe");
        Parcel parcel = Parcel.obtain();
        jdoe.writeToParcel(parcel, 0);
        // Reading starts wherever the data position is, so it is rewound to 0 after the write;
        // otherwise the read would start past the written data.
        parcel.setDataPosition(0);
        // The object is written as a PacUser but read back through PacUserResponse.CREATOR, so
        // both types must share one parcel layout.
        PacUserResponse copy = PacUserResponse.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(2, copy.getEnergyAccounts().size());
        assertTrue(copy.getEnergyAccounts().get(1) instanceof EnergyAccount);
        // Dates are written as their toString text. Comparing the JSON of the original and the
        // copy then exposes any field the parcel round trip lost or changed.
        Gson gson = new GsonBuilder().registerTypeAdapter(LocalDate.class,
                (JsonSerializer<LocalDate>) (date, type, context) -> new JsonPrimitive(date.toString())).create();
        String sent = gson.toJson(jdoe.getEnergyAccounts());
        // The JSON is passed as the failure message so it is printed if the check fails. The check
        // makes sure the nested info objects are really present, so the equality below covers them
        // rather than two empty lists.
        assertTrue(sent, sent.contains("\"tppInfo\"") && sent.contains("\"ddeInfo\"") && sent.contains("\"budgetBillingInfo\""));
        assertEquals(sent, gson.toJson(copy.getEnergyAccounts()));
    }

    @Test
    public void pendingRecordsLastTheConfiguredDaysAndGoOnceUsed() {
        // The expiry length comes from the app's resources rather than being written into the
        // test, so changing the resource does not break it.
        int days = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.unused_token_expiration_days);
        UserManager users = UserManager.getInstance();
        users.createAccountActivation("jdoe", "A1");
        users.createPasswordRecovery("msmith", "R1");
        // A post whose token (B1) matches no created activation leaves nothing pending.
        users.postAccountActivation("jdoe", "B1", "code", "mail");
        assertNull(users.consumePendingActivation());

        // On their last day both are still there when the app starts.
        DateTimeUtils.setCurrentMillisOffset(TimeUnit.DAYS.toMillis(days));
        users = restart();
        // The code and email values are handed back exactly as posted; no decoding happens on the
        // way.
        users.postAccountActivation("jdoe", "A1", "k%2F9%3D", "bWFpbA");
        assertEquals("k%2F9%3D", users.consumePendingActivation().getPacCodeToken());
        // A second consume still returns the record, so consuming alone does not remove it; the
        // success signal below does.
        assertEquals("bWFpbA", users.consumePendingActivation().getEmail());
        users.postPasswordRecovery("msmith", "R1", "code", "mail");
        assertNotNull(users.consumePendingPasswordRecovery());

        // A used activation is gone.
        users.signalSuccessfulAccountActivation();
        // Restarting proves the removal was stored, not only dropped from memory.
        users = restart();
        users.postAccountActivation("jdoe", "A1", "code", "mail");
        assertNull(users.consumePendingActivation());

        // A day later the recovery is retired when the app starts.
        DateTimeUtils.setCurrentMillisOffset(TimeUnit.DAYS.toMillis(days + 1));
        // With the clock at days + 1, the recovery created at time zero is past its last day when
        // the manager is rebuilt.
        users = restart();
        users.postPasswordRecovery("msmith", "R1", "code", "mail");
        assertNull(users.consumePendingPasswordRecovery());
    }

    /** The user and the accounts as the stand-in sends them, through the app's Stitch client. */
    static PacUser fetchUser(String userId) throws Exception {
        UserAccountDetailsRequest request = new UserAccountDetailsRequest();
        request.setUserId(userId);
        // The brand comes from the app's org id, as the app's own requests set it.
        request.setBrand(PacificorpApp.getOrgId());
        UserAccountDetailsCallback callback = new UserAccountDetailsCallback("UserManagerRulesTest");
        ((PacStitchClient) PacificorpStitchManager.getInstance().getService(PacStitchClient.class)).getUserDetails(request, callback);
        // App.await returns whether the response code showed up; assertTrue fails the test if it
        // never does, instead of reading a null reply.
        assertTrue(App.await(() -> callback.getResponseCode() != null));
        PacUserResponse reply = callback.getResponse();
        // authUser takes a PacUser, so only the id, email, MFA status, SMS phone status and
        // accounts are copied over from the response.
        PacUser user = new PacUser();
        user.setId(reply.getId());
        user.setEmail(reply.getEmail());
        user.setMfaStatus(reply.getMfaStatus());
        user.setSmsPhoneNumberStatus(reply.getSmsPhoneNumberStatus());
        user.setEnergyAccounts(reply.getEnergyAccounts());
        return user;
    }
}

/*
 * Tests the alerts inbox reached from the drawer's Alerts item. The inbox lists the user's
 * messages newest first, reloads on refresh, deletes one after a long press and confirmation, and
 * opens alerts management from its toolbar button. The static helpers signedIn and dialog are
 * shared with other test classes: signedIn launches the app and gets past the MFA picker, and
 * dialog returns the latest AlertDialog.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.MfaActivity;
import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;
import com.mivimex.mobile.android.pacificorp.alerts.ui.fragments.AlertsManagementFragment;
import com.mivimex.mobile.gcm.model.GcmMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.Backend;
import testsupport.App;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alerts inbox: drawer item Alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsInboxJobsTest extends AppTest {

    @Before
    public void setUp() {
        App.backend();
    }

    /** Signs in; a user without MFA set answers the MFA picker with "ask me later". */
    public static NewMainActivity signedIn(String userId) throws Exception {
        ActivityController<NewMainActivity> controller = App.launch();
        NewMainActivity main = controller.get();
        // A false result means sign-in stopped at the MFA picker instead of the dashboard. The
        // picker is answered with "ask me later" and the dashboard is then awaited.
        if (!App.signIn(main, userId)) {
            MfaActivity picker = App.started(MfaActivity.class).get();
            picker.findViewById(R.id.ask_me_later).performClick();
            App.finished(picker);
            assertTrue(App.await(() -> App.currentFragment(main) instanceof DashboardFragment));
        }
        return main;
    }

    /** The dialog on top: a yes/no or information dialog of DialogNotifier. */
    public static AlertDialog dialog() {
        // Casts the latest dialog and fails with ClassCastException if it is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void inboxListsTheMessagesRefreshesDeletesOneAndOpensAlertsManagement() throws Exception {
        NewMainActivity main = signedIn("jdoe");

        // Opens the screen by running the drawer menu's action for the item, the way a tap on it
        // would.
        main.<NavigationView>findViewById(R.id.navigationView).getMenu().performIdentifierAction(R.id.alertsFragment, 0);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AlertsFragment));
        AlertsFragment inbox = (AlertsFragment) App.currentFragment(main);
        ListView list = inbox.requireView().findViewById(R.id.listview);
        // The inbox begins with the two messages the backend holds for the user.
        assertTrue(App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals("Your bill for account 12345678-001 is ready to view.", ((GcmMessage) list.getAdapter().getItem(0)).getMessage());

        JsonObject message = new JsonObject();
        message.addProperty("id", "m3");
        message.addProperty("message", "Your payment was received.");
        message.addProperty("createdAt", "2099-01-01");
        // The new message is added to the first user record in the backend, which is the inbox
        // shown here.
        Backend.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("messages").add(message);
        // SwipeRefreshLayout keeps its refresh listener in a private field. Reading it by
        // reflection lets the test call onRefresh directly, as a swipe would.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(inbox.requireView().findViewById(R.id.swiperefresh))).onRefresh();
        assertTrue(App.await(() -> list.getAdapter().getCount() == 3));
        // The added message is now at the top, because the list is newest first.
        assertEquals("Your payment was received.", ((GcmMessage) list.getAdapter().getItem(0)).getMessage());

        // A long press on row 0 asks for confirmation, and the positive button deletes that
        // message.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(App.await(() -> list.getAdapter().getCount() == 2));
        // With the newest message deleted, the bill message is back at the top.
        assertEquals("Your bill for account 12345678-001 is ready to view.", ((GcmMessage) list.getAdapter().getItem(0)).getMessage());

        // The clock moves a second before the toolbar tap, after the earlier taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The toolbar button's id comes from another package's R class, the one that defines the
        // PacBar layout.
        inbox.getPacBar().findViewById(com.mivimex.mobile.android.pacificpower.R.id.toolbarButton).performClick();
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AlertsManagementFragment));
    }
}

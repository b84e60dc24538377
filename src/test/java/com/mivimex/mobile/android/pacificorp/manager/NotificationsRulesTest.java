/*
 * Robolectric tests of NotificationsManager. restart() rebuilds the singleton through reflection,
 * acting as a new process that keeps only what was stored. The first test checks that the unread
 * count survives restarts and that clearAlerts resets it. The second signs a user in through
 * UserManager, downloads messages from Backend and checks the merged order, then stops Backend to
 * check the cached fallback. download() wraps the asynchronous listener call and waits for it.
 */
package com.mivimex.mobile.android.pacificorp.manager;

import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.google.gson.JsonObject;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.PacUser;
import com.mivimex.mobile.gcm.model.GcmMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;
import testsupport.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * NotificationsManager's rules: the unread count kept across restarts, and the alert messages of
 * notifications/getMessages merged into the cached list (newest first, none twice), which is what
 * the inbox gets when the download fails.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsRulesTest {

    private static final String BILL = "Your bill for account 12345678-001 is ready to view.";
    private static final String RESTORED = "Power has been restored at 825 NE Multnomah St.";
    private static final String PAID = "Your payment was received.";

    @Before
    public void setUp() {
        App.backend();
        // Each test starts signed out, so a user left signed in by an earlier test cannot change
        // which messages are downloaded.
        UserManager.getInstance().logOut();
    }

    /** A new process: a new manager with no messages in memory, reading what is stored. */
    private static NotificationsManager restart() {
        // The discarded instance is unregistered from the service bus, so it no longer receives
        // events that the new instance also handles.
        NotificationsManager old = ReflectionHelpers.getStaticField(NotificationsManager.class, "singleton");
        if (old != null) {
            StitchServiceBus.getInstance().unregister(old);
        }
        ReflectionHelpers.setStaticField(NotificationsManager.class, "singleton", null);
        // The static list, flag and singleton are all reset, so the new instance has no messages
        // in memory and no download in progress.
        ReflectionHelpers.setStaticField(NotificationsManager.class, "alertsList", new ArrayList<GcmMessage>());
        ReflectionHelpers.setStaticField(NotificationsManager.class, "isDownloading", new AtomicBoolean(false));
        return NotificationsManager.getInstance();
    }

    @Test
    public void unreadCountIsKeptAcrossRestarts() {
        NotificationsManager notifications = restart();
        assertEquals(0, notifications.getUnreadCount());
        notifications.setUnreadCount(2);
        // 2 set plus 3 added returns 5, and the restarted manager reads the same 5 back from
        // storage.
        assertEquals(5, notifications.increaseUnreadCount(3));
        assertEquals(5, restart().getUnreadCount());

        // clearAlerts also resets the stored count, which a further restart reads back as 0.
        restart().clearAlerts();
        assertEquals(0, restart().getUnreadCount());
    }

    @Test
    public void downloadsMergeNewestFirstWithoutRepeatsAndFallBackToTheCache() throws Exception {
        NotificationsManager notifications = restart();
        PacUser jdoe = new PacUser();
        jdoe.setId("jdoe");
        UserManager.getInstance().authUser(jdoe, false, null);
        // Downloads require a signed-in user whose id matches a user in Backend.
        assertEquals(Arrays.asList(BILL, RESTORED), download(notifications, true));

        JsonObject paid = new JsonObject();
        paid.addProperty("id", "m3");
        paid.addProperty("message", PAID);
        // Dated five days ago, the new message lands between the two seeded ones, since the list
        // is newest first: BILL, PAID, RESTORED.
        paid.addProperty("createdAt", LocalDate.now().minusDays(5).toString());
        // Added to the messages of the first user entry, which this test relies on being the
        // signed-in user.
        Backend.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("messages").add(paid);
        assertEquals(Arrays.asList(BILL, PAID, RESTORED), download(notifications, true));

        // A new process that can't reach the server shows what was kept.
        notifications = restart();
        // With Backend stopped the download fails, and the failure listener still gets the list
        // stored by the earlier downloads.
        Backend.stop();
        try {
            assertEquals(Arrays.asList(BILL, PAID, RESTORED), download(notifications, false));
        } finally {
            // Restarted in finally so that a failed assertion does not leave Backend down for
            // later tests.
            Backend.start();
        }
    }

    /** Downloads as the inbox does; the texts of the list its listener gets. */
    private static List<String> download(NotificationsManager notifications, boolean succeeds) throws Exception {
        List<String> texts = new ArrayList<>();
        // Wrapped in an array so the anonymous listener can set it; it stays null until either
        // callback runs.
        Boolean[] success = new Boolean[1];
        notifications.downloadAlertMessages(RuntimeEnvironment.getApplication(), new NotificationsManager.AlertsDownloadListener() {
            @Override
            public void success(ArrayList<GcmMessage> alertList) {
                success[0] = true;
                alertList.forEach(m -> texts.add(m.getMessage()));
            }

            @Override
            public void failure(String detailedError, ArrayList<GcmMessage> alertList) {
                success[0] = false;
                alertList.forEach(m -> texts.add(m.getMessage()));
            }
        });
        // The listener is called asynchronously, so the result is polled for, then checked against
        // the expected outcome.
        assertTrue(App.await(() -> success[0] != null));
        assertEquals(succeeds, success[0]);
        return texts;
    }
}

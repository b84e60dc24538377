/*
 * Checks push handling end to end under Robolectric. Launching the app registers its Firebase
 * token with the backend, and a new-token intent delivered to PacFirebaseMessagingService
 * registers again. A messaging event raises the unread count, retitles the drawer's alerts item
 * and posts a notification whose tap opens SplashActivity. Results reach the backend and the UI
 * asynchronously, so each check polls with App.await. registered reads the backend's recorded
 * devices.
 */
package com.mivimex.mobile.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonElement;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;
import com.mivimex.mobile.android.pacificorp.activity.SplashActivity;
import com.mivimex.mobile.android.pacificorp.manager.NotificationsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import testsupport.App;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push notifications: the device's registration with the backend, and a push message arriving.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest extends AppTest {

    @Before
    public void setUp() {
        // Resetting empties the backend's devices array, so a token found there was registered by
        // this test.
        App.backend();
    }

    @Test
    public void startRegistersTheDeviceTokenAndANewTokenRegistersAgain() throws Exception {
        NewMainActivity main = App.launch().get();
        // getResult reads the task's value directly, so the task must already be complete here.
        String token = FirebaseMessaging.getInstance().getToken().getResult();

        // Registration goes over HTTP and its reply arrives on the main looper, so this polls
        // rather than asserting at once.
        assertTrue(App.await(() -> registered(token)));
        assertEquals(token, CommonUtilities.getRegistrationId(main).getRegId());

        // Runs the service's start command with this intent, as the platform does when a token is
        // renewed.
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, "renewed-token"));

        assertTrue(App.await(() -> registered("renewed-token")));
        assertEquals("renewed-token", CommonUtilities.getRegistrationId(main).getRegId());
    }

    @Test
    public void pushMessageCountsAsUnreadShowsOnTheDrawerAndPostsANotificationThatOpensTheApp() throws Exception {
        NewMainActivity main = App.launch().get();
        // The expected count is one above the count before delivery, so any unread seed
        // notifications don't affect the check.
        int unread = NotificationsManager.getInstance().getUnreadCount() + 1;

        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("payload", "{\"message\":\"Power is back on.\",\"createdAt\":\"2024-05-01T10:00:00Z\"}"));

        assertTrue(App.await(() -> NotificationsManager.getInstance().getUnreadCount() == unread));
        MenuItem alerts = main.<NavigationView>findViewById(R.id.navigationView).getMenu().findItem(R.id.alertsFragment);
        // The title is "Alerts", four spaces, the count and a trailing space, so an unread count
        // of 3 gives "Alerts    3 ".
        assertEquals("Alerts    " + unread + " ", alerts.getTitle().toString());

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(main.getString(R.string.alerts__gcm_channel), notification.getChannelId());
        assertEquals("Power is back on.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The intent saved in the notification's PendingIntent is what a tap would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(App.launch(tap).get() != null);
    }

    private static void deliver(Intent intent) {
        // Creates the service and calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(PacFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static boolean registered(String token) {
        // Matches a device by its deviceToken member.
        for (JsonElement device : Backend.state().getAsJsonArray("devices")) {
            if (token.equals(device.getAsJsonObject().get("deviceToken").getAsString())) {
                return true;
            }
        }
        return false;
    }
}

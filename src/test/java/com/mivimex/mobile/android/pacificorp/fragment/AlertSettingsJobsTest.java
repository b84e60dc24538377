/*
 * Reaches the push alert settings screen by navigating straight to its destination id. It checks
 * that jdoe's two push alerts are listed and that ticking a checkbox flips the matching enabled
 * flag in the backend's state. Rows are read after laying the ListView out at a fixed size.
 * pushAlert reads the flags directly from Backend.state() on the first account.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import backend.Backend;
import testsupport.App;
import testsupport.AppTest;

import static com.mivimex.mobile.android.pacificorp.fragment.AlertsInboxJobsTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The older push-only alert settings screen, which no screen of the app opens: reached here
 * through its navigation destination.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertSettingsJobsTest extends AppTest {

    @Before
    public void setUp() {
        App.backend();
    }

    @Test
    public void pushAlertsAreListedAndSwitchedOnAndOff() throws Exception {
        // signedIn also handles the MFA picker if sign-in stops there.
        NewMainActivity main = signedIn("jdoe");
        App.nav(main).navigate(R.id.alertSettingsFragment);
        assertTrue(App.await(() -> App.currentFragment(main) instanceof AlertSettingsFragment));
        ListView list = App.currentFragment(main).requireView().findViewById(R.id.listview);
        // Waits for the adapter to be set and to hold exactly the two alerts.
        assertTrue(App.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));

        assertEquals("Outage alerts", title(row(list, 0)));
        assertTrue(checkbox(row(list, 0)).isChecked());
        assertEquals("Bill ready", title(row(list, 1)));
        checkbox(row(list, 1)).performClick();
        assertTrue(App.await(() -> pushAlert("BILL").get("enabled").getAsBoolean()));
        // Turning an alert on is also expected to post to the addContact endpoint.
        assertTrue(App.await(() -> Backend.lastBody("/1.0.0/notifications/addContact.json") != null));

        // A second passes on the clock between the two checkbox taps.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        checkbox(row(list, 0)).performClick();
        assertTrue(App.await(() -> !pushAlert("OUTAGE").get("enabled").getAsBoolean()));
    }

    private static View row(ListView list, int position) {
        // A ListView made outside a window has no children until it is measured and laid out. A
        // 1080×2000 exact size gives room for both rows so getChildAt can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.getChildAt(position);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    private static CheckBox checkbox(View row) {
        return row.findViewById(R.id.checkbox);
    }

    /**
     * Searches the first account's pushNotifications array for the given type and returns the
     * first match, or null when none has that type.
     */
    private static JsonObject pushAlert(String type) {
        JsonObject account = Backend.state().getAsJsonArray("accounts").get(0).getAsJsonObject();
        for (JsonElement alert : account.getAsJsonArray("pushNotifications")) {
            if (type.equals(alert.getAsJsonObject().get("type").getAsString())) {
                return alert.getAsJsonObject();
            }
        }
        return null;
    }
}

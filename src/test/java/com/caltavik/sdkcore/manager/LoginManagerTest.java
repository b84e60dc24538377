/*
 * Tests LoginManager's inactivity logout by advancing Robolectric's paused main-looper clock
 * rather than waiting in real time. The logout runnable is set to the manager's own logout, so the
 * delayed timer task ends the session when it runs.
 */
package com.caltavik.sdkcore.manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /**
     * Advances the main looper's clock by the given span and runs every delayed task that falls
     * due within it.
     */
    private static void wait(int minutes, int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(minutes).plusSeconds(seconds));
    }

    @Test
    public void loginExpiresAfterItsTimeWithoutActivity() {
        LoginManager manager = LoginManager.getInstance();
        manager.setLogoutRunnable(manager::logout);
        manager.login(15);
        assertTrue(manager.isLoggedIn());
        assertFalse(manager.isLoginExpired());

        // Each activity restarts the full time.
        wait(14, 50);
        // Trace: login(15), then 14:50 later this call restarts the timer. After another 14:50 the
        // session is still live, and 11 seconds more makes it 15:01 since the reset, so the user
        // is logged out.
        assertTrue(manager.isLoggedInAndResetTimer());
        wait(14, 50);
        assertTrue(manager.isLoggedIn());
        wait(0, 11);
        assertFalse(manager.isLoggedIn());
        assertFalse(manager.isLoggedInAndResetTimer());

        // A logout stops the timer; a new login starts it again.
        manager.login(1);
        manager.logout();
        manager.login(2);
        // Only login(2) is still timing, so the session is live at 1:30 and gone at 2:01.
        wait(1, 30);
        assertTrue(manager.isLoggedIn());
        wait(0, 31);
        assertFalse(manager.isLoggedIn());
    }
}

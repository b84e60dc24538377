package testsupport;

import org.junit.After;

/**
 * A test that launches the app. At its end the app's activities are ended: its view models leave
 * the service bus, and no traversal of its window waits for the next test's start (which would run
 * it with no application and fail).
 */
public abstract class AppTest {

    @After
    public void end() {
        App.end();
    }
}

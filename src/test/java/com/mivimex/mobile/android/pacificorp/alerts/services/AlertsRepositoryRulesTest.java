/*
 * Checks the JSON bodies AlertsRepository sends when it adds and updates enrolments, reading the
 * last body Backend recorded for each path. Each request is run to completion through run() before
 * the next step, and any error fails the test.
 */
package com.mivimex.mobile.android.pacificorp.alerts.services;

import com.google.gson.JsonObject;
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;
import io.reactivex.Observable;
import testsupport.App;
import testsupport.AppTest;

import static com.mivimex.mobile.android.pacificorp.fragment.AlertsInboxJobsTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the alerts repository's enrolment requests.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsRepositoryRulesTest extends AppTest {

    private static final String ADD = "/1.0.0/notifications/addEnrollments.json";
    private static final String UPDATE = "/1.0.0/notifications/updateEnrollment.json";

    @Before
    public void setUp() {
        App.backend();
    }

    @Test
    public void enrolmentsCarryTheProgramsVariableKeyAndUpdatesTargetTheEmailEnrolment() throws Exception {
        signedIn("jdoe");
        AlertsRepository repo = ServiceLocator.INSTANCE.get(AlertsRepository.class);
        // Loads the on-load data before any enrolment call. The second load, after the adds, gives
        // the updates the enrolments those adds created.
        run(repo.getOnLoad(true));

        // The variables depend on the program: HIGHBILL carries the threshold, and BILNGALERT with
        // a null value sends attachment "false". WKLYUSAGE sends an empty object.
        run(repo.addEnrollment("HIGHBILL", "IVR", "175"));
        assertEquals("{\"threshold\":\"175\"}", body(ADD).get("variables").toString());
        run(repo.addEnrollment("BILNGALERT", "IVR", null));
        assertEquals("{\"attachment\":\"false\"}", body(ADD).get("variables").toString());
        run(repo.addEnrollment("WKLYUSAGE", "IVR", null));
        assertEquals("{}", body(ADD).get("variables").toString());

        run(repo.getOnLoad(true));
        run(repo.updateEnrollment("BILNGALERT", "true"));
        // The BILNGALERT update must carry id 301, and the HIGHBILL update below is expected to
        // carry id "0".
        assertEquals("301", body(UPDATE).get("id").getAsString());
        assertEquals("{\"attachment\":\"true\"}", body(UPDATE).get("variables").toString());
        run(repo.updateEnrollment("HIGHBILL", "180"));
        assertEquals("0", body(UPDATE).get("id").getAsString());
        assertEquals("{\"threshold\":\"180\"}", body(UPDATE).get("variables").toString());
    }

    private static JsonObject body(String path) {
        return Backend.lastBody(path).getAsJsonObject();
    }

    /** Subscribes and runs the main looper until the request has completed. */
    private static void run(Observable<?> request) throws Exception {
        // A one-element array holds the flag because the lambda cannot assign a local variable. An
        // error is rethrown as an AssertionError, and App.await returns once onComplete has run.
        boolean[] done = new boolean[1];
        request.subscribe(value -> { }, error -> { throw new AssertionError(error); }, () -> done[0] = true);
        assertTrue(App.await(() -> done[0]));
    }
}

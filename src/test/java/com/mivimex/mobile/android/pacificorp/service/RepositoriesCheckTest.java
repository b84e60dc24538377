/*
 * Checks that the repositories fetched from ServiceLocator, as the app registers them, reach the
 * backend that App.backend() sets up and deliver its replies. Each reply is caught in an
 * AtomicReference from a subscription and polled for with App.await. The alerts call only runs
 * after a launched app has signed in.
 */
package com.mivimex.mobile.android.pacificorp.service;

import com.caltavik.stitchclientandroid.dto.notifi.Contact;
import com.mivimex.mobile.android.pacificorp.alerts.services.AlertsRepository;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.GetAuthUrlResponse;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.dto.response.OnLoadResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;
import testsupport.App;
import testsupport.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's own repositories, as PacificorpApp registers them, reach the stand-in backend and
 * bring its replies back.
 */
@RunWith(RobolectricTestRunner.class)
public class RepositoriesCheckTest extends AppTest {

    @Test
    public void pacAndAlertsRepositoriesTalkToTheStandIn() throws Exception {
        App.backend();
        AtomicReference<GetAuthUrlResponse> authUrl = new AtomicReference<>();
        // The subscriber only stores the emission; the test polls for it with App.await instead of
        // blocking on the stream.
        ServiceLocator.INSTANCE.get(PacRepository.class).getAuthUrl().subscribe(authUrl::set);
        assertTrue(App.await(() -> authUrl.get() != null));
        // The URL starting with Backend.baseUrl() shows the request went to that backend.
        assertTrue(authUrl.get().getAuthUrl().startsWith(Backend.baseUrl()));

        // The alerts call needs a signed-in user, so the app is launched and App.USER signs in
        // first.
        assertTrue(App.signIn(App.launch().get(), App.USER));
        AtomicReference<OnLoadResponse> onLoad = new AtomicReference<>();
        ServiceLocator.INSTANCE.get(AlertsRepository.class).getOnLoad(true).subscribe(onLoad::set);
        assertTrue(App.await(() -> onLoad.get() != null));
        String email = null;
        // If several contacts use the email channel, the last one wins.
        for (Contact contact : onLoad.get().getContacts()) {
            if (AlertsRepository.CHANNEL_EMAIL.equals(contact.getChannelType())) {
                email = contact.getContact();
            }
        }
        assertEquals("msmith@example.com", email);
    }
}

package com.mivimex.mobile.android.pacificorp.activity;

import android.content.Intent;
import android.net.Uri;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.alerts.services.AlertsRepository;
import com.mivimex.mobile.android.pacificorp.fragment.SignInFragment;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.model.activation_recovery.ActivationRecovery;
import com.mivimex.mobile.android.pacificorp.service.PacRepository;
import com.mivimex.mobile.android.pacificorp.service.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import testsupport.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's start: boot, splash, deep links, the main shell and its drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void setUp() {
        App.backend();
    }

    @Test
    public void bootLoadsTheBundledConfigAndShowsSignIn() throws Exception {
        NewMainActivity main = App.launch().get();

        assertEquals(Backend.baseUrl(), ConfigManager.getInstance(PacificorpApp.getInstance()).getConfig().getFeatureURL());
        assertNotNull(ServiceLocator.INSTANCE.get(PacRepository.class));
        assertNotNull(ServiceLocator.INSTANCE.get(AlertsRepository.class));
        assertTrue(App.currentFragment(main) instanceof SignInFragment);
    }

    @Test
    public void deepLinksAreHandedToUserManagerAtLaunch() throws Exception {
        UserManager users = UserManager.getInstance();
        users.createAccountActivation("jdoe", "A1");
        users.createPasswordRecovery("jdoe", "R1");
        users.createAccountActivation("msmith", "A2");

        App.launch(link("https", "elsewhere.example.com", R.string.activate_user_path, "A2"));
        ActivationRecovery ignored = users.consumePendingActivation();
        assertTrue(ignored == null || !"A2".equals(ignored.getToken()));

        App.launch(link(str(R.string.intent_filter_scheme), str(R.string.intent_filter_host_name), R.string.activate_user_path, "A1"));
        ActivationRecovery activation = users.consumePendingActivation();
        assertEquals("A1", activation.getToken());
        assertEquals("jdoe", activation.getUserId());
        assertEquals("k%2F9%3D", activation.getPacCodeToken());
        assertEquals("bWFpbA", activation.getEmail());

        App.launch(link(str(R.string.intent_filter_scheme), str(R.string.intent_filter_host_name), R.string.recover_password_path, "R1"));
        ActivationRecovery recovery = users.consumePendingPasswordRecovery();
        assertEquals("R1", recovery.getToken());
        assertEquals("k/9=", recovery.getPacCodeToken());
        assertEquals("bWFpbA", recovery.getEmail());
    }

    private static Intent link(String scheme, String host, int path, String id) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://" + host + str(path)
                + "?id=" + id + "&code=k%2F9%3D&mail=bWFpbA&uid=jdoe"));
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

package com.mivimex.mobile.android.pacificorp.fragment;

import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.App;

import static org.junit.Assert.assertTrue;

/** The sign-in screen's jobs, from the app's start against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    @Before
    public void setUp() {
        App.backend();
    }

    @Test
    public void webSignInOpensTheDashboard() throws Exception {
        NewMainActivity activity = App.launch().get();
        assertTrue(App.signIn(activity, App.USER));
        assertTrue(UserManager.getInstance().isLoggedIn());
    }
}

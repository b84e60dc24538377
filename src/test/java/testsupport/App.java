package testsupport;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.activity.NewMainActivity;
import com.mivimex.mobile.android.pacificorp.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, against the stand-in backend: SplashActivity, then the
 * NewMainActivity it starts. Helpers for the tests of the app's jobs.
 */
public final class App {

    private App() {
    }

    /** The stand-in backend, running and back at its seed data. */
    public static void backend() {
        Backend.start();
        Backend.reset();
    }

    /** Launches SplashActivity (with an optional deep link) and follows it to NewMainActivity. */
    public static ActivityController<NewMainActivity> launch(Intent launcher) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class, next).setup();
        await(() -> currentFragment(main.get()) != null);
        return main;
    }

    public static ActivityController<NewMainActivity> launch() throws Exception {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    public static NavController nav(NewMainActivity activity) {
        return Navigation.findNavController(activity, R.id.my_nav_host_fragment);
    }

    /** The fragment the main nav host shows now. */
    public static Fragment currentFragment(NewMainActivity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);
        return host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean await(Callable<Boolean> condition) throws Exception {
        return LocalHttp.await(condition, 10000);
    }
}

/*
 * Common base for the app's activities. It forces portrait mode when a resource asks for it,
 * records each created activity on a static stack, logs an analytics event on start, and offers
 * navigation helpers that act on the NavController of my_nav_host_fragment. When a subclass
 * installs itself as the default uncaught-exception handler, a crash finishes every activity still
 * on the stack and then passes the error to the handler that was in place before. Subclasses
 * supply the analytics description and an authentication type.
 */
package com.mivimex.mobile.android.pacificorp.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.fragment.WebViewFragment;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.util.Log;

import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

public abstract class PacBaseActivity extends AppCompatActivity implements Thread.UncaughtExceptionHandler {
    /**
     * Holds the handler that was in place before the first call to setUncaughtExceptionHandler, so
     * a crash can still be passed on to it.
     */
    protected static Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Keeps track of all of the activities in our app. Used when app crashes to close all.
     */
    protected static Stack<Activity> activityStack = new Stack<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // portrait_only is a bool resource, so its value can differ per resource qualifier.
        if(this.getResources().getBoolean(com.mivimex.mobile.android.pacificorp.R.bool.portrait_only)) {
            Log.d("ifdebug", "forcing to portrait");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Each created activity is pushed here and removed again in onDestroy. uncaughtException
        // finishes whatever is still on the stack.
        activityStack.push(this);

        // Automatically resize the activity's view whenever the on-screen keyboard becomes visible
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityStack.remove(this);
    }

    protected void setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler handler) {
        // The handler is captured only once, so repeated calls keep the one that existed before
        // this app replaced it.
        if (defaultExceptionHandler == null)
            defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        /**
         * Called when the application crashes.
         * Closes out every activity.
         */
        Log.e("ifdebug", "Application failed with uncaught exception.");
        ex.printStackTrace();

        //Pop off every activity and call finish to make sure that things are closed out
        // properly.
        while (!activityStack.empty()) {
            Log.d("ifdebug", "pop activity");
            Activity topActivity = activityStack.pop();
            topActivity.finish();
        }

        // This is null when setUncaughtExceptionHandler was never called, and the crash handling
        // then ends here.
        if (defaultExceptionHandler != null)
            defaultExceptionHandler.uncaughtException(thread, ex);
    }

    @Override
    protected void onStart() {
    	super.onStart();

        ConfigManager configurationManager = ConfigManager.getInstance((PacificorpApp) PacificorpApp.getContext());
        // Without a configured analytics key, no start event is logged for this activity.
        if (configurationManager.getConfig().getFlurryAPIKey() == null) {
            return;
        }

        this.getResources().getBoolean(com.mivimex.mobile.android.pacificorp.R.bool.is_release);

        // Empty descriptions are dropped, so a subclass can return null or "" to log nothing.
        logAnalyticsEvent(getAnalyticsEventDescription());
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }

    public abstract String getAnalyticsEventDescription();

    public void logAnalyticsEvent(String eventDescription) {
        // StringUtils.isEmpty treats null and "" the same way.
        if (StringUtils.isEmpty(eventDescription)) return;

        PacificorpApp application = (PacificorpApp) this.getApplication();
        // The application object must be a PacificorpApp, or this cast throws ClassCastException.
        application.analytics.logEvent(eventDescription);
    }
    
    public void logAnalyticsEvent(int eventDescription) {
    	// The int is a string resource id, and its text becomes the event description.
    	logAnalyticsEvent(getString(eventDescription));
    }

    /**
     * Returns this activity's authentication type
     *
     * @return the authentication type
     */
    public abstract ViewAuthenticationType getAuthenticationType();

    @Override
    public void onBackPressed() {
        // The event is posted before super.onBackPressed runs any default back handling.
        StitchServiceBus.getInstance().post(new PacFragment.OnBackNavigationEvent());
        super.onBackPressed();
    }

    protected void navigateToUrl(String url, int titleResId, int descriptionResId) {
        navigateToUrl(url, getString(titleResId), getString(descriptionResId));
    }

    protected void navigateToUrl(String url, String title, String description) {
        // Opens the web view destination with the url, title and description packed into its
        // argument bundle.
        navigate(R.id.webViewFragment, WebViewFragment.newInstanceBundle(url, title, description));
    }

    protected void navigate(int destinationId, int analyticsEventStringId) {
        // The event is logged before navigating, so it is recorded even if navigation then throws.
        logAnalyticsEvent(analyticsEventStringId);
        navigate(destinationId);
    }

    public void navigate(int destinationId) {
        // The controller is looked up on every call, so the activity's layout must contain
        // my_nav_host_fragment or findNavController throws.
        final NavController navController = Navigation.findNavController(this, R.id.my_nav_host_fragment);
        navController.navigate(destinationId);
    }

    public void navigate(int destinationId, Bundle bundle) {
        final NavController navController = Navigation.findNavController(this, R.id.my_nav_host_fragment);
        navController.navigate(destinationId, bundle);
    }

    public void navigate(int destinationId, Bundle bundle, NavOptions navOptions) {
        final NavController navController = Navigation.findNavController(this, R.id.my_nav_host_fragment);
        navController.navigate(destinationId, bundle, navOptions);
    }

    public void pop() {
        final NavController navController = Navigation.findNavController(this, R.id.my_nav_host_fragment);
        // popBackStack returns false when nothing was popped, and that result is ignored here.
        navController.popBackStack();
    }

    /**
     * Pops inclusively, so the flow's own destination is removed too.
     */
    public void popFlow(int flowDestinationId) {
        popFlow(flowDestinationId, true);
    }

    public void popFlow(int flowDestinationId, boolean pop) {
        final NavController navController = Navigation.findNavController(this, R.id.my_nav_host_fragment);
        // When pop is true, the flowDestinationId entry is removed along with everything above it.
        // When pop is false, that entry stays on top.
        navController.popBackStack(flowDestinationId, pop);
    }
}

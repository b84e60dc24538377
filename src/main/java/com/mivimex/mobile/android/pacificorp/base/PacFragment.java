/*
 * Common base for the app's fragments. It mirrors PacBaseActivity's navigation helpers but
 * resolves the NavController from the fragment itself. It logs an analytics event on each start,
 * reports each resume to AutoLogoutManager, sets up a PacBar found in the layout as the support
 * action bar with a back arrow, and hides the soft keyboard if it is already showing at the first
 * layout pass. Analytics calls go through the host activity, so every subclass must be hosted by a
 * PacBaseActivity.
 */
package com.mivimex.mobile.android.pacificorp.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

import com.mivimex.mobile.android.pacificorp.fragment.WebViewFragment;
import com.mivimex.mobile.android.pacificorp.manager.AutoLogoutManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.util.ScreenUtils;
import com.mivimex.mobile.android.pacificorp.view.PacBar;
import com.mivimex.mobile.android.pacificpower.R;

public abstract class PacFragment extends Fragment {
    public void logAnalyticsEvent(String eventDescription) {
        // getActivity is cast without a check. A host that is not a PacBaseActivity throws
        // ClassCastException, and a detached fragment yields null.
        PacBaseActivity activity = (PacBaseActivity) getActivity();
        activity.logAnalyticsEvent(eventDescription);
    }

    public void logAnalyticsEvent(int eventDescription) {
        logAnalyticsEvent(getString(eventDescription));
    }

    public abstract String getAnalyticsEventDescription();

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, including on return from another screen, so each visit logs
        // one event.
        logAnalyticsEvent(getAnalyticsEventDescription());
    }

    @Override
    public void onResume() {
        super.onResume();
        AutoLogoutManager.getInstance().enterView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setupAppBar(view);
        super.onViewCreated(view, savedInstanceState);

        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);

                int screenHeight = view.getRootView().getHeight();
                // The gap between the bottom of the visible frame and the root view's height is
                // taken as the keyboard's height.
                int keypadHeight = screenHeight - rect.bottom;

                // A gap of more than 15% of the root height counts as a keyboard. With a
                // 2000-pixel root and a visible frame ending at 1400, the gap is 600, which
                // exceeds 300, so the keyboard is hidden. A 100-pixel gap is ignored.
                boolean isKeyboardShowing = keypadHeight > screenHeight * 0.15;
                if (isKeyboardShowing) {
                    ScreenUtils.hideSoftKeyboard(requireContext());
                }

                // Need to unregister listener once done to prevent multiple of the same keyboard listener
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to a click on the "Back" arrow button
            case android.R.id.home:
                // Pops one entry from this fragment's navigation back stack, and the result is
                // ignored.
                NavHostFragment.findNavController(this).popBackStack();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void setupAppBar(View rootView) {
        final PacBar pacBar = rootView.findViewById(R.id.pac_bar);

        if (pacBar != null) {
            // Without setHasOptionsMenu, this fragment's onOptionsItemSelected is not called for
            // the home arrow.
            setHasOptionsMenu(true);

            // Automatically create and show a back arrow button, handled in onOptionsItemSelected
            ((AppCompatActivity) getActivity()).setSupportActionBar(pacBar.getToolbar());
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public PacBar getPacBar() {
        // Returns null both before the view exists and when the layout has no pac_bar.
        return getView() != null ? (PacBar) getView().findViewById(R.id.pac_bar) : null;
    }

    protected void navigateToUrl(int url, int title, int description) {
        // Each int is a string resource id. Passing -1 as the description gives an empty
        // description instead of a resource lookup.
        navigateToUrl(
                getString(url),
                getString(title),
                description != -1 ? getString(description) : ""
        );
    }

    protected void navigateToUrl(String url, String title, String description) {
        navigate(com.mivimex.mobile.android.pacificorp.R.id.webViewFragment,
                WebViewFragment.newInstanceBundle(url, title, description));
    }

    public void navigate(int destinationId, int analyticsEventStringId) {
        // The event is logged before navigating, as in PacBaseActivity.
        logAnalyticsEvent(analyticsEventStringId);
        navigate(destinationId);
    }

    public void navigate(NavDirections directions) {
        // findNavController searches up from this fragment for its NavHostFragment, and throws if
        // it finds none.
        final NavController navController = NavHostFragment.findNavController(this);
        // A NavDirections object carries both the action id and its argument bundle, as the
        // generated directions classes show.
        navController.navigate(directions);
    }

    public void navigate(int destinationId) {
        final NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(destinationId);
    }

    public void navigate(int destinationId, Bundle args) {
        final NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(destinationId, args);
    }

    public void navigate(int destinationId, Bundle args, NavOptions navOptions) {
        final NavController navController = NavHostFragment.findNavController(this);
        navController.navigate(destinationId, args, navOptions);
    }

    public void pop() {
        final NavController navController = NavHostFragment.findNavController(this);
        navController.popBackStack();
    }

    public void popFlow(int flowDestinationId) {
        // Pops inclusively, so the flow's destination is removed as well.
        popFlow(flowDestinationId, true);
    }

    public void popFlow(int flowDestinationId, boolean pop) {
        final NavController navController = NavHostFragment.findNavController(this);
        navController.popBackStack(flowDestinationId, pop);
    }

    /**
     * Returns this fragment's authentication type
     *
     * @return the authentication type
     */
    public abstract ViewAuthenticationType getAuthenticationType();

    /**
     * Empty marker event that PacBaseActivity.onBackPressed posts on the service bus. Subscribers
     * react to its type alone.
     */
    public static class OnBackNavigationEvent {

    }
}

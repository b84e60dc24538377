/*
 * Base activity that provides a toolbar, an optional navigation drawer and a single fragment
 * container in which screens are stacked. Each new screen is added over the previous one, which is
 * hidden rather than removed. Each screen gets a back stack entry and a tag equal to the back
 * stack count at the moment it was added. Back navigation uses that tag to find and show the
 * previous screen after a slide-out animation. onCreate adds the initial fragment only on a fresh
 * start, and args and the initial stack name survive recreation through the saved state. The
 * activity also routes permission results to a caller-supplied callback and tracks one progress
 * dialog.
 */
package com.caltavik.sdkcore.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.navigation.NavigationControllerFragment;
import com.nineoldandroids.animation.Animator;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Keys under which args and initialBackstackState are saved and restored.
     */
    private final String ARGS_PARAM = "args";
    private final String INITIAL_BACK_STATE_PARAM = "intial back stack state";

    private Bundle args;
    /**
     * Back stack name and tag of the initial screen: the entry count when setInitialFragment ran,
     * "0" when it runs from a fresh onCreate. setBackstackToInitialState pops back to this entry.
     */
    private String initialBackstackState;

    public Bundle getArgs() {
        return args;
    }

    /**
     * Merges into the existing bundle, so earlier keys stay unless a key with the same name
     * replaces them.
     */
    public void addArgs(Bundle args) {
        if (this.args == null) {
            this.args = new Bundle();
        }
        this.args.putAll(args);
    }

    private Toolbar toolbar;
    public abstract Fragment getInitialFragment();
    private DrawerLayout drawerLayout;

    public interface OnRequestPermissionsCallback {
        void onRequestPermissionsResult(int requestCode,
                                        String permissions[], int[] grantResults);
    }

    /**
     * Set only by requestPermissions on API 23 and later, and never cleared, so later permission
     * results also go to it.
     */
    private OnRequestPermissionsCallback callback;

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putBundle(ARGS_PARAM, args);
        savedInstanceState.putString(INITIAL_BACK_STATE_PARAM, initialBackstackState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Restored before super.onCreate, so the fields are already set when the fragments
        // recreated inside super.onCreate run.
        if (savedInstanceState != null) {
            this.args = savedInstanceState.getBundle(ARGS_PARAM);

            initialBackstackState = savedInstanceState.getString(INITIAL_BACK_STATE_PARAM);
        }

        super.onCreate(savedInstanceState);

        // Both ids can be overridden. When isDrawerActivity() is true, the layout must contain
        // R.id.drawer_layout.
        setContentView(getLayoutResource());
        toolbar = (Toolbar) findViewById(getToolBarId());
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title starts empty; each BaseFragment then sets its own through
            // setActionBarTitle.
            getSupportActionBar().setTitle(null);

            if (isDrawerActivity()) {
                drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                        R.string.abc_action_bar_home_description, R.string.abc_action_bar_home_description) {


                    @Override
                    public void onDrawerClosed(View drawerView) {
                        super.onDrawerClosed(drawerView);
                        invalidateOptionsMenu();
                        syncState();
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        super.onDrawerOpened(drawerView);
                        invalidateOptionsMenu();
                        syncState();
                    }

                };
                drawerLayout.setDrawerListener(drawerToggle);
                // Makes the toggle icon match the drawer's current open or closed state.
                drawerToggle.syncState();
            }

        }

        // On recreation the FragmentManager restores the stack on its own, so adding the initial
        // fragment here again would duplicate it.
        if (savedInstanceState == null) {

            setInitialFragment(getInitialFragment());
        }
    }

    public boolean isDrawerActivity() {
        return false;
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // On every start, hides all fragments except the one currently in the container, so only
        // one stacked screen is visible.
        refreshFragmentViewState();
    }

    public void setActionBarIcon(int icon) {
        // Requires that onCreate found a toolbar under getToolBarId().
        toolbar.setNavigationIcon(icon);
    }

    public int getLayoutResource() {
        if (isDrawerActivity()) {
            return R.layout.core_activity_drawer;
        } else {
            return R.layout.core_activity;
        }
    }

    public int getToolBarId() {
        return R.id.toolbar;
    }

    public int getFragmentContainer() {
        return R.id.fragment_container;
    }

    @Override
    public void onBackPressed() {

        // With only the initial entry left, back finishes the activity instead of popping to an
        // empty container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {

            goBack();

        } else {

            finish();
        }

    }

    protected void refreshFragmentViewState() {

        // findFragmentById returns the fragment added most recently to the container, which is the
        // top screen.
        Fragment activeFrag = getSupportFragmentManager().findFragmentById(getFragmentContainer());

        for (Fragment frag : getSupportFragmentManager().getFragments()) {

            if (activeFrag != frag && frag != null) {

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(frag);
                transaction.commit();
                getSupportFragmentManager().executePendingTransactions();
            }
        }

    }

    /**
     * Set while the back animation runs, so repeated back presses during it pop only one entry.
     */
    private boolean isGoingBack;

    private void goBack() {

        if (isGoingBack) {
            return;
        }
        isGoingBack = true;

        // Each screen's tag is the count from before it was added. With 3 entries, the top screen
        // has tag "2" and the screen under it has tag "1", which is the count minus 2.
        final Fragment previousFrag = getSupportFragmentManager().findFragmentByTag(String.valueOf(getSupportFragmentManager().getBackStackEntryCount() - 2));
        final Fragment currentFrag = getSupportFragmentManager().findFragmentById(getFragmentContainer());

        YoYo.with(Techniques.SlideOutLeft)
                .duration(200)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Shows the previous screen, replays its action bar setup and then pops
                        // the top entry. The pop also reverses the add and hide made in
                        // fragmentTransition.
                        isGoingBack = false;
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.show(previousFrag);
                        transaction.commit();

                        setUpActionBar(previousFrag);
                        getSupportFragmentManager().popBackStack();
                        getSupportFragmentManager().executePendingTransactions();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A canceled animation only clears the guard; the back stack is left as it
                        // was.
                        isGoingBack = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).playOn(currentFrag.getView());
    }

    /**
     * Adds newFrag on top, tagged with the current count: at 2 entries it gets tag "2" and becomes
     * the third entry. Hiding instead of replacing keeps the previous fragment's view and state
     * for goBack.
     */
    public void fragmentTransition(Fragment newFrag) {

        Fragment previousFrag = getSupportFragmentManager().findFragmentById(
                getFragmentContainer());

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.hide(previousFrag);
        transaction.add(getFragmentContainer(), newFrag,
                String.valueOf(getSupportFragmentManager().getBackStackEntryCount()));
        transaction.addToBackStack(null);
        transaction.commit();
        // Runs the transaction at once, so the count and findFragmentById already reflect the new
        // screen when this method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Pops the current entry first, so the new fragment takes the same depth and tag. Replacing at
     * 3 entries reuses tag "2". The initial entry is never popped, as in onBackPressed(), so the
     * container keeps a fragment to hide.
     */
    public void fragmentTransitionReplace(Fragment newFrag) {

        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        fragmentTransition(newFrag);
    }

    /**
     * Replays the fragment's menu setup with the menu and inflater it cached on its first
     * onCreateOptionsMenu call, and calls onViewStateRestored(null) to reapply its title. The
     * title is set again here when it is not blank. Fragments that are not BaseFragments are
     * ignored.
     */
    public void setUpActionBar(Fragment fragment) {

        if (fragment != null && fragment instanceof BaseFragment) {

            BaseFragment baseFragment = (BaseFragment) fragment;
            baseFragment.onCreateOptionsMenu(baseFragment.getMenu(), baseFragment.getMenuInfalter());
            baseFragment.onViewStateRestored(null);
            if (StringUtils.isNotBlank(baseFragment.getActionBarTitle())) {
                getSupportActionBar().setTitle(baseFragment.getActionBarTitle());
            }
        }
    }

    public void setInitialFragment(Fragment fragment) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        initialBackstackState = String.valueOf(getSupportFragmentManager().getBackStackEntryCount());
        // The same count string serves as both tag and back stack name, so goBack can find this
        // screen by tag and setBackstackToInitialState can find it by name.
        transaction.add(getFragmentContainer(), fragment, initialBackstackState);

        transaction.addToBackStack(initialBackstackState);
        transaction.commit();
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * When the container holds a NavigationControllerFragment, returns that fragment's own active
     * fragment instead of the container fragment.
     */
    public Fragment getActiveFragment() {

        Fragment frag = getSupportFragmentManager().findFragmentById(getFragmentContainer());

        if (frag instanceof NavigationControllerFragment) {

            return ((NavigationControllerFragment) frag).getActiveFragment();

        } else {
            return frag;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow hides the keyboard and then acts like the back button.
            case android.R.id.home:

                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);

                inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);

                onBackPressed();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setActionBarTitle(String screen) {

        if (screen == null) {
            return;
        }

        if (getSupportActionBar() != null) {

            // capitalize upper-cases the first letter of each word, so "top stories" becomes "Top
            // Stories". A blank result hides the title area instead of showing empty text.
            String title = WordUtils.capitalize(screen);
            if (StringUtils.isNotBlank(title)) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);

                getSupportActionBar().setTitle(title);

            } else {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
            }
        }
    }

    public void setBackstackToInitialState() {

        // With flags 0, this pops every entry above the named initial entry and keeps that entry
        // itself.
        getSupportFragmentManager().popBackStack(initialBackstackState, 0);
        getSupportFragmentManager().executePendingTransactions();
    }

    public void requestPermissions(String[] permissions, int requestCode, OnRequestPermissionsCallback callback) {

        // Below API 23, nothing is requested and the callback is never invoked.
        if (Build.VERSION.SDK_INT >= 23) {
            this.callback = callback;
            requestPermissions(permissions, requestCode);
        }
    }

    public void dismissKeyboard() {

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        // Uses the focused view's window token, or null when no view has focus.
        inputManager.hideSoftInputFromWindow(
                this.getCurrentFocus() == null ? null : this.getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

    }

    private ProgressDialog progressDialog;

    public void showProgressDialog(String message) {
        // Dismisses any open dialog first, so at most one dialog is tracked at a time.
        dismissProgressDialog();
        progressDialog = ProgressDialog.show(this, "", message, true);
        // Tints the indeterminate spinner with the progressSpinner color.
        ProgressBar bar = (ProgressBar) progressDialog.findViewById(android.R.id.progress);
        bar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.progressSpinner), android.graphics.
                PorterDuff.Mode.SRC_ATOP);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the activity is destroyed, so it does not outlive the
        // activity's window.
        dismissProgressDialog();
        super.onDestroy();
    }

}

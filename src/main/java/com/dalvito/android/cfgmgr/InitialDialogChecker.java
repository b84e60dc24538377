/*
 * Watches activity starts and shows the configured initial dialog, driven by a pending flag. The
 * flag starts true, is set again by the Otto subscriber on each configuration change, and is
 * cleared in onActivityStarted once a dialog is shown, except for a required upgrade. One dialog
 * is tracked together with the activity that owns it: a later start waits while it is showing, and
 * onActivityDestroyed dismisses it along with that activity. Exclusions are classes whose
 * instances, subclasses included, never get the dialog.
 */
package com.dalvito.android.cfgmgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalvito.android.cfgmgr.model.Config;
import com.dalvito.android.cfgmgr.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Shows the configuration's initial dialog on the next started activity that is not excluded:
 * once for the loaded configuration and once after each configuration change.
 * - informational: the message with an OK button;
 * - upgrade_optional: the message with Update (opens the app's store page) and Later;
 * - upgrade_required: the message with Update only; it can't be dismissed otherwise and comes back
 *   on every started activity.
 */
public class InitialDialogChecker implements Application.ActivityLifecycleCallbacks {

    private static final String UPDATE = "Update";
    private static final String LATER = "Later";

    private final ConfigurationManager configurationManager;
    /**
     * Copied from the caller's list, so changes to that list after construction don't reach here;
     * duplicates are kept.
     */
    private final List<Class> exclusions = new ArrayList<>();
    private boolean pending = true;
    private AlertDialog dialog;
    private Activity dialogActivity;

    /**
     * Registers itself both for activity lifecycle callbacks and for configuration changes; a null
     * exclusion list means none.
     */
    public InitialDialogChecker(Application application, ConfigurationManager configurationManager, List<Class> exclusions) {
        this.configurationManager = configurationManager;
        if (exclusions != null) {
            this.exclusions.addAll(exclusions);
        }
        application.registerActivityLifecycleCallbacks(this);
        configurationManager.registerForConfigurationChange(this);
    }

    public void addExclusions(List<Class> exclusions) {
        this.exclusions.addAll(exclusions);
    }

    /**
     * With instanceOf, an exclusion goes when any given class is it or extends it; otherwise only
     * the given classes themselves go.
     */
    public void removeExclusions(boolean instanceOf, List<Class> exclusions) {
        // Removing through the iterator avoids a ConcurrentModificationException, and the break
        // stops checking an exclusion already removed. E.g. with instanceOf, given MainActivity
        // extending BaseActivity removes an excluded BaseActivity, since
        // BaseActivity.isAssignableFrom(MainActivity) is true.
        for (Iterator<Class> it = this.exclusions.iterator(); it.hasNext(); ) {
            Class excluded = it.next();
            for (Class given : exclusions) {
                if (instanceOf ? excluded.isAssignableFrom(given) : excluded.equals(given)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onConfigurationChange(ConfigurationManager configurationManager) {
        pending = true;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // While a dialog is showing, the flag is left set, so the next start after it closes can
        // show the new one.
        if (!pending || isExcluded(activity) || (dialog != null && dialog.isShowing())) {
            return;
        }
        Config config = configurationManager.getConfiguration();
        // With no configuration or no dialog the flag also stays set, so each later start checks
        // again.
        if (config == null || config.getInitialDialog() == null || config.getInitialDialog() == Config.InitialDialog.none) {
            return;
        }
        Config.InitialDialog type = config.getInitialDialog();
        // A required upgrade stays pending, so it shows again on the next started activity.
        pending = type == Config.InitialDialog.upgrade_required;
        Log.i("showing initial dialog " + type);
        dialog = buildDialog(activity, type, config.getInitialDialogMessage()).show();
        // Kept so onActivityDestroyed can dismiss the dialog together with its activity.
        dialogActivity = activity;
    }

    private boolean isExcluded(Activity activity) {
        for (Class excluded : exclusions) {
            if (excluded.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }

    private AlertDialog.Builder buildDialog(final Activity activity, Config.InitialDialog type, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
        if (type == Config.InitialDialog.informational) {
            return builder.setPositiveButton(android.R.string.ok, null);
        }
        builder.setPositiveButton(UPDATE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                openStorePage(activity);
            }
        });
        if (type == Config.InitialDialog.upgrade_optional) {
            return builder.setNegativeButton(LATER, null);
        }
        // A required upgrade has no second button and ignores back, so only Update closes it.
        return builder.setCancelable(false);
    }

    private static void openStorePage(Activity activity) {
        try {
            // The store page is found by this app's package name through the market scheme;
            // without an app to open it, the error is logged and nothing else happens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Log.e("No store to open for the upgrade", e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Both fields are set together, so dialog is non-null here; dismissing keeps the dialog's
        // window from outliving its activity.
        if (activity == dialogActivity) {
            dialog.dismiss();
            dialog = null;
            dialogActivity = null;
        }
    }
}

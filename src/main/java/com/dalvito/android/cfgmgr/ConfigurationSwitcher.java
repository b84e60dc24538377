package com.dalvito.android.cfgmgr;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvito.android.cfgmgr.util.Log;

/**
 * Lets a tester switch the configuration's environment: a long press on the attached image opens
 * a list of the environment names; the one picked is loaded (cached copy, else bundled) and
 * broadcast to the configuration's listeners, and then refreshed from the cloud.
 * - companion required: switching needs the companion text view, which shows the environment in
 *   use, so a switch is never hidden;
 * - show text: the companion shows the environment's name while it is not production;
 * - password required: switching asks for a password. This build holds none, so a required
 *   password refuses every switch.
 */
public class ConfigurationSwitcher {

    private final ConfigurationManager configurationManager;
    private ImageView imageView;
    private TextView companion;
    private boolean companionRequired;
    private boolean showText;
    private boolean passwordRequired;

    public ConfigurationSwitcher(ConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
    }

    public void attachView(ImageView imageView, TextView companion) {
        this.imageView = imageView;
        this.companion = companion;
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return showSwitcher();
            }
        });
        updateText();
    }

    public void setCompanionRequired(boolean companionRequired) {
        this.companionRequired = companionRequired;
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        updateText();
    }

    public void setPasswordRequired(boolean passwordRequired) {
        this.passwordRequired = passwordRequired;
    }

    private boolean showSwitcher() {
        if (companionRequired && companion == null) {
            Log.i("environment switch refused: no companion view");
            return false;
        }
        if (passwordRequired) {
            Log.i("environment switch refused: a password is required and none is known");
            return false;
        }
        final String[] names = configurationManager.getEnvironmentNames();
        new AlertDialog.Builder(imageView.getContext())
                .setTitle(configurationManager.getEnvironment())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switchTo(names[which]);
                    }
                })
                .show();
        return true;
    }

    private void switchTo(String environment) {
        Log.i("switching to environment " + environment);
        configurationManager.setEnvironment(environment);
        configurationManager.loadSavedConfig(true);
        configurationManager.loadCloudConfigAsync();
        updateText();
    }

    private void updateText() {
        if (companion == null) {
            return;
        }
        boolean visible = showText && !configurationManager.isProduction();
        companion.setText(visible ? configurationManager.getEnvironment() : "");
        companion.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

/*
 * Static helpers that turn app resources and the remote Config held by ConfigManager into URLs and
 * feature answers. The constant strings are read through PacificorpApp.getContext() when the class
 * is first loaded, so that context must exist before any member here is touched. Carousel image
 * URLs get a size suffix chosen from the display rotation.
 */
package com.mivimex.mobile.android.pacificorp.manager;

import android.content.Context;
import android.content.res.Resources;
import android.view.Surface;
import android.view.WindowManager;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.dalvito.android.cfgmgr.model.Config;

public class ConfigurationManagerAdapter {

    public static final String RECOVER_PASSWORD_USER_ID = "newUserToken";
    public static final String ACTION_RECOVER_PASSWORD = getResources().getString(R.string.recover_password_path);
    public static final String ACTION_ACTIVATE_USER = getResources().getString(R.string.activate_user_path);
    public static final String INTENT_FILTER_SCHEME = getResources().getString(R.string.intent_filter_scheme);
    public static final String INTENT_FILTER_HOSTNAME = getResources().getString(R.string.intent_filter_host_name);

    private static Resources getResources() {
        return PacificorpApp.getContext().getResources();
    }

    public static String getUtilityBaseUrl() {
        return getResources().getString(R.string.utility_base_url);
    }

    /**
     * relativePath must be non-null; it is trimmed and split at its last dot. In portrait,
     * "img/a.jpg" becomes the news base URL followed by "img/a_1242x699.jpg", and in landscape the
     * suffix is _2048x644.
     */
    public static String getAbsoluteCarouselImageUrl(String relativePath) {
        int IMAGE_WIDTH_1242 = 1242;
        int IMAGE_HEIGHT_699 = 699;
        int IMAGE_WIDTH_2048 = 2048;
        int IMAGE_HEIGHT_644 = 644;

        relativePath = relativePath.trim();
        int dot = relativePath.lastIndexOf('.');
        // A path with no dot, or whose only dot is its first character, has no name before an
        // extension, so null is returned.
        if (dot <= 0) {
            return null;
        } else {
            //Get the current display orientation to determine which image size to pull.
            WindowManager windowManager = (WindowManager) PacificorpApp.getContext().getSystemService(Context.WINDOW_SERVICE);
            int rotation = windowManager.getDefaultDisplay().getRotation();
            boolean isLandscapeViewingMode = false;
            // Rotations of 90 or 270 degrees mean the display is turned sideways from its natural
            // orientation.
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                isLandscapeViewingMode = true;
            }

            // The "baseUrl" value of the "news" feature is prepended as it is, with no separator
            // added.
            String carouselImageBaseUrl = ConfigManager.getInstance((PacificorpApp) PacificorpApp.getContext()).getConfig().getFeatureByName("news").getValueForKey("baseUrl");
            return carouselImageBaseUrl
                    + relativePath.substring(0, dot)
                    + (isLandscapeViewingMode ? "_" + IMAGE_WIDTH_2048 + "x" + IMAGE_HEIGHT_644 + "." : "_" + IMAGE_WIDTH_1242 + "x" + IMAGE_HEIGHT_699 + ".")
                    + relativePath.substring(dot + 1);
        }
    }

    // Generic methods
    // The link the server mails opens this address (the deep link SplashActivity reads): the
    // action is its path; the server adds the query (id, code, mail, uid) from the user and token
    // the request carries.
    private static String getVerificationUrl(String action, String param1, String param2) {
        return INTENT_FILTER_SCHEME + "://" + INTENT_FILTER_HOSTNAME + action;
    }

    // Returns the verification URL for password recovery
    public static String getRecoverPasswordVerificationString(String value) {
        return getVerificationUrl(ACTION_RECOVER_PASSWORD, RECOVER_PASSWORD_USER_ID, value);
    }

    // Returns the verification URL for user activation
    public static String getActivateUserVerificationString(String param1, String param2) {
        return getVerificationUrl(ACTION_ACTIVATE_USER, param1, param2);
    }

    public static String isPaymentFeatureDisabled() {
        return isFeatureDisabled("payments");
    }

    public static String isSocialMediaFeatureDisabled() {
        return isFeatureDisabled("socialMedia");
    }

    public static String isAccountFeatureDisabled() { return isFeatureDisabled("accountLogin"); }

    public static String isOutageReportingDisabled() {
        return isFeatureDisabled("outageReporting");
    }

    public static String isOutageMapDisabled() {
        return isFeatureDisabled("outageMap");
    }

    public static String isNotificationsDisabled() {
        return isFeatureDisabled("notifications");
    }

    public static String isViewBillDisabled() { return isFeatureDisabled("viewBill"); }

    /**
     * Returns the Config's disabled message for the key rather than a boolean; each wrapper above
     * passes one fixed key.
     */
    public static String isFeatureDisabled(String key) {
        return ConfigManager.getInstance(PacificorpApp.getInstance()).getConfig().getDisabledMessage(key);
    }

    public static String getFeatureUrl(String key) {
        return ConfigManager.getInstance(PacificorpApp.getInstance()).getConfig().getFeatureUrlByKey(key);
    }

    /**
     * True for every initial dialog setting other than none.
     */
    public static boolean hasInitialDialog() { return ConfigManager.getInstance(PacificorpApp.getInstance()).getConfig().getInitialDialog() != Config.InitialDialog.none; }
}

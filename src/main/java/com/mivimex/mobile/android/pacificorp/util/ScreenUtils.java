/*
 * Screen and keyboard helpers: converting dp to pixels, reading display size and density, checking
 * orientation, and showing or hiding the soft keyboard through InputMethodManager. The keyboard
 * methods catch any exception and only log it, so a failure never reaches the caller.
 */
package com.mivimex.mobile.android.pacificorp.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ScreenUtils {

    public final static String DPI_LDPI = "LDPI";
    public final static String DPI_MDPI = "MDPI";
    public final static String DPI_HDPI = "HDPI";
    public final static String DPI_XHDPI = "XHDPI";
    public final static String DPI_XXHDPI = "XXHDPI";
    public final static String DPI_XXXHDPI = "XXXHDPI";

    /**
     * Rounds to the nearest pixel: 16 dp at density 1.5 gives 24.
     */
    public static int dipToPix(Context context, float value) {
        return (int) Math.round( value
                * context.getResources().getDisplayMetrics().density );
    }

    /**
     * Reads the size of the default display through the activity's window manager; the width
     * method below does the same.
     */
    public static int getScreenHeightInPixels(Activity act) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    public static int getScreenWidthInPixels(Activity act) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * Hides the keyboard using the window token of the given field.
     */
    public static void dismissKeyboard(
            final Context context, final EditText updateEdit) {
        try {
            InputMethodManager imm = (InputMethodManager)
                    context.getSystemService( Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow( updateEdit.getWindowToken(), 0 );
        } catch (Exception e) {
            Log.e(Log.debugString, "Failed to hide keyboard.");
        }
    }

    public static void hideSoftKeyboard(final Context context) {
        try {
            InputMethodManager mgr = (InputMethodManager)
                    context.getSystemService( Context.INPUT_METHOD_SERVICE );
            // Only an Activity supplies a decor view for the window token, so other contexts leave
            // the keyboard alone.
            if (context instanceof Activity) {
                mgr.hideSoftInputFromWindow( ((Activity) context).getWindow()
                        .getDecorView().getWindowToken(), 0 );
            }
        } catch (Exception e) {
            Log.e(Log.debugString, "Failed to hide keyboard.");
        }
    }

    /**
     * A caller whose argument is typed as Activity gets this overload rather than the Context one.
     * If no view has focus, getCurrentFocus returns null, and the resulting exception is caught
     * and logged.
     */
    public static void hideSoftKeyboard(final Activity act) {
        try {
            InputMethodManager imm = (InputMethodManager)
                    act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    act.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            Log.e(Log.debugString, "Failed to hide keyboard.");
        }
    }

    public static void displaySoftKeyboard(final Activity activity) {
        try {
            InputMethodManager mgr = (InputMethodManager)
                    activity.getSystemService( Context.INPUT_METHOD_SERVICE );
            // Toggles rather than shows, so if the keyboard is already open this call hides it.
            mgr.toggleSoftInput( 0, 0 );
        } catch (Exception e) {
            Log.e(Log.debugString, "Failed to display keyboard");
        }
    }

    /**
     * Compares the density as text. 2.0 maps to XHDPI, while a density with no named bucket, such
     * as 2.625, is returned as its own string.
     */
    public static String getDensityName(Context context) {
        String density = context.getResources().getDisplayMetrics().density
                + "";

        if (density.equals("0.75")) {
            return DPI_LDPI;
        } else if (density.equals("1.0")) {
            return DPI_MDPI;
        } else if (density.equals("1.5")) {
            return DPI_HDPI;
        } else if (density.equals("2.0")) {
            return DPI_XHDPI;
        } else if (density.equals("3.0")) {
            return DPI_XXHDPI;
        } else if (density.equals("4.0")) {
            return DPI_XXXHDPI;
        } else {
            return density;
        }
    }

    /**
     * Falls back to portrait when reading the configuration throws; any orientation other than
     * portrait returns false.
     */
    public static boolean isPositionPortrait(Context context) {
        try {
            int orientation =
                    context.getResources().getConfiguration().orientation;
            return Configuration.ORIENTATION_PORTRAIT == orientation;
        } catch (Exception e) {
        }

        return true;
    }
}

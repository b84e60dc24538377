/*
 * Opens outside apps: a confirmation dialog that hands a phone number to the dialer, social
 * profile links that prefer an installed, enabled app and otherwise use the web URL, and plain URL
 * views. getAppState decides between app and web by checking that the package has a launchable
 * activity and is not disabled. Every method catches a failure to start an activity and only logs
 * it, so callers get no result or error back.
 */
package com.mivimex.mobile.android.pacificorp.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.manager.StitchClientRequestFactory;

import java.util.List;

public class ContactUsUtils {

    /**
     * Minimum app version code for the web-modal deep link form; lower versions get the page-id
     * form.
     */
    private static final int FACEBOOK_VERSION_11_0_0_11_23 = 3002850;
    /**
     * Results of getAppState, which returns the same values as literals.
     */
    private static final int NOT_INSTALLED = -1;
    private static final int DISABLED = 0;
    private static final int ENABLED = 1;

    /**
     * The dialog only asks; the dialer opens after the positive button, and ACTION_DIAL fills in
     * the number without placing the call.
     */
    public static void callPhoneNumber(final Activity activity, final String phoneNumber, String message,
                                       String positiveButtonText, String negativeButtonText) {
        try{
            AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity,R.style.PacAppTheme_Dialog))
                    .setMessage(message)
                    .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                                phoneIntent.setData(Uri.parse("tel:" + phoneNumber));
                                activity.startActivity(phoneIntent);
                            }catch (Exception e){
                                // A failure to start the dialer, such as no app handling tel:
                                // URIs, is shown to the user as an error dialog.
                                new DialogNotifier(activity).errorNotification("Error: could not make call at this time. Please try again later.");
                                e.printStackTrace();
                            }
                        }
                    })
                    .setIcon(android.R.drawable.ic_menu_call)
                    .create();

            // The buttons exist only once the dialog is shown, so their color is set in the show
            // listener.
            alertDialog.setOnShowListener(dialog -> {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(StitchClientRequestFactory.getResources().getColor(R.color.pac_blue));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(StitchClientRequestFactory.getResources().getColor(R.color.pac_blue));
            });

            alertDialog.show();
        }catch (Exception e){
            // A failure to build or show the dialog is only logged; no dialog appears.
            Log.e("ifdebug","Failed to display dialog");
        }

    }


    /**
     * Returns -1 when the package has no launch intent or nothing resolves it, 0 when it is
     * disabled by the system setting or by the user, else 1, which includes the default enabled
     * state.
     */
    private static int getAppState(Context context, String app){
        PackageManager pm = context.getPackageManager();
        Intent tryIntent = pm.getLaunchIntentForPackage(app);
        if (tryIntent == null){return -1;}
        List<ResolveInfo> list = pm.queryIntentActivities(tryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.isEmpty()){return -1;}
        int state = pm.getApplicationEnabledSetting(app);
        return (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) ? 0 : 1;
    }

    public static void twitterClick (Activity activity, String appId, String screenName){
        Intent appIntent;
        int state = getAppState(activity, "com.twitter.android");
        // Only an enabled app gets the app deep link; a missing or disabled app gets the web
        // profile URL, so the link opens either way.
        if (state == ENABLED){
            Uri uri = Uri.parse("twitter://user?screen_name=" + screenName);
            appIntent = new Intent(Intent.ACTION_VIEW, uri);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else{
            String url = "https://twitter.com/"+screenName;
            appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        try {
            activity.startActivity(appIntent);
        }catch (Exception e){
            Log.e("ifdebug","Failed to open twitter profile");
        }
    }

    public static void facebookClick (Activity activity, String appId, String url){
        Intent appIntent;
        int state = getAppState(activity, "com.facebook.katana");
        if (state == ENABLED){
            Uri uri;
            // A failed package lookup falls back to the web URL, the same as a missing app.
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                // Newer builds open url inside the app; older ones open the page by appId.
                if (info.versionCode >= FACEBOOK_VERSION_11_0_0_11_23) {
                    uri = Uri.parse("fb://facewebmodal/f?href=" + url);
                } else {
                    uri = Uri.parse("fb://page/" + appId);
                }
                appIntent = new Intent(Intent.ACTION_VIEW, uri);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }catch (Exception e){
              appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        }else{
            appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        try {
            activity.startActivity(appIntent);
        }catch (Exception e){
            Log.e("ifdebug","Failed to open facebook link");
        }
    }

    /**
     * Leaves the choice between an app and the browser to the system.
     */
    public static void youtubeClick (Activity activity, String url){
        Intent appIntent;
        appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        try {
            activity.startActivity(appIntent);
        }catch (Exception e){
            Log.e("ifdebug","Failed to open youtube video");
        }
    }

    /**
     * Any failure to start the view, such as a URI that nothing handles, is only logged.
     */
    public static void openInBrowser(Context context, String uriString) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)));
        } catch (Exception e) {
            Log.e("ifdebug", "Failed to open URL in browser");
        }
    }
}

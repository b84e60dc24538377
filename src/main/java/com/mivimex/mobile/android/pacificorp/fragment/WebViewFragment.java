/*
 * Shows a web page whose URL, title and analytics label come from the fragment arguments.
 * onCreateView reads the arguments, sets the bar title and hides the quick sign-in options. It
 * also makes the back key step through the page's own history first. onStart schedules
 * loadWebContent 700 ms later on the main thread. loadWebContent adds a UserAuthToken header only
 * when isFeatureServiceUrl finds that the target shares scheme and host with the configured
 * feature URL.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.PacificorpStitchManager;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.util.CustomWebClient;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.view.PacBar;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends PacFragment {

    /**
     * Argument keys shared by newInstance and newInstanceBundle.
     */
    public static final String TARGET_URL = "TARGET_URL";
    public static final String TITLE = "TITLE";
    public static final String FLURRY_DESCRIPTION = "FLURRY_DESCRIPTION";
    private ProgressBar progressBar;
    private LinearLayout quickSigninOptions;
    private String targetUrl;
    private String flurryDescription;


    public static WebViewFragment newInstance(String targetUrl, String flurryDescription, String title) {
        WebViewFragment webViewFragment = new WebViewFragment();
        Bundle args = new Bundle();

        args.putString(TARGET_URL, targetUrl);
        args.putString(FLURRY_DESCRIPTION, flurryDescription);
        args.putString(TITLE, title);

        webViewFragment.setArguments(args);

        return webViewFragment;
    }

    /**
     * Builds the same arguments as newInstance, returned as a bundle for callers that navigate by
     * action id instead of creating the fragment.
     */
    public static Bundle newInstanceBundle(String targetUrl, String flurryDescription, String title) {
        Bundle args = new Bundle();

        args.putString(TARGET_URL, targetUrl);
        args.putString(FLURRY_DESCRIPTION, flurryDescription);
        args.putString(TITLE, title);

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        Bundle args = getArguments();

        // A missing URL becomes an empty string, which parses with a null host, so
        // isFeatureServiceUrl returns false for it.
        targetUrl = args.getString(TARGET_URL, "");
        // A missing label falls back to this fixed description, which getAnalyticsEventDescription
        // then reports.
        flurryDescription = args.getString(FLURRY_DESCRIPTION, "View News Article");

        progressBar = (ProgressBar) view.findViewById(com.caltavik.sdkcore.R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);

        // Set AppBar text
        PacBar appBar = (PacBar) view.findViewById(com.mivimex.mobile.android.pacificpower.R.id.pac_bar);
        // A missing title passes null to the bar.
        String title = args.getString(TITLE);
        appBar.setTitleText(title);

        //Hide quick sign in buttons
        quickSigninOptions = (LinearLayout)view.findViewById(R.id.quick_signin_options);
        quickSigninOptions.setVisibility(View.GONE);


        // Specify that views should react to keyevents ourselves - so we can handle the back button.
        WebView articleWebView = (WebView)view.findViewById(com.mivimex.mobile.android.pacificpower.R.id.article_webview);
        articleWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press moves back one page and the matching
                // key-up falls through.
                if(event.getAction()== KeyEvent.ACTION_DOWN){
                    WebView webView = (WebView) v;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // With page history the press is consumed. Without it the break leads
                            // to false, leaving the back press to the usual handling.
                            if(webView.canGoBack()){
                                webView.goBack();
                                return true;
                            }
                            break;
                    }
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Handler() binds to the calling thread's looper, here the main thread, so the load runs
        // on the UI thread.
        final Handler handler = new Handler();
        // Each onStart posts a new load, so returning to the screen reloads the page.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the view is gone before the 700 ms pass, getView() returns null and the
                // resulting exception is caught inside loadWebContent.
                loadWebContent(getView(), progressBar);  // Load the page after a short delay.
            }
        }, 700);

    }


    public void loadWebContent(View view, ProgressBar progressBar) {
        try {
            WebView articleWebView = (WebView) view.findViewById(com.mivimex.mobile.android.pacificpower.R.id.article_webview);
            Map<String, String> headers = new HashMap<>();
            // The token header is attached only for the configured feature host, so other sites
            // loaded here do not receive it.
            if (isFeatureServiceUrl(targetUrl)) {
                headers.put("UserAuthToken", PacificorpStitchManager.getInstance().getToken());
            }

            articleWebView.loadUrl(targetUrl, headers);

            articleWebView.getSettings().setJavaScriptEnabled(true);

            articleWebView.setWebViewClient(new CustomWebClient(progressBar,getResources()));
        } catch (Exception e) {
            // Any failure in the block above ends here, is only logged, and leaves the page
            // unloaded.
            Log.e("ifdebug", "Error: no valid URL provided.");
        }
    }

    /**
     * Parses both URLs and compares host and scheme case-insensitively, ignoring port and path. A
     * target on http against an https feature URL, or a target with no host, returns false.
     */
    private static boolean isFeatureServiceUrl(String url) {
        Uri target = Uri.parse(url);
        Uri feature = Uri.parse(ConfigManager.getInstance((PacificorpApp) PacificorpApp.getContext())
                .getConfig().getFeatureURL());
        return target.getHost() != null && target.getHost().equalsIgnoreCase(feature.getHost())
                && target.getScheme() != null && target.getScheme().equalsIgnoreCase(feature.getScheme());
    }


    @Override
    public ViewAuthenticationType getAuthenticationType()
    {
        return ViewAuthenticationType.UNAUTHENTICATED;
    }

    @Override
    public String getAnalyticsEventDescription()
    {
        // Null until onCreateView has read the arguments.
        return flurryDescription;
    }
}

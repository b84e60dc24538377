/*
 * Shows a web article inside a WebView, under a title bar. The URL and title travel in the
 * arguments Bundle under two keys. That Bundle is built by newInstance, which attaches it to a new
 * fragment, or by newInstanceBundle, which returns it alone for callers that pass arguments
 * themselves. onCreate copies both values into fields, and onCreateView loads the URL with a
 * CustomWebClient that is given the progress bar. The screen reports UNAUTHENTICATED.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.util.CustomWebClient;
import com.mivimex.mobile.android.pacificorp.util.Log;
import com.mivimex.mobile.android.pacificorp.view.PacBar;

public class ArticleFragment extends PacFragment {
    private static final String ARTICLE_URL = "ArticleURL";
    private static final String TITLE_BAR = "TitleBarText";

    private String articleUrl;
    private String titleBarText;

    public ArticleFragment() {
        // Required empty public constructor
    }

    public static ArticleFragment newInstance(String articleURL, String titleBarText) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putString(ARTICLE_URL, articleURL);
        args.putString(TITLE_BAR, titleBarText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the same keys as newInstance, so a fragment created from this Bundle reads it
     * identically in onCreate.
     */
    public static Bundle newInstanceBundle(String articleURL, String titleBarText) {
        Bundle args = new Bundle();
        args.putString(ARTICLE_URL, articleURL);
        args.putString(TITLE_BAR, titleBarText);

        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Without arguments, both fields stay null. The title bar then keeps its default text.
        if (arguments != null) {
            articleUrl = arguments.getString(ARTICLE_URL);
            titleBarText = arguments.getString(TITLE_BAR);
            Log.d("ifdebug", "URL: " + articleUrl);
        } else {
            Log.e("ifdebug", "No article URL provided.");
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article, container, false);

        ProgressBar progressBar = (ProgressBar) view.findViewById(com.caltavik.sdkcore.R.id.progress_bar);
        // The bar is made visible before loading starts and is handed to CustomWebClient along
        // with the resources.
        progressBar.setVisibility(View.VISIBLE);

        PacBar pacBar = (PacBar) view.findViewById(com.mivimex.mobile.android.pacificpower.R.id.pac_bar);

        WebView myWebView = (WebView) view.findViewById(com.mivimex.mobile.android.pacificpower.R.id.article_webview);
        try {
            Log.d("ifdebug", "Download full article from: " + articleUrl);
            myWebView.loadUrl(articleUrl);
            myWebView.setWebViewClient(new CustomWebClient(progressBar, getResources()));
        } catch (Exception e) {
            Log.e("ifdebug", "Error: no article URL provided.");
        }

        // The title is applied only when one was supplied. A null value leaves whatever text the
        // PacBar already has.
        if (titleBarText != null)
            pacBar.setTitleText(titleBarText);

        return view;
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getString(R.string.flurry_node_news_article);
    }

    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.UNAUTHENTICATED;
    }
}

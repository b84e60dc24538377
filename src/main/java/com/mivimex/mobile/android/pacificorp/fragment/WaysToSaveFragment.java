/*
 * Lists items from an XML news feed and opens a tapped item in ArticleFragment. onCreate points
 * NewsServiceManager at the feed path with the configured timeout. onStart either rebinds an
 * already loaded newsItemList or starts a fetch, and the answer arrives on the news bus to
 * onNewsReceived. That handler fills the list or shows an error dialog whose button calls pop().
 * onPause and onResume pair bus registration with the fetchInterrupted flag, so a fetch cut off by
 * a pause starts again on resume.
 */
package com.mivimex.mobile.android.pacificorp.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caltavik.newsclientandroid.NewsServiceBus;
import com.caltavik.newsclientandroid.callback.XmlNewsFeedCallback;
import com.caltavik.newsclientandroid.manager.NewsServiceManager;
import com.caltavik.newsclientandroid.model_xml.News;
import com.caltavik.newsclientandroid.model_xml.NewsItem;
import com.caltavik.newsclientandroid.service.NewsFeedService;
import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.adapter.NewsAdapter;
import com.mivimex.mobile.android.pacificorp.base.PacFragment;
import com.mivimex.mobile.android.pacificorp.manager.ConfigManager;
import com.mivimex.mobile.android.pacificorp.manager.ViewAuthenticationType;
import com.mivimex.mobile.android.pacificorp.util.DialogNotifier;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class WaysToSaveFragment extends PacFragment implements AdapterView.OnItemClickListener {

    /**
     * Bundle key for the path string appended to the analytics event of each article view.
     */
    public static final String ARTICLE_VIEW_PATH = "article_view_path";
    /**
     * Read from the arguments in onCreateView and used only in an analytics event.
     */
    String path;

    ListView waysToSaveListView;

    DialogNotifier dialog;

    /**
     * Lives as long as the fragment instance, across view recreation, so onStart can reuse it
     * without a new request. It stays null until the first successful response.
     */
    ArrayList<NewsItem> newsItemList;

    /**
     * True when a pause came before any list arrived; onResume then starts a new fetch.
     */
    boolean fetchInterrupted;

    /**
     * The fragment must be created here, because onCreateView reads ARTICLE_VIEW_PATH from the
     * arguments.
     */
    public static WaysToSaveFragment newInstance(String articleViewPath) {
        WaysToSaveFragment waysToSaveFragment = new WaysToSaveFragment();

        Bundle args = new Bundle();
        args.putString(ARTICLE_VIEW_PATH, articleViewPath);
        waysToSaveFragment.setArguments(args);
        return waysToSaveFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configures the shared news service with this screen's feed path and the web-service
        // timeout on every onCreate.
        NewsServiceManager.getInstance().initializeWithXML(getActivity(), NewsFeedService.class,
                getResources().getString(R.string.ways_to_save_feed_path),
                ConfigManager.getInstance((PacificorpApp) PacificorpApp.getContext())
                        .getConfig().getWebServiceTimeoutSeconds());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ways_to_save, container, false);

        dialog = new DialogNotifier(getActivity());

        waysToSaveListView = (ListView) view.findViewById(R.id.ways_to_save_list_view);
        waysToSaveListView.setOnItemClickListener(this);

        path = getArguments().getString(ARTICLE_VIEW_PATH);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cleared because onStart itself fetches when no list exists, so the onResume that follows
        // does not fetch a second time.
        fetchInterrupted = false;

        if (newsItemList != null) {
            initNewsListView();
        } else {
            getNewsFromService();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        NewsServiceBus.getInstance().unregister(this);
        // A loaded list means nothing was lost; with no list yet, the fetch is started again on
        // resume.
        fetchInterrupted = newsItemList == null;
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before any refetch below, so the answer can reach onNewsReceived.
        NewsServiceBus.getInstance().register(this);
        // Only true after a pause without a stop, since a stop and start goes through onStart,
        // which clears the flag.
        if (fetchInterrupted) {
            fetchInterrupted = false;
            getNewsFromService();
        }
    }

    /**
     * Builds a new adapter over newsItemList each time and binds it to the current ListView.
     */
    public void initNewsListView() {
        NewsAdapter newsAdapter = new NewsAdapter(getActivity(), R.layout.ways_to_save_item, newsItemList);
        waysToSaveListView.setAdapter(newsAdapter);
    }

    @Override
    public String getAnalyticsEventDescription() {
        return getResources().getString(R.string.flurry_node_ways_to_save);
    }

    @Override
    public ViewAuthenticationType getAuthenticationType() {
        return ViewAuthenticationType.IGNORE;
    }

    public void getNewsFromService() {
        // The spinner stays until onNewsReceived dismisses it.
        dialog.progressBarDialog();
        NewsServiceBus.getInstance().startXmlService(new XmlNewsFeedCallback<>());
    }

    @Subscribe
    public void onNewsReceived(XmlNewsFeedCallback<News> callback) {
        // Cancel the progress dialog
        dialog.dismiss();
        if (!callback.hasError()) {
            // Caching the feed's channel items here lets later onStart calls reuse them without a
            // request.
            newsItemList = (ArrayList<NewsItem>) callback.getResponse().getChannel().getItems();

            initNewsListView();

        } else {
            Log.d("ERROR", callback.toString());
            // The lambda's dialog parameter is the dialog interface, not the field; its button
            // calls pop().
            dialog.errorNotification(getString(R.string.no_internet),
                    (dialog, which) -> pop());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes newsItemList, the list the adapter was built from.
        NewsItem newsItem = newsItemList.get(position);
        logAnalyticsEvent(getString(R.string.flurry_user_viewed_ways_to_save_article) + " " + path);
        logAnalyticsEvent(getString(R.string.flurry_event_ways_to_save_article_viewed) + " " +
                newsItem.getTitle());
        // Passes the item's link and the screen title as the bundle for the navigation action.
        navigate(R.id.action_waysToSaveFragment_to_articleFragment, ArticleFragment.newInstanceBundle(newsItem.getLink(), getString(R.string.ways_to_save__title)));
    }


}

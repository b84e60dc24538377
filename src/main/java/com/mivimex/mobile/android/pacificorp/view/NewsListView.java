/*
 * Lists the news items held by the news manager singleton, one NewsRow per item showing its title
 * and publication date. The constructors and reloadNewsItems each install a new adapter over the
 * manager's current list, so calling reloadNewsItems again picks up a changed list.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.manager.NewsManager;
import com.mivimex.mobile.android.pacificorp.model.news.PacNewsItem;

import java.util.ArrayList;

/**
 * ListView sub class used to display a News Fragment and handle interactions with the associated adapter
 */
public class NewsListView extends ListView {

    public NewsListView(Context context) {
        super(context);
        reloadNewsItems();
    }

    public NewsListView(Context context, AttributeSet attr) {
        super(context, attr);
        reloadNewsItems();
    }

    public void reloadNewsItems() {
        // The row layout passed here is not used by getView, which constructs NewsRow objects
        // itself.
        setAdapter(new NewsItemAdapter(
                getContext(),
                R.layout.row_news_list_item,
                NewsManager.getInstance().getNewsItems()));
    }

    /**
     * Custom ArrayAdapter to populate the ListView's rows on creation
     */
    protected class NewsItemAdapter extends ArrayAdapter<PacNewsItem> {

        private ArrayList<PacNewsItem> items;
        private Context context;

        public NewsItemAdapter(final Context context,
                               final int textViewResourceId,
                               final ArrayList<PacNewsItem> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list from the manager gives an empty list view rather than an exception.
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            PacNewsItem newsItem = items.get(position);
            // A new row is built on every call and the recycled convertView is never reused, so
            // scrolling creates fresh views.
            NewsRow row = new NewsRow(context);

            if (newsItem != null && context != null) {
                row.setTitle(newsItem.getTitle());
                row.setPubDate(newsItem.getPubDate());
                return row;
            }

            // For a null item or context, the prepared row is dropped and the recycled view, which
            // may be null, is returned.
            return convertView;
        }
    }
}

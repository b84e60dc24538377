/*
 * Shows news items as a list whose rows carry only the item's title: the constructor copies the
 * items into the adapter, and getView reuses or inflates a row and writes the title into its
 * TextView.
 */
package com.mivimex.mobile.android.pacificorp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caltavik.newsclientandroid.model_xml.NewsItem;
import com.mivimex.mobile.android.pacificorp.R;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<NewsItem> {
    private Context context;
    private LayoutInflater inflater;

    public NewsAdapter(Context context, int resource, List<NewsItem> objects) {
        super(context, resource);

        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.addAll(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every position uses the same item layout. A recycled row is reused as it is, so its old
        // title is simply overwritten below.
        if (convertView == null) convertView = inflater.inflate(R.layout.ways_to_save_item, parent, false);

        NewsItem item = getItem(position);

        ((TextView) convertView.findViewById(R.id.news_item_title)).setText(item.getTitle());

        return convertView;
    }
}

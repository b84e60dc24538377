/*
 * Shows a caller-supplied list of user ID strings, one GenericRow per string, with the ID as the
 * only visible text. Unlike the other list views it loads nothing on construction; rows appear
 * only after setStringList installs an adapter.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivimex.mobile.android.pacificorp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView sub class used to display a Users list UI and handle interactions with the associated adapter
 */
public class UserIdListView extends ListView {
    public UserIdListView(Context context) {
        super(context);
    }

    public UserIdListView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * Copies the given list into a new ArrayList, so later changes to the caller's list do not
     * reach the adapter; userIds must not be null.
     */
    public void setStringList(List<String> userIds) {
        setAdapter(
                new StringItemAdapter(
                        getContext(),
                        R.layout.row_generic_list_item,
                        new ArrayList<String>(userIds)
                ));
    }

    /**
     * Delegates to the ListView count, which reflects the adapter's item count, or zero when no
     * adapter has been set yet.
     */
    protected int getItemsCount() {
        return getCount();
    }

    /**
     * Custom ArrayAdapter to populate the ListView's rows on creation
     */
    protected class StringItemAdapter extends ArrayAdapter<String> {

        private ArrayList<String> items;
        private Context context;

        public StringItemAdapter(final Context context,
                                 final int textViewResourceId,
                                 final ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Builds a new row on every call. The ID goes in the subtitle, while the title, icon
            // and account status are hidden.
            GenericRow row  = new GenericRow(context);
            row.setIconVisible(false);
            row.setSubtitle(items.get(position));
            row.setSubtitleVisible(true);
            row.setTitleVisible(false);
            row.setAccountStatusVisible(false);
            return row;

        }
    }
}

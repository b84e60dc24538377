/*
 * Lists the service points held by the service-points manager singleton, one GenericRow per point,
 * with the point's full address as title and its ID as subtitle. The adapter is rebuilt from the
 * manager's current list by each constructor and by reloadServicePoints. Unlike the metered
 * agreements list, rows here show no closed status and the recycled view is not reused.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.manager.ServicePointsManager;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.ServicePoint;

import java.util.ArrayList;

/**
 * ListView sub class used to display a Service Points Fragment and handle interactions with the associated adapter
 */
public class ServicePointsListView extends ListView {

    public ServicePointsListView(Context context) {
        super(context);
        reloadServicePoints();
    }

    public ServicePointsListView(Context context, AttributeSet attr) {
        super(context, attr);
        reloadServicePoints();
    }

    public void reloadServicePoints() {
        // Setting a new adapter re-reads the manager's list; the row layout argument is not used
        // by getView.
        setAdapter(new ServicePointItemAdapter(
                getContext(),
                R.layout.row_generic_list_item,
                ServicePointsManager.getInstance().getServicePoints()));
    }

    /**
     * Custom ArrayAdapter to populate the ListView's rows on creation
     */
    protected class ServicePointItemAdapter extends ArrayAdapter<ServicePoint> {

        private ArrayList<ServicePoint> items;
        private Context context;

        public ServicePointItemAdapter(final Context context,
                                       final int textViewResourceId,
                                       final ArrayList<ServicePoint> objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Treats a null list as empty, so the list view shows nothing rather than failing.
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            ServicePoint servicePoint = items.get(position);
            // The row is built before the null checks, so even a null item or context yields this
            // empty row rather than a null view.
            GenericRow row  = new GenericRow(context);

            if (servicePoint != null && context != null) {
                row.setTitle(servicePoint.getAddress().getFullAddress());
                row.setSubtitle(servicePoint.getId());
                // The icon and account status are hidden, leaving the title, subtitle and chevron
                // visible.
                row.setIconVisible(false);
                row.setAccountStatusVisible(false);
                row.setChevronVisible(true);
                row.setTitleVisible(true);
                row.setSubtitleVisible(true);
                return row;
            }

            return row;
        }
    }
}

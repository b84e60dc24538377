/*
 * Lists the metered agreements held by the service-points manager singleton, one
 * MeteredAgreementRow per entry. Each constructor builds a fresh adapter over the manager's
 * current list, and reloadServicePoints can be called again to rebuild it after that list changes.
 * The inner adapter turns each ServicePoint into a row showing its full address, its ID and meter
 * ID, and a closed label driven by the point's status.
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
public class MeteredAgreementsListView extends ListView {

    public MeteredAgreementsListView(Context context) {
        super(context);
        reloadServicePoints();
    }

    public MeteredAgreementsListView(Context context, AttributeSet attr) {
        super(context, attr);
        reloadServicePoints();
    }

    /**
     * Replaces the adapter rather than notifying the old one, so the list is re-read from the
     * manager on every call. The layout ID passed here is not used by this adapter's getView,
     * which builds its own rows.
     */
    public void reloadServicePoints() {
        setAdapter(new ServicePointItemAdapter(
                getContext(),
                R.layout.row_generic_list_item,
                ServicePointsManager.getInstance().getMeteredAgreements()));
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
            // A null list from the manager yields zero rows instead of an exception.
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Get the data item for this position
            ServicePoint servicePoint = items.get(position);
            // Reuses the recycled view when the list hands one back, and creates a new row only
            // when there is none.
            MeteredAgreementRow row = (MeteredAgreementRow) v;
            // Check if an existing view is being reused, otherwise inflate the view
            if (servicePoint != null && context != null) {

                if (row == null) {
                    row = new MeteredAgreementRow(context);
                }

                row.setTitle(servicePoint.getAddress().getFullAddress());
                row.setSubtitle(context.getString(R.string.metered_list_item_subtitle_label,
                        servicePoint.getId(),
                        servicePoint.getMeterId()));
                row.setIconVisible(false);
                row.setAccountStatusVisible(false);
                row.setChevronVisible(true);
                row.setTitleVisible(true);
                row.setSubtitleVisible(true);
                // Any status other than "closed", compared case-insensitively, counts as open,
                // including a null status. For example, "CLOSED" gives false and shows the label,
                // while "Active" or null gives true and hides it.
                boolean isOpen = true;
                if (servicePoint.getStatus() != null && servicePoint.getStatus().equalsIgnoreCase("closed"))
                    isOpen = false;
                row.setActive(isOpen);
                return row;
            }

            // When the item or context is null, no row is filled and the recycled view, which may
            // be null, is returned unchanged.
            return convertView;
        }
    }
}

/*
 * Lists enrollments as ToggleRow views, one per entry, each showing its name and an enabled
 * checkbox. reloadEnrollments stores a single click listener and then builds a new adapter. Rows
 * read the stored listener when they are built.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.Enrollment;

import java.util.ArrayList;

public class EnrollmentsListView extends ListView
{
    public EnrollmentsListView(Context context)
    {
        super(context);
    }
    public EnrollmentsListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    protected class CustomItemAdapter extends ArrayAdapter<Enrollment>
    {
        private ArrayList<Enrollment> items;
        private Context context;

        public CustomItemAdapter(Context context, int textViewResourceId, ArrayList<Enrollment> items)
        {
            super(context, textViewResourceId, items);
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount()
        {
            // A null list shows no rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row;
            Enrollment data = items.get(position);
            row = new ToggleRow(context);
            // A fresh ToggleRow is created for each position; null data returns convertView
            // instead.
            if (data == null || context == null)
            {
                return convertView;
            }

            ToggleRow row1 = (ToggleRow) row;
            row1.setTitle(data.getName());
            row1.setCheckboxChecked(data.getEnabled());
			// One listener serves all rows; the position passed with it is the only per-row value
			// handed over.
			row1.setCheckboxOnClickListener(position, checkboxListener);
			row = row1;

            return row;
        }
    }
	
	private OnClickListener checkboxListener;
	
	public void reloadEnrollments(ArrayList<Enrollment> entries, OnClickListener listener)
	{
		// The listener is stored before the adapter is set, so any row built from the new adapter
		// sees it.
		this.checkboxListener = listener;
		setAdapter(new CustomItemAdapter(getContext(), R.layout.row_toggle, entries));
	}
}

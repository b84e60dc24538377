/*
 * Displays push messages as TitleBodyRow views, each titled with its creation date and showing the
 * full message body. Callers supply the list through reloadAlerts, which replaces the adapter on
 * each call.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.util.DateUtils;
import com.mivimex.mobile.gcm.model.GcmMessage;

import java.util.ArrayList;

public class AlertsListView extends ListView
{
	public AlertsListView(Context context)
	{
		super(context);
	}
	
	public AlertsListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	protected class GcmMessageItemAdapter extends ArrayAdapter<GcmMessage>
	{
		private ArrayList<GcmMessage> items;
		private Context context;
		
		public GcmMessageItemAdapter(Context context, int textViewResourceId, ArrayList<GcmMessage> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
		}
		
		@Override
		public int getCount()
		{
			// A null list is shown as empty instead of failing.
			return items == null ? 0 : items.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row;
			GcmMessage data = items.get(position);
			// A null entry returns convertView. Otherwise a new row is built for the position
			// rather than recycling one.
			if (data == null || context == null)
			{
				return convertView;
			}
			
			row = new TitleBodyRow(context);
			TitleBodyRow tbRow = (TitleBodyRow) row;
			// The creation timestamp is reformatted as abbreviated month, day and four-digit year.
			// Ellipsis and line limits are turned off below so long messages show in full.
			tbRow.setTitle(DateUtils.isoDateWithFormat(data.getCreatedAt(), "MMM. d, yyyy"));
			tbRow.setBody(data.getMessage());
			tbRow.setChevronVisible(false);
			tbRow.setUpperDividerVisible(false);
			tbRow.setLowerDividerVisible(false);
			tbRow.disableEllipsis();
			tbRow.disableMaxlines();
			return row;
		}
	}
	
	public void reloadAlerts(ArrayList<GcmMessage> messages)
	{
		setAdapter(new GcmMessageItemAdapter(getContext(), R.layout.row_title_body, messages));
	}
}

/*
 * Feeds bill-history entries into a list: the constructor copies the given list into the adapter's
 * own storage, and getView fills one row per entry, reusing recycled rows, with a "Bill Date: "
 * label built from that entry's date.
 */
package com.mivimex.mobile.android.pacificorp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.BillHistory;
import com.mivimex.mobile.android.pacificorp.view.AccountRow;

import java.util.List;

public class BillHistoryListAdapter extends ArrayAdapter<BillHistory> {
    private Context context;
    private LayoutInflater inflater;

    public BillHistoryListAdapter(Context context, int resource, List<BillHistory> billHistories) {
        super(context, resource);

        this.context = context;
        this.inflater =  LayoutInflater.from(context);

        // Items are added after super() because this ArrayAdapter constructor starts with an empty
        // list; getCount and getItem then read from this stored copy.
        this.addAll(billHistories);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A new row is inflated only when no recycled row is offered. Rows always use
        // bill_history_item, not the resource passed to the constructor.
        if (convertView == null) convertView = inflater.inflate(R.layout.bill_history_item, parent, false);

        final BillHistory billHistory = getItem(position);
        ((AccountRow) convertView.findViewById(R.id.bill_history_item_row)).setAccountNumber("Bill Date: " + billHistory.getDate());

        return convertView;
    }
}

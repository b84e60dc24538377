/*
 * Row widget for a metered agreement. It reuses the generic row but supplies its own layout and
 * adds a status label that shows only when the agreement is inactive.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivimex.mobile.android.pacificorp.R;

/**
 * Custom composite widget extending the base account row to allow the a red "CLOSED" ribbon on inactive accounts
 */
public class MeteredAgreementRow extends GenericRow {

    public MeteredAgreementRow(Context context) {
        super(context);
    }

    public MeteredAgreementRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the inactive label with fixed text and a red background when active is false.
     * Otherwise it collapses the label with GONE so it takes no space. The layout returned by
     * getLayoutId must contain R.id.inactive for this lookup to find it.
     */
    public void setActive(boolean active) {
        TextView statusText = findViewById(R.id.inactive);
        if (active) {
            statusText.setVisibility(View.GONE);
        } else {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText("CLOSED");
            statusText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.pac_red));
        }

    }
    @Override
    protected int getLayoutId() {
        return R.layout.row_agreements_list_item;
    }
}

/*
 * Lists the user's energy accounts as AccountRow views, followed by a trailing "Add an Account"
 * row. The adapter is rebuilt from a copy of UserManager's account list at construction and on
 * each reloadEnergyAccounts call. The adapter's count adds one for the trailing row, and
 * getItemsCount and isSpecialItem subtract it again so callers can tell that row apart.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.manager.UserManager;
import com.mivimex.mobile.android.pacificorp.model.AccountStatusType;
import com.mivimex.mobile.android.pacificorp.service.pacificorp_stitch.model.EnergyAccount;
import com.mivimex.mobile.android.pacificorp.util.Log;

import java.util.ArrayList;

public class AccountsListView extends ListView
{
	public AccountsListView(Context context)
	{
		super(context);
		reloadEnergyAccounts();
	}
	public AccountsListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		reloadEnergyAccounts();
	}
	
	protected int getItemsCount()
	{
		return getCount() - 1;
	}
	
	protected class EnergyAccountItemAdapter extends ArrayAdapter<EnergyAccount>
	{
		private ArrayList<EnergyAccount> items;
		private Context context;
		
		public EnergyAccountItemAdapter(Context context, int textViewResourceId, ArrayList<EnergyAccount> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
			this.context = context;
		}
		
		@Override
		public int getCount()
		{
			// One extra position is reserved for the add-account row, so a null list still reports
			// that single row.
			return items != null ? items.size() + 1 : 1;
		}
		
		public boolean isLastItem(int position)
		{
			return position >= items.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row;
			// A fresh row is built for every position; convertView is not reused.
			row = new AccountRow(context);
			if (isLastItem(position))
			{
				AccountRow accountRow = (AccountRow) row;
				accountRow.setIconVisible(true);
				((AccountRow) row).setTitle("Add an Account");
				((AccountRow) row).setAccountNumberVisible(false);
				((AccountRow) row).setAccountStatusVisible(false);
				((AccountRow) row).setChevronVisible(false);
			}
			else
			{
				EnergyAccount account = items.get(position);
				if (account == null || context == null)
				{
					return convertView;
				}
				((AccountRow) row).setChevronVisible(false);
				((AccountRow) row).setIconVisible(false);
				((AccountRow) row).setTitle(account.getAccountSummary().getNickname());
				((AccountRow) row).setAccountNumberVisible(true);
				((AccountRow) row).setAccountStatusVisible(true);
				((AccountRow) row).setAccountNumber(account.getAccountSummary().getCustomerAccount());
				// The status string is upper-cased before lookup, so "active" and "Active" reach
				// fromValue as the same value.
				AccountStatusType accountStatus = AccountStatusType.fromValue(account.getAccountSummary().getStatus().toUpperCase());
				((AccountRow) row).setAccountActive(accountStatus);
			}
			return row;
		}
	}
	
	public void reloadEnergyAccounts()
	{
		try
		{
			// Any exception while fetching or copying the accounts is logged, and the current
			// adapter stays unchanged.
			setAdapter(new EnergyAccountItemAdapter(getContext(), R.layout.row_accounts_list_item, new ArrayList<>(UserManager.getInstance().getEnergyAccounts())));
		}
		catch (Exception e)
		{
			Log.e("ifdebug", "Failed to create view");
		}
	}
	
	public boolean isSpecialItem(int pos)
	{
		// With three accounts, getCount returns 4 and getItemsCount returns 3, so only position 3,
		// the add row, counts as special.
		return pos >= getItemsCount();
	}
}

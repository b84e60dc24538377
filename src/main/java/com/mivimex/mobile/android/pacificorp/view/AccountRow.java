/*
 * Renders one account list row from an inflated layout: title, account number, status badge, icon,
 * chevron and divider. Each part can be set, shown or hidden on its own. XML attributes supply the
 * starting state at construction, and AccountsListView configures rows in code.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.model.AccountStatusType;

public class AccountRow extends BaseCustomWidget
{
	public AccountRow(Context context)
	{
		super(context);
	}
	
	public AccountRow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void init(Context context, AttributeSet attrs)
	{
		if (context == null)
		{
			return;
		}
		inflateView(context, R.layout.row_accounts_list_item);
		if (attrs != null)
		{
			// Attribute indices follow the styleable's order. Missing booleans default to visible,
			// except the icon, which starts hidden. Recycling in finally releases the array even
			// after an exception.
			TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AccountRow, 0, 0);
			try
			{
				setTitle(attributes.getString(7));
				setTitleVisible(attributes.getBoolean(8, true));
				
				setAccountNumber(attributes.getString(0));
				setAccountNumberVisible(attributes.getBoolean(1, true));
				
				// The status attribute is an integer id mapped to a status type, and it reads as 0
				// when absent.
				setAccountActive(AccountStatusType.fromId(attributes.getInt(2, 0)));
				setAccountStatusVisible(attributes.getBoolean(3, true));
				
				setIconVisible(attributes.getBoolean(6, false));
				
				setChevronVisible(attributes.getBoolean(4, true));
				setDividerVisible(attributes.getBoolean(5, true));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				attributes.recycle();
			}
		}
	}
	
	public void setTitle(String title)
	{
		setText(R.id.title, title);
	}
	
	public void setAccountNumber(String accountNumber)
	{
		setText(R.id.account_number, accountNumber);
	}
	
	public void setChevronVisible(boolean visible)
	{
		setViewVisible(R.id.chevron, visible);
	}
	
	public void setDividerVisible(boolean visible)
	{
		setViewVisible(R.id.divider, visible);
	}
	
	public void setTitleVisible(boolean visible)
	{
		setViewVisible(R.id.title, visible);
	}
	
	/**
	 * Status is shown as a badge: the text names the status and the background colour marks it,
	 * green for ACTIVE, red for CLOSED and black otherwise. The default branch catches any value
	 * outside the listed cases.
	 */
	public void setAccountActive(AccountStatusType status)
	{
		switch (status)
		{
			case ACTIVE:
				setText(R.id.account_identifier, "ACTIVE");
				setViewBackgroundColor(R.id.account_identifier, getResources().getColor(R.color.pac_light_green));
				break;
			case CLOSED:
				setText(R.id.account_identifier, "CLOSED");
				setViewBackgroundColor(R.id.account_identifier, getResources().getColor(R.color.pac_red));
				break;
			case UNKNOWN:
			default:
				setText(R.id.account_identifier, "UNKNOWN");
				setViewBackgroundColor(R.id.account_identifier, getResources().getColor(R.color.black));
		}
	}
	
	public void setIconVisible(boolean visible)
	{
		setViewVisible(R.id.icon, visible);
	}
	
	public void setAccountStatusVisible(boolean visible)
	{
		setViewVisible(R.id.account_identifier, visible);
	}
	
	public void setAccountNumberVisible(boolean visible)
	{
		setViewVisible(R.id.account_number, visible);
	}
}

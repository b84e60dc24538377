/*
 * Shows an account's number, nickname and status in an inflated header layout. The number and
 * nickname come from XML attributes at construction and can be changed later through the setters.
 * Status text and colour come from a switch on the status type.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivimex.mobile.android.pacificorp.PacificorpApp;
import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.model.AccountStatusType;

public class AccountHeader extends BaseCustomWidget
{
	
	public AccountHeader(Context context)
	{
		super(context);
	}
	
	public AccountHeader(Context context, AttributeSet attrs)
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
		inflateView(context, R.layout.account_header_view);
		if (attrs != null)
		{
			// The styleable array is read by position: index 1 holds the number and index 0 the
			// nickname. Status always starts as UNKNOWN, whatever the XML contains. The array is
			// recycled in finally, so it is released even if a setter throws.
			TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AccountHeader, 0, 0);
			try
			{
				setAccountNumber(attributes.getString(1));
				setAccountNickname(attributes.getString(0));
				setAccountStatus(AccountStatusType.UNKNOWN);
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
	
	public void setAccountNumber(String accountNumber)
	{
		TextView tv = getTextView(R.id.account_header_number);
		tv.setText(accountNumber);
	}
	
	public void setAccountNickname(String accountNickname)
	{
		TextView tv = getTextView(R.id.account_header_nickname);
		tv.setText(accountNickname);
	}
	
	public void setAccountStatus(AccountStatusType status)
	{
		TextView tv = getTextView(R.id.account_header_status);
		// A status not matched by any case leaves the previous text and colour unchanged. Colours
		// are resolved through the application context, not this view's context.
		switch (status)
		{
			case ACTIVE:
				tv.setText("ACTIVE");
				tv.setTextColor(PacificorpApp.getContext().getResources().getColor(R.color.pac_light_green));
				break;
			case CLOSED:
				tv.setText("CLOSED");
				tv.setTextColor(PacificorpApp.getContext().getResources().getColor(R.color.pac_red));
				break;
			case UNKNOWN:
				tv.setText("UNKNOWN");
				tv.setTextColor(PacificorpApp.getContext().getResources().getColor(R.color.black));
		}
	}
}

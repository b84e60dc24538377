/*
 * Generic list row with title, subtitle, status badge, icon, chevron and divider, inflated from
 * the layout given by getLayoutId. XML attributes supply the initial text and visibility at
 * construction. Each part can later be changed or hidden through its own setter.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mivimex.mobile.android.pacificorp.R;
import com.mivimex.mobile.android.pacificorp.model.AccountStatusType;

public class GenericRow extends BaseCustomWidget
{
	public GenericRow(Context context)
	{
		super(context);
	}

	public GenericRow(Context context, AttributeSet attrs)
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
		// getLayoutId is called during construction, so a subclass override runs before that
		// subclass's fields are initialised.
		inflateView(context, this.getLayoutId());
		if (attrs != null)
		{
			// Indices follow the styleable's order: 7 and 8 for title, 5 and 6 for subtitle, 0 and
			// 1 for status, 4 for icon, and 2 and 3 for chevron and divider. Missing flags default
			// to visible, except the icon.
			TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GenericRow, 0, 0);
			try
			{
				setTitle(attributes.getString(7));
				setTitleVisible(attributes.getBoolean(8, true));

				setSubtitle(attributes.getString(5));
				setSubtitleVisible(attributes.getBoolean(6, true));

				// The stored integer is converted with fromId and reads as 0 when the attribute is
				// absent.
				setAccountActive(AccountStatusType.fromId(attributes.getInt(0, 0)));
				setAccountStatusVisible(attributes.getBoolean(1, true));

				setIconVisible(attributes.getBoolean(4, false));

				setChevronVisible(attributes.getBoolean(2, true));
				setDividerVisible(attributes.getBoolean(3, true));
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

	protected int getLayoutId() {
	    return R.layout.row_generic_list_item;
    }

	public void setTitle(String title)
	{
		setText(R.id.title, title);
	}

	public void setSubtitle(String subtitle)
	{
		setText(R.id.subtitle_text, subtitle);
	}

	public void setChevronVisible(boolean visible)
	{
		setViewVisible(R.id.chevron, visible);
	}

	public void setDividerVisible(boolean visible)
	{
		setViewVisible(R.id.divider, visible);
	}

	/**
	 * The badge text names the status and its background colour marks it: green for ACTIVE, red
	 * for CLOSED, and black for UNKNOWN or any unmatched value.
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

	public void setSubtitleVisible(boolean visible)
	{
		setViewVisible(R.id.subtitle_text, visible);
	}

	public void setTitleVisible(boolean visible)
	{
		setViewVisible(R.id.title, visible);
	}
}

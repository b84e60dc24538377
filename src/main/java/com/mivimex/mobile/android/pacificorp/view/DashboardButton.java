/*
 * Clickable dashboard tile that shows a title and an icon from an inflated layout, both taken from
 * XML attributes when present.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.mivimex.mobile.android.pacificorp.R;

public class DashboardButton extends BaseCustomWidget
{
	public DashboardButton(Context context)
	{
		super(context);
	}
	
	public DashboardButton(Context context, AttributeSet attrs)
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
		inflateView(context, R.layout.dashboard_button, MATCH_PARENT, WRAP_CONTENT);
		if (attrs != null)
		{
			// Index 1 holds the title and index 0 the icon resource, which falls back to the
			// outages drawable when unset.
			TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DashboardButton, 0, 0);
			try
			{
				setTitle(attributes.getString(1));
				setIconImage(attributes.getResourceId(0, R.drawable.outages));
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
		// Set outside the attrs block, so buttons created in code are clickable too.
		setClickable(true);
	}
	
	public void setTitle(String title)
	{
		setText(R.id.dashboard_text, title);
	}
	
	public void setIconImage(int resource)
	{
		setResourceImage(R.id.dashboard_icon, resource);
	}
}

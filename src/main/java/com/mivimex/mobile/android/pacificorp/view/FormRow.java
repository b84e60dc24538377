/*
 * Form row with a title, small or large icon, chevron and divider. It is inflated from the layout
 * named by getLayoutId, so subclasses can swap the layout. XML attributes set the starting state.
 * The two icon sizes share one image, and turning either icon on hides the other. Selection state
 * shades the background.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mivimex.mobile.android.pacificorp.R;

public class FormRow extends BaseCustomWidget
{
	public FormRow(Context context)
	{
		super(context);
	}
	
	public FormRow(Context context, AttributeSet attrs)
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
		// getLayoutId is virtual and called from the constructor chain, so an override must return
		// a constant without depending on subclass fields.
		inflateView(context, this.getLayoutId());
		if (attrs != null)
		{
			TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RowView, 0, 0);
			try
			{
				setText(attributes.getString(5), attributes.getBoolean(6, true));
				setIconVisible(attributes.getBoolean(3, false));
				setChevronVisible(attributes.getBoolean(0, false));
				setIconImage(attributes.getResourceId(2, R.drawable.tab_your_account));
				setDividerVisible(attributes.getBoolean(1, true));
				// The large-icon flag is applied after the small one, so when both are true only
				// the large icon shows.
				setLargeIconVisible(attributes.getBoolean(7, false));
				setAutoLink(attributes.getBoolean(4, false));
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

	protected void setLargeIconVisible(boolean visible) {
		setViewVisible(R.id.large_icon, visible);
		if (visible)setViewVisible(R.id.icon, false);
	}
	
	protected void setAutoLink(boolean autoLink)
	{
		if (autoLink)
		{
			TextView textView = getTextView(R.id.title);
			textView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.WEB_URLS);
		}
	}
	
	public int getLayoutId()
	{
		return R.layout.row_form_item;
	}
	
	public void setIconVisible(boolean visible)
	{
		setViewVisible(R.id.icon, visible);
		if (visible)setViewVisible(R.id.large_icon, false);
	}
	
	public void setText(String title)
	{
		setText(R.id.title, title);
	}
	
	public void setText(String title, Boolean bold)
	{
		TextView tv = getTextView(R.id.title);
		tv.setText(title);
		// Bold is only applied, never removed, so passing false keeps whatever appearance the view
		// already has.
		if (bold)
		{
			tv.setTextAppearance(getContext(), R.style.DefaultFormTextBold);
		}
	}
	
	public void setChevronVisible(boolean visible)
	{
		setViewVisible(R.id.chevron, visible);
	}
	
	public void setDividerVisible(boolean visible)
	{
		setViewVisible(R.id.divider, visible);
	}
	
	public void setIconImage(int resource)
	{
		// Both icon views receive the image, so switching sizes needs no second call.
		setResourceImage(R.id.icon, resource);
		setResourceImage(R.id.large_icon, resource);
	}
	
	@Override
	public void setSelected(boolean selected)
	{
		super.setSelected(selected);
		setShadedBackground(selected);
	}
	
	public void setShadedBackground(boolean shaded)
	{
		findViewById(R.id.container).setBackgroundColor(getResources().getColor(shaded ? R.color.darkcream : R.color.cream));
	}
}

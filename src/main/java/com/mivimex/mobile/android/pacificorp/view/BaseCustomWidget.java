/*
 * Base for the app's composite widgets: each constructor runs the subclass's init, which inflates
 * a layout into this RelativeLayout and applies XML attributes. The helpers then find child views
 * by id and set text, images, background colours or visibility. They skip any id not present in
 * the inflated layout.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseCustomWidget extends RelativeLayout
{
	public static final int MATCH_PARENT = LayoutParams.MATCH_PARENT;
	public static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;
	
	public BaseCustomWidget(Context context)
	{
		super(context);
		// init runs from the superclass constructor, before subclass field initialisers execute,
		// so overrides must not rely on their own instance fields.
		init(context, null);
	}
	
	public BaseCustomWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}
	
	public BaseCustomWidget(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	
	protected abstract void init(Context context, AttributeSet attrs);
	
	protected void inflateView(Context context, int layoutId)
	{
		inflateView(context, layoutId, MATCH_PARENT, WRAP_CONTENT);
	}
	
	protected void inflateView(Context context, int layoutId, int width, int height)
	{
		try
		{
			LayoutInflater vi = LayoutInflater.from(context);
			// Inflating with no parent ignores the layout root's own layout params, so an explicit
			// width and height are set before adding. Failures are only printed.
			View v = vi.inflate(layoutId, null);
			v.setLayoutParams(new ViewGroup.LayoutParams(width, height));
			this.addView(v);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	protected void setViewVisible(final int viewId, final boolean visible)
	{
		View tv = findViewById(viewId);
		if (tv != null)
		{
			// Hidden views use GONE, so they take no space in the layout.
			tv.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	protected ImageView getImageView(int viewResId)
	{
		return (ImageView) findViewById(viewResId);
	}
	
	protected TextView getTextView(int viewResId)
	{
		return (TextView) findViewById(viewResId);
	}
	
	public void setText(final int viewId, String text)
	{
		TextView tv = getTextView(viewId);
		if (tv != null)
		{
			tv.setText(text);
		}
	}
	
	public void setResourceImage(int viewId, int resource)
	{
		ImageView iv = getImageView(viewId);
		if (iv != null)
		{
			iv.setImageResource(resource);
		}
	}
	
	protected void setViewBackgroundColor(int viewId, int backgroundColor)
	{
		View view = findViewById(viewId);
		if (view != null)
		{
			view.setBackgroundColor(backgroundColor);
		}
	}
}

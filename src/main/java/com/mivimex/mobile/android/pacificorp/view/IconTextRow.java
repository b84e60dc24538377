/*
 * FormRow variant that inflates its own layout and fills the parent's height as well as its width;
 * the base overload would wrap the content height.
 */
package com.mivimex.mobile.android.pacificorp.view;

import android.content.Context;
import android.util.AttributeSet;

import com.mivimex.mobile.android.pacificorp.R;

public class IconTextRow extends FormRow
{
	public IconTextRow(Context context) {super(context);}
	
	public IconTextRow(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void inflateView(Context context, int layoutId) {
        inflateView(context, layoutId, MATCH_PARENT, MATCH_PARENT);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.row_icon_text_item;
	}
}

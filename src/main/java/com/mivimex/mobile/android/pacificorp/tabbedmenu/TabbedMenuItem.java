/*
 * One tab of the menu: a relative layout holding an inflated view with an icon and a label, plus
 * the TabType it stands for. Its setters look up the icon and text children by id and do nothing
 * if either is absent. setIsSelected recolours the icon and the label together. The four-argument
 * constructor is the one the tab bar uses to build items in code.
 */
package com.mivimex.mobile.android.pacificorp.tabbedmenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivimex.mobile.android.pacificorp.R;

public class TabbedMenuItem extends RelativeLayout {
    private TabType tabType;

    public TabbedMenuItem(Context context) {
        super(context);
        init(context, null);
    }

    public TabbedMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TabbedMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public TabbedMenuItem(Context context, int image, String text, TabType tabType) {
        super(context);
        init(context, null);
        setIcon(image);
        setText(text);
        // This sets the View's own selected state, not the icon and label colours, which
        // setIsSelected controls.
        setSelected(false);
        setTabType(tabType);
    }

    private void init(Context context, AttributeSet attrs){
        if (context != null) {
            LayoutInflater inflater = LayoutInflater.from(context);

            // The view is inflated without a parent and then added, so the explicit MATCH_PARENT
            // params make it fill this item.
            View view = inflater.inflate(R.layout.tabbed_menu_item, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            addView(view);
            setGravity(Gravity.CENTER_VERTICAL);
        }

        if (attrs != null) {
            // Styleable indices: 0 is the icon resource, defaulting to the home icon; 2 is the
            // label; 1 is the selected state.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TabbedMenuItem, 0, 0);
            try {
                setIcon(a.getResourceId(0, R.drawable.tab_home));
                setText(a.getString(2));
                setIsSelected(a.getBoolean(1, false));
            } finally {
                a.recycle();
            }
        }
    }

    public void setTabType(TabType tabType){
        this.tabType = tabType;
    }

    public TabType getTabType(){
        return this.tabType;
    }

    private TabbedMenuIcon getIcon() {
        return (TabbedMenuIcon)findViewById(R.id.icon);
    }

    private TextView getTextView() {
        return (TextView)findViewById(R.id.text);
    }

    public void setIcon(int imgResource) {
        TabbedMenuIcon view = getIcon();
        if (view != null)
            view.setImageResource(imgResource);
    }

    public void setText(String text) {
        TextView view = getTextView();
        if (view != null)
            view.setText(text);
    }

    public String getText() {
        TextView view = getTextView();

        if (view != null)
            return view.getText().toString();

        return null;
    }

    public void setIsSelected(boolean val) {
        TabbedMenuIcon icon = getIcon();
        if (icon != null)
            icon.setIconSelected(val);

        TextView view = getTextView();

        if (view != null) {
            // Black is kept if resources are unavailable; otherwise a selected label uses pac_blue
            // and an unselected one black.
            int color = 0xff000000;

            if (getResources() != null)
                color = val ? getResources().getColor(R.color.pac_blue) : getResources().getColor(R.color.black);

            view.setTextColor(color);
        }
    }
}

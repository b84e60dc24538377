/*
 * Holds what one tab shows: an optional title, an optional icon resource, an optional indicator
 * and their colours. The constructor sets hasTitle only for a non-null title and hasIcon only for
 * a non-zero resource ID. The later setters change values and flags separately, so a caller who
 * changes one must set the other to match. TabHost treats a colour of 0 as unset and keeps its
 * default.
 */
package com.caltavik.sdkcore.navigation.TabControllerIOS;

public class TabItem {

    /**
     * Colour ints where 0, the default, means no override.
     */
    private int iconTint;
    private int indicatorColor;
    private int titleColor;

    private int resourceID;
    private String title;

    private boolean hasIcon;
    private boolean hasTitle;
    private boolean hasIndicator;

    public TabItem(String title, int localImageResource, boolean indicator) {

        if (title != null) {
            this.title = title;
            hasTitle = true;
        }

        if (localImageResource != 0) {
            this.resourceID = localImageResource;
            hasIcon = true;
        }
        hasIndicator = indicator;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setResourceID(int resourceID) {
        this.resourceID = resourceID;
    }

    /**
     * Returns the same flag as hasIcon. Likewise, isHasTitle and isHasIndicator mirror hasTitle
     * and hasIndicator.
     */
    public boolean isHasIcon() {
        return hasIcon;
    }

    public void setHasIcon(boolean hasIcon) {
        this.hasIcon = hasIcon;
    }

    public boolean isHasTitle() {
        return hasTitle;
    }

    public void setHasTitle(boolean hasTitle) {
        this.hasTitle = hasTitle;
    }

    public boolean isHasIndicator() {
        return hasIndicator;
    }

    public void setHasIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getIconTint() {
        return iconTint;
    }

    public void setIconTint(int iconTint) {
        this.iconTint = iconTint;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public String getTitle() {
        return title;
    }

    public int getResourceID() {
        return resourceID;
    }

    public boolean hasIcon() {
        return hasIcon;
    }

    public boolean hasTitle() {
        return hasTitle;
    }

    public boolean hasIndicator() {
        return hasIndicator;
    }
}

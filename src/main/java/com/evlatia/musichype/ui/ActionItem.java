package com.evlatia.musichype.ui;

import android.graphics.drawable.Drawable;

/**
 * One entry (icon and title) of a QuickAction popup.
 */
public class ActionItem {
    private String mTitle;
    private Drawable mIcon;

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
    }

    public Drawable getIcon() {
        return mIcon;
    }
}

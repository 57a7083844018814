/*
 * Immutable holder for one home-screen menu row, built by HomeScreenActivity: its icon, label and
 * whether it can be selected.
 */
package com.evlatia.musichype.data;

import android.graphics.drawable.Drawable;

/**
 * One row of the home screen menu.
 */
public class MainMenuListItem {
    private final Drawable mIcon;
    private final String mText;
    private final boolean mSelectable;

    public MainMenuListItem(Drawable icon, String text, boolean selectable) {
        mIcon = icon;
        mText = text;
        mSelectable = selectable;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getText() {
        return mText;
    }

    public boolean isSelectable() {
        return mSelectable;
    }
}

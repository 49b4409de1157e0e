/*
 * Holds one entry of a menu list: either a clickable item with a title, an optional icon resource
 * and a click listener, or a separator that carries only a title. mType tells the two kinds apart
 * and each constructor sets it. All fields, including the type, can be changed afterwards through
 * the setters.
 */
package nl.bratabex.ladidaar.domain.models;

import android.widget.AdapterView.OnItemClickListener;

public class MenuItem {
    /**
     * Values kept in mType; a separator built by the one-argument constructor leaves mIcon at 0
     * and mClickListener null.
     */
    public static final int MENU_ITEM = 0, MENU_SEPARATOR = 1;
    protected String mTitle;
    protected int mIcon;
    protected OnItemClickListener mClickListener = null;
    protected int mType = MENU_ITEM;

    public MenuItem(int iconRes, String title, OnItemClickListener clickListener) {
        mTitle = title;
        mIcon = iconRes;
        mClickListener = clickListener;
        mType = MENU_ITEM;
    }

    public MenuItem(String separatorTitle) {
        mTitle = separatorTitle;
        mType = MENU_SEPARATOR;
    }

    /**
     * Delegates to the three-argument constructor with a null listener, so the result is a
     * MENU_ITEM with an icon but no listener.
     */
    public MenuItem(String title, int iconRes) {
        this(iconRes, title, null);
    }

    public MenuItem(String title, OnItemClickListener clickListener) {
        mTitle = title;
        mIcon = 0;
        mClickListener = clickListener;
        mType = MENU_ITEM;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int mIcon) {
        this.mIcon = mIcon;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public OnItemClickListener getClickListener() {
        return mClickListener;
    }

    public void setClickListener(OnItemClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }
}

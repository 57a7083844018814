/*
 * Builds the main menu from items appended one at a time with addItem, each row showing the item's
 * icon and text. The item list is created empty in the constructor, so count and lookups work
 * before any item is added.
 */
package com.evlatia.musichype.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlatia.musichype.data.MainMenuListItem;
import com.evlatia.uberhype.R;

import java.util.ArrayList;

public class MainMenuListAdapter extends BaseAdapter {

    private ArrayList<MainMenuListItem> m_mainMenuItems;

    private Context mContext;

    public MainMenuListAdapter(Context context) {
        m_mainMenuItems = new ArrayList<MainMenuListItem>();
        mContext = context;
    }

    public void addItem(MainMenuListItem item) {
        m_mainMenuItems.add(item);
    }

    public int getCount() {
        return m_mainMenuItems.size();
    }

    public MainMenuListItem getItem(int position) {
        return m_mainMenuItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Asks the item itself whether it can be picked; an out-of-range position throws from the list
     * lookup.
     */
    public boolean isSelectable(int position) {
        MainMenuListItem item = m_mainMenuItems.get(position);
        return item.isSelectable();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MainMenuListItem item = m_mainMenuItems.get(position);

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new row is inflated on every call and takes the place of any convertView passed in, so
        // no view holder is kept.
        convertView = inflater.inflate(R.layout.main_menu_list, null);
        ImageView menuItemIcon = (ImageView) convertView.findViewById(R.id.main_menu_icon);
        menuItemIcon.setImageDrawable(item.getIcon());
        TextView txtTitle = (TextView) convertView.findViewById(R.id.main_menu_text);
        txtTitle.setText(item.getText());
        return convertView;
    }

}

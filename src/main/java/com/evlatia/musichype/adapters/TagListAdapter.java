/*
 * Shows a list of tag strings, one per row, in a text view. The list is handed in through
 * setTagList and read by the count, item and row lookups. While no list is set, count is 0 and
 * getItem returns null. Rows are reused through a holder stored in each view's tag.
 */
package com.evlatia.musichype.adapters;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlatia.uberhype.R;

import java.util.List;

public class TagListAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mTagItems;
    private Typeface tagNameTypeFace;

    public TagListAdapter(Context context, Application application) {
        mContext = context;
        // The typeface is loaded from the assets folder once, when the adapter is built; if the
        // font file is missing, construction fails here.
        tagNameTypeFace = Typeface.createFromAsset(mContext.getAssets(),
                "fonts/eurof55.ttf");
    }

    public void setTagList(List<String> tagItems, int index) {
        mTagItems = tagItems;
    }

    public int getCount() {
        return mTagItems != null ? mTagItems.size() : 0;
    }

    public String getItem(int position) {
        return mTagItems != null ? mTagItems.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the tag label of an inflated row so reuse skips the lookup.
     */
    public static class ViewHolder {
        public TextView nameTextView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        String tagEntry = mTagItems.get(position);
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.tag_list_item, null);
            holder = new ViewHolder();
            holder.nameTextView = (TextView) v.findViewById(R.id.tag_name);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on both new and reused rows, so a reused row never keeps an old tag name.
        holder.nameTextView.setText(tagEntry);

        return v;
    }
}

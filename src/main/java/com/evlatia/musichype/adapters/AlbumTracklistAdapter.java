/*
 * Feeds album tracks into rows that show each track's number, name and formatted duration. The
 * caller installs the list through setTrackList. Count, item and row lookups then all read that
 * same list, and count and item give 0 and null while no list is set. Each row is built once and
 * then reused through a holder kept in the view's tag.
 */
package com.evlatia.musichype.adapters;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evlatia.musichype.MusicHypeApplication;
import com.evlatia.musichype.data.Track;
import com.evlatia.musichype.utils.CommonUtils;
import com.evlatia.uberhype.R;

import java.util.List;

public class AlbumTracklistAdapter extends BaseAdapter {
    private static final String CLASSTAG = AlbumTracklistAdapter.class
            .getSimpleName();

    /**
     * Held by reference exactly as passed to setTrackList, so the caller and the adapter share one
     * list.
     */
    private List<Track> m_trackItems;
    private Context mContext;
    private MusicHypeApplication mApplication;

    public AlbumTracklistAdapter(Context context, Application application) {
        mContext = context;
        mApplication = (MusicHypeApplication) application;
    }

    public void setTrackList(List<Track> trackItems, int index) {
        m_trackItems = trackItems;
    }

    public int getCount() {
        return m_trackItems != null ? m_trackItems.size() : 0;
    }

    public Track getItem(int position) {
        return m_trackItems != null ? m_trackItems.get(position) : null;
    }

    /**
     * The position doubles as the id, so ids follow row order rather than a particular track.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the three row labels in the row's tag so a reused row skips the findViewById lookups.
     */
    public static class ViewHolder {
        public TextView trackNumTV;
        public TextView trackNameTV;
        public TextView trackDurationTV;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        // Unlike getCount and getItem, this reads the list without a null check, so it relies on
        // setTrackList having been called.
        Track trackEntry = m_trackItems.get(position);
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.premiere_track_list_item, null);
            holder = new ViewHolder();
            holder.trackNumTV = (TextView) v
                    .findViewById(R.id.premiere_track_number);
            holder.trackNameTV = (TextView) v
                    .findViewById(R.id.premier_track_name);
            holder.trackDurationTV = (TextView) v
                    .findViewById(R.id.premiere_track_duration);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String trackNum = trackEntry.getTrackNum();
        String trackName = trackEntry.getTrackName();
        String trackDuration = trackEntry.getTrackDuration();

        holder.trackNumTV.setText(trackNum);
        holder.trackNameTV.setText(trackName);
        // Only the duration goes through CommonUtils.formatDuration; number and name are shown as
        // given.
        holder.trackDurationTV
                .setText(CommonUtils.formatDuration(trackDuration));
        return v;
    }
}

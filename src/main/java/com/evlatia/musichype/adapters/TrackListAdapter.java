/*
 * Renders the main track rows: artist and title, the favourite heart and its count, and a second
 * line naming either the user who loved the track or the host of the post. Rows also carry an
 * optional play count and the album art. What each row shows depends on the bottom filter id
 * recorded by setFilters. The row whose track id matches the player intent's trackID extra gets a
 * playing background. Album art comes from the AQuery file cache when present and from the network
 * otherwise.
 */
package com.evlatia.musichype.adapters;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.evlatia.musichype.MusicHypeApplication;
import com.evlatia.musichype.data.Track;
import com.evlatia.musichype.utils.CommonLog;
import com.evlatia.uberhype.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class TrackListAdapter extends BaseAdapter {
    private static final String CLASSTAG = TrackListAdapter.class
            .getSimpleName();

    private List<Track> m_trackItems;
    private Context mContext;
    private MusicHypeApplication mApplication;
    private AQuery listAQ;
    private int mLastTopFilterId;
    /**
     * getView compares this id against the artists, friends' favourites and favourite artists
     * button ids to pick what each row shows.
     */
    private int mLastBottomFilterId;

    public TrackListAdapter(Context context, Application application) {
        mContext = context;
        mApplication = (MusicHypeApplication) application;
        // One AQuery is shared by all rows and pointed at each row view in getView.
        listAQ = new AQuery(mContext);
    }
    
    /**
     * Storing filters does not refresh rows by itself; rows already on screen change only when the
     * list asks for views again.
     */
    public void setFilters(int topFilterID, int bottomFilterID) {
        mLastTopFilterId = topFilterID;
        mLastBottomFilterId = bottomFilterID;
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

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView artistNameTV;
        public TextView userNameTV;
        public TextView userNamePrefixTV;
        public TextView trackNameTV;
        public TextView favoriteCountTV;
        public TextView playCountTV;
        public ImageView albumArtView;
        public ImageView favoriteView;
        public Button btnFavoriteView;
        public ImageView playCountView;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;
        Track trackEntry = m_trackItems.get(position);
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.track_list_item, null);
            holder = new ViewHolder();
            holder.artistNameTV = (TextView) v.findViewById(R.id.track_artist);
            holder.trackNameTV = (TextView) v.findViewById(R.id.track_title);

            holder.btnFavoriteView = (Button) v
                    .findViewById(R.id.ic_track_favorite);
            holder.albumArtView = (ImageView) v
                    .findViewById(R.id.track_album_art);
            holder.favoriteCountTV = (TextView) v
                    .findViewById(R.id.ic_track_favorite_count);
            holder.userNameTV = (TextView) v.findViewById(R.id.track_username);
            holder.userNamePrefixTV = (TextView) v
                    .findViewById(R.id.track_username_prefix);
            holder.playCountTV = (TextView) v.findViewById(R.id.track_play_count);
            holder.playCountView = (ImageView) v.findViewById(R.id.ic_track_play_count);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A row whose track id equals the player intent's trackID extra, compared ignoring case,
        // gets the playing gradient, and other rows get the normal selector. With no player
        // intent, the background is not set.
        if (mApplication.mMediaPlayerIntent != null) {
            String currentTrackID = mApplication.mMediaPlayerIntent
                    .getStringExtra("trackID");
            if (currentTrackID != null
                    && currentTrackID.equalsIgnoreCase(trackEntry.getId())) {
                v.setBackgroundResource(R.drawable.bkg_track_playing_gradient);
            } else {
                v.setBackgroundResource(R.drawable.list_selector);
            }
        }

        String artistName = trackEntry.getArtistName();
        String trackName = trackEntry.getTrackName();
        String artUrl = trackEntry.getThumbnailUrlLarge();
        String favoriteCount = trackEntry.getLoveCount();

        // The heart is drawn as a background resource, on or off by isFav, and the love count is
        // shown as given.
        if (trackEntry.isFav()) {
            holder.btnFavoriteView.setBackgroundResource(R.drawable.list_heart_on);
        } else {
            holder.btnFavoriteView
                    .setBackgroundResource(R.drawable.list_heart_off);
        }
        holder.favoriteCountTV.setText(favoriteCount);

        // check of screen views things change based on filters
        if (mLastBottomFilterId == R.id.button_artists) {
            // Under the artists filter the two labels swap contents: the artist label shows the
            // track name and the title label shows the artist.
            holder.artistNameTV.setText(trackName);
            holder.trackNameTV.setText(artistName);
        } else {
            holder.artistNameTV.setText(artistName);
            holder.trackNameTV.setText(trackName);
        }

        // Under friends' favourites the prefix reads "Loved by - " followed by the user name.
        // Every other filter hides the prefix and shows the post's host instead.
        if (mLastBottomFilterId == R.id.button_my_friends_favorites) {
            String userName = trackEntry.getUserName();
            holder.userNameTV.setVisibility(View.VISIBLE);
            holder.userNamePrefixTV.setVisibility(View.VISIBLE);
            holder.userNamePrefixTV.setText("Loved by - ");
            holder.userNameTV.setText(userName);
        } else {
            holder.userNameTV.setVisibility(View.VISIBLE);
            holder.userNamePrefixTV.setVisibility(View.VISIBLE);
            holder.userNamePrefixTV.setVisibility(View.GONE);

            // Resolve Blog Name to Display on List Item
            URL tempUrl;
            // A malformed post URL is caught and its stack trace printed, and the row is still
            // returned, with no host shown.
            try {
                tempUrl = new URL(trackEntry.getPostUrl());
                // getHost keeps only the host part of the post URL, dropping the scheme and path,
                // so a post link shows as its site name.
                String blogUrlEntry = tempUrl.getHost();
                holder.userNameTV.setText(blogUrlEntry);
            } catch (MalformedURLException e) {
                holder.userNameTV.setText("");
                e.printStackTrace();
            }
        }
        
        // Only the favourite artists filter shows the play count and its icon; each other filter
        // hides both, so reused rows never show a stale count.
        if (mLastBottomFilterId == R.id.button_my_favorite_artists) {
            holder.playCountView.setVisibility(View.VISIBLE);
            holder.playCountTV.setVisibility(View.VISIBLE);
            holder.playCountTV.setText(trackEntry.getPlayCount());
            
        } else {
            holder.playCountTV.setVisibility(View.GONE);
            holder.playCountView.setVisibility(View.GONE);
        }

        // recycle points the shared AQuery at this row, so the id lookup below finds this row's
        // album art view.
        final AQuery track_aq = listAQ.recycle(v);
        // Returns the art's file from AQuery's file cache, or null when it has not been saved
        // there yet.
        File preset = track_aq.getCachedFile(artUrl);
        if (preset == null) {
            CommonLog.e(CLASSTAG, "FROM URL");
            // Network path: memory cache off, file cache on, target width 50, and album_art_thumb
            // as the fallback. The callback puts the decoded bitmap straight into the view.
            track_aq.id(R.id.track_album_art).image(artUrl, false,
                    true, 50, R.drawable.album_art_thumb,
                    new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv,
                                Bitmap bm, AjaxStatus status) {
                            iv.setImageBitmap(bm);
                        }
                    });
        } else {
            CommonLog.e(CLASSTAG, "FROM CACHE");
            // Cache path: the file is decoded with memory caching on at target width 50, and the
            // callback again sets the bitmap directly.
            track_aq.id(R.id.track_album_art).image(preset, true, 50,
                    new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv,
                                Bitmap bm, AjaxStatus status) {
                            iv.setImageBitmap(bm);
                        }
                    });
        }
        return v;
    }
}

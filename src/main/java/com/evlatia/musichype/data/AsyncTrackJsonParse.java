/*
 * Reads a playlist page whose tracks sit under the keys "0", "1", ... into Track objects off the
 * main thread. Then, on the main thread, it numbers them, appends them to the caller's list and
 * posts the caller's runnable. Every value passes through field(), so a missing or null value
 * becomes "" rather than null.
 */
package com.evlatia.musichype.data;

import android.os.AsyncTask;
import android.os.Handler;

import com.evlatia.musichype.utils.CommonLog;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses a playlist page (keys "0", "1", ... in order) in the background, then on the main
 * thread appends its tracks to the given list and posts the runnable.
 */
public class AsyncTrackJsonParse extends AsyncTask<Void, Void, ArrayList<Track>> {
    private static final String CLASSTAG = AsyncTrackJsonParse.class.getSimpleName();

    private final String mResponse;
    private final Handler mHandler;
    private final Runnable mRunnable;
    private final ArrayList<Track> mTrackList;

    public AsyncTrackJsonParse(String response, Handler handler, Runnable runnable,
            ArrayList<Track> trackList) {
        mResponse = response;
        mHandler = handler;
        mRunnable = runnable;
        mTrackList = trackList;
    }

    @Override
    protected ArrayList<Track> doInBackground(Void... params) {
        ArrayList<Track> parsed = new ArrayList<Track>();
        try {
            JSONObject json = new JSONObject(mResponse);
            // Stops at the first missing index, so tracks after a gap (e.g. keys "0", "1", "3")
            // and any non-numeric keys are ignored.
            for (int i = 0; json.has(String.valueOf(i)); i++) {
                JSONObject item = json.getJSONObject(String.valueOf(i));
                Track track = new Track();
                track.setId(field(item, "mediaid"));
                track.setArtistName(field(item, "artist"));
                track.setTrackName(field(item, "title"));
                track.setDatePosted(field(item, "dateposted"));
                track.setSiteId(field(item, "siteid"));
                track.setSiteName(field(item, "sitename"));
                track.setPostUrl(field(item, "posturl"));
                track.setLoveCount(field(item, "loved_count"));
                track.setThumbnailUrlLarge(field(item, "thumb_url_large"));
                track.setDescription(field(item, "description"));
                track.setTrackDuration(field(item, "time"));
                track.setStreamUrl(field(item, "stream_url"));
                track.setUserName(field(item, "username"));
                track.setPlayCount(field(item, "play_count"));
                parsed.add(track);
            }
        } catch (Exception e) {
            // An item that is not an object throws here; the tracks parsed before it are still
            // returned and appended.
            CommonLog.e(CLASSTAG, "Playlist parse failed: " + e);
        }
        return parsed;
    }

    @Override
    protected void onPostExecute(ArrayList<Track> parsed) {
        for (Track track : parsed) {
            // Numbering continues from the list's current size: with 20 tracks already listed, the
            // new ones get "21", "22" and so on.
            track.setTrackNum(String.valueOf(mTrackList.size() + 1));
            mTrackList.add(track);
        }
        mHandler.post(mRunnable);
    }

    /** The value as a string: "" when missing or null, whole numbers in plain decimal. */
    private static String field(JSONObject item, String key) {
        Object value = item.opt(key);
        // JSONObject.NULL is a JSON null value, while opt returns Java null for a missing key;
        // both become "".
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        // Whole doubles lose the fraction, so 3.0 becomes "3" while 2.5 stays "2.5"; other types
        // use toString.
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return Long.toString(((Double) value).longValue());
        }
        return value.toString();
    }
}

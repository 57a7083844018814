package com.evlatia.musichype.data;

import android.content.Context;
import android.os.AsyncTask;

import com.evlatia.musichype.MusicHypeApplication;
import com.evlatia.musichype.utils.WebUtils;

/**
 * Logs a playback event of a track; the answer is not needed.
 */
public class AsyncLogPlaybackEvt extends AsyncTask<Void, Void, Void> {
    private final String mTrackId;
    private final int mType;
    private final WebUtils mWebUtils;

    public AsyncLogPlaybackEvt(String trackId, int type, Context context) {
        mTrackId = trackId;
        mType = type;
        mWebUtils = ((MusicHypeApplication) context.getApplicationContext()).getWebUtils();
    }

    @Override
    protected Void doInBackground(Void... params) {
        String url = "http://api.hypem.com/api/log_playback?id=" + mTrackId + "&type=" + mType
                + "&key=YOUR_API_KEY";
        // with no handler, connect executes the request and drops the response
        mWebUtils.connect(url, WebUtils.CONNECTION_TIMEOUT, WebUtils.SOCKET_TIMEOUT, null);
        return null;
    }
}

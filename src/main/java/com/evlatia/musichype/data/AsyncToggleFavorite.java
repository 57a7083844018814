/*
 * Toggles a favourite through the toggle_favorite call with HTTP Basic credentials, then reports
 * the new state back. The request runs in doInBackground, but connectWithBasicAuth hands its
 * result as a Message to a Handler on the main looper. So onResponse reads the body and updates
 * the optional Track on the main thread. setTrack must be called before execute for the Track's
 * flag to change.
 */
package com.evlatia.musichype.data;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evlatia.musichype.utils.CommonLog;
import com.evlatia.musichype.utils.WebUtils;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Toggles a favourite (type 0 artist, 1 track, 2 blog) for the user. The response handler gets
 * arg1 = 1 (added) or 0 (removed) and arg2 = type; a failed request only logs.
 */
public class AsyncToggleFavorite extends AsyncTask<String, Void, Void> {
    private static final String CLASSTAG = AsyncToggleFavorite.class.getSimpleName();
    /**
     * Indexed by the type argument, so type must be 0, 1 or 2; any other value makes
     * doInBackground throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] TYPES = { "artist", "item", "blog" };

    private final String mValue;
    private final Handler mResponseHandler;
    private final String mUsername;
    private final String mPassword;
    private final int mType;
    private final Context mContext;
    private final Handler mHandler;
    private Track mTrack;

    public AsyncToggleFavorite(String value, Handler responseHandler, String username,
            String password, int type, Context context) {
        mValue = value;
        mResponseHandler = responseHandler;
        mUsername = username;
        mPassword = password;
        mType = type;
        mContext = context;
        // Bound to the main looper, so onResponse runs on the main thread whichever thread the
        // message comes from.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onResponse(msg);
            }
        };
    }

    public void setTrack(Track track) {
        mTrack = track;
    }

    @Override
    protected Void doInBackground(String... params) {
        // value goes in as given: callers already URL-encode it
        String url = "http://api.hypem.com/api/toggle_favorite?type=" + TYPES[mType] + "&val="
                + mValue + "&key=YOUR_API_KEY";
        new WebUtils().connectWithBasicAuth(url, WebUtils.CONNECTION_TIMEOUT, WebUtils.SOCKET_TIMEOUT,
                mHandler, mUsername, mPassword, mContext);
        return null;
    }

    private void onResponse(Message msg) {
        // A non-success code or a missing stream is only logged; the response handler then gets no
        // message at all.
        if (msg.arg1 != WebUtils.HTTP_SUCCESS || !(msg.obj instanceof InputStream)) {
            CommonLog.e(CLASSTAG, "toggle_favorite failed, result = " + msg.arg1);
            return;
        }
        // the body is "1" (now a favourite) or "0" (removed); Scanner closes the stream
        Scanner scanner = new Scanner((InputStream) msg.obj, "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next().trim() : "";
        scanner.close();
        // Anything but exactly "1", an empty body included, counts as removed.
        boolean added = "1".equals(body);
        // Only track toggles (type 1) touch the Track, and only when setTrack supplied one.
        if (mType == 1 && mTrack != null) {
            mTrack.setFav(added);
        }
        Message reply = Message.obtain();
        reply.arg1 = added ? 1 : 0;
        reply.arg2 = mType;
        mResponseHandler.sendMessage(reply);
    }
}

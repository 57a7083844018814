/*
 * Sends one track.scrobble to Last.fm for an artist and title, using the session key saved by
 * LastfmActivity, and only logs the reply or the failure. The class also holds the API URL, key
 * and secret and the signedBody helper, which LastfmActivity uses for its login request too. The
 * session key is read in the constructor, so a task built before any login carries an empty key.
 */
package com.evlatia.musichype.data;

import android.content.Context;
import android.os.AsyncTask;

import com.evlatia.musichype.utils.CommonLog;
import com.evlatia.musichype.utils.CommonUtils;
import com.evlatia.musichype.utils.WebUtils;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

/**
 * Scrobbles a finished track to Last.fm with the stored session; also holds the Last.fm
 * constants and request signing.
 */
public class AsyncScrobbleLastfm extends AsyncTask<Void, Void, Void> {
    private static final String CLASSTAG = AsyncScrobbleLastfm.class.getSimpleName();

    public static final String API_URL = "http://ws.audioscrobbler.com/2.0/";
    public static final String API_KEY = "YOUR_LASTFM_API_KEY";
    public static final String API_SECRET = "YOUR_LASTFM_API_SECRET";

    private final String mArtist;
    private final String mTrack;
    private final String mSessionKey;

    public AsyncScrobbleLastfm(String artist, String track, Context context) {
        mArtist = artist;
        mTrack = track;
        // Read once here; "" when no Last.fm session has been stored.
        mSessionKey = context.getSharedPreferences("onhype.pref", Context.MODE_PRIVATE)
                .getString("lastfmsession", "");
    }

    @Override
    protected Void doInBackground(Void... params) {
        Map<String, String> request = new HashMap<String, String>();
        request.put("method", "track.scrobble");
        request.put("artist", mArtist);
        request.put("track", mTrack);
        // Unix time in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
        request.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        request.put("api_key", API_KEY);
        request.put("sk", mSessionKey);
        try {
            InputStream in = WebUtils.HTTPPost(API_URL, signedBody(request),
                    WebUtils.CONNECTION_TIMEOUT, WebUtils.SOCKET_TIMEOUT);
            // The \A delimiter makes the whole stream one token, so next() returns the full reply;
            // an empty reply logs "".
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            CommonLog.i(CLASSTAG, "Scrobble answer: " + (scanner.hasNext() ? scanner.next() : ""));
            scanner.close();
        } catch (Exception e) {
            CommonLog.e(CLASSTAG, "Scrobble failed: " + e);
        }
        return null;
    }

    /**
     * The form body of the params plus api_sig: md5 (lowercase hex) of the params sorted by name,
     * each name followed by its value (format left out), then the secret.
     */
    public static String signedBody(Map<String, String> params) {
        // TreeMap orders the names. For example, {method=track.scrobble, api_key=K} signs
        // "api_keyKmethodtrack.scrobble" plus the secret, and gives the body
        // "api_key=K&method=track.scrobble&api_sig=<hex>". A given api_sig is dropped so it never
        // signs itself.
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        sorted.remove("api_sig");
        StringBuilder signature = new StringBuilder();
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            // format is still sent in the body, just not signed.
            if (!"format".equals(entry.getKey())) {
                signature.append(entry.getKey()).append(entry.getValue());
            }
            // Values are URL-encoded in the body but signed raw; every pair ends in '&', so
            // api_sig can follow as the last pair.
            body.append(entry.getKey()).append('=')
                    .append(CommonUtils.urlEncode(entry.getValue())).append('&');
        }
        signature.append(API_SECRET);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(signature.toString().getBytes("UTF-8"))) {
                // Masking with 0xff gives two lowercase hex digits per byte, e.g. byte -1 becomes
                // "ff" and byte 10 becomes "0a", so the signature is 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return body.append("api_sig=").append(hex).toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always there
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Turns a JSON array of tag objects into a list of names off the main thread. It then adds them to
 * the caller's list on the main thread and posts the caller's runnable. The caller's list is
 * touched only in onPostExecute, so it changes only on the main thread.
 */
package com.evlatia.musichype.data;

import android.os.AsyncTask;
import android.os.Handler;

import com.evlatia.musichype.utils.CommonLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses the top tags array ([{"name": ...}, ...]) in the background, then on the main thread
 * appends the names to the given list and posts the runnable.
 */
public class AsyncTagJsonParse extends AsyncTask<Void, Void, ArrayList<String>> {
    private static final String CLASSTAG = AsyncTagJsonParse.class.getSimpleName();

    private final String mResponse;
    private final Handler mHandler;
    private final Runnable mRunnable;
    private final ArrayList<String> mTagList;

    public AsyncTagJsonParse(String response, Handler handler, Runnable runnable,
            ArrayList<String> tagList) {
        mResponse = response;
        mHandler = handler;
        mRunnable = runnable;
        mTagList = tagList;
    }

    @Override
    protected ArrayList<String> doInBackground(Void... params) {
        ArrayList<String> parsed = new ArrayList<String>();
        try {
            JSONArray json = new JSONArray(mResponse);
            for (int i = 0; i < json.length(); i++) {
                JSONObject item = json.optJSONObject(i);
                // Entries that are not objects, or whose name is missing or empty, are skipped;
                // e.g. [{"name":"rock"},{},3] yields only "rock".
                String name = item != null ? item.optString("name") : "";
                if (name.length() != 0) {
                    parsed.add(name);
                }
            }
        } catch (Exception e) {
            // A response that is not a JSON array yields an empty list, and the runnable is still
            // posted.
            CommonLog.e(CLASSTAG, "Tag list parse failed: " + e);
        }
        return parsed;
    }

    @Override
    protected void onPostExecute(ArrayList<String> parsed) {
        mTagList.addAll(parsed);
        mHandler.post(mRunnable);
    }
}

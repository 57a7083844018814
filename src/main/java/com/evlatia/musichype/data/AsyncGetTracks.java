package com.evlatia.musichype.data;

import android.os.AsyncTask;
import android.os.Handler;

import com.evlatia.musichype.MusicHypeApplication;
import com.evlatia.musichype.utils.WebUtils;

/**
 * GETs the URL given to execute() and hands the response stream to the handler (see
 * WebUtils.connect).
 */
public class AsyncGetTracks extends AsyncTask<String, Void, Void> {
    private final Handler mHandler;
    private final MusicHypeApplication mApplication;

    public AsyncGetTracks(Handler handler, MusicHypeApplication application) {
        mHandler = handler;
        mApplication = application;
    }

    @Override
    protected Void doInBackground(String... params) {
        mApplication.getWebUtils().connect(params[0], WebUtils.CONNECTION_TIMEOUT,
                WebUtils.SOCKET_TIMEOUT, mHandler);
        return null;
    }
}

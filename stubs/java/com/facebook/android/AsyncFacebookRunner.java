// Stand-in for the Facebook Android SDK's old AsyncFacebookRunner (a service that is not rebuilt): only
// what this app calls. It sends nothing: each request is recorded (see requests()) and answered "{}".
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class AsyncFacebookRunner {
    private static final List<Bundle> REQUESTS = new ArrayList<Bundle>();

    private final Facebook mFacebook;

    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    public static synchronized List<Bundle> requests() {
        return new ArrayList<Bundle>(REQUESTS);
    }

    private static synchronized void record(Bundle request) {
        REQUESTS.add(request);
    }

    public void request(String graphPath, RequestListener listener) {
        request(graphPath, new Bundle(), "GET", listener, null);
    }

    public void request(String graphPath, Bundle parameters, String httpMethod,
            RequestListener listener, Object state) {
        Bundle request = parameters == null ? new Bundle() : new Bundle(parameters);
        request.putString("path", graphPath);
        request.putString("method", httpMethod == null ? "GET" : httpMethod);
        record(request);
        answer(listener, "{}", state);
    }

    /**
     * Unlike the SDK's logout, which asks the server to expire the session and clears cookies
     * before resetting the token, this only resets the token and expiry and always answers "true".
     */
    public void logout(Context context, RequestListener listener) {
        mFacebook.setAccessToken(null);
        mFacebook.setAccessExpires(0);
        answer(listener, "true", null);
    }

    private void answer(final RequestListener listener, final String response, final Object state) {
        new Thread() {
            @Override
            public void run() {
                listener.onComplete(response, state);
            }
        }.start();
    }

    public interface RequestListener {
        void onComplete(String response, Object state);
        void onIOException(IOException e, Object state);
        void onFileNotFoundException(FileNotFoundException e, Object state);
        void onMalformedURLException(MalformedURLException e, Object state);
        void onFacebookError(FacebookError e, Object state);
    }
}

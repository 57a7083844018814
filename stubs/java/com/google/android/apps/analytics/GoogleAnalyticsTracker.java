// Stand-in for the Google Analytics for Android tracker (an old SDK jar no registry serves): only what
// this app calls. It sends nothing; page views are only logged.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
    private static final String TAG = "GoogleAnalyticsTracker";
    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        Log.d(TAG, "startNewSession " + accountId);
    }

    public void trackPageView(String pageUrl) {
        Log.d(TAG, "trackPageView " + pageUrl);
    }
}

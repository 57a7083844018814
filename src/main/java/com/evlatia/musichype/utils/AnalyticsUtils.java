/*
 * Keeps one GoogleAnalyticsTracker session for the process. The first getInstance call starts a
 * session with a 30-second dispatch period, and later calls return that same object and ignore
 * their context.
 */
package com.evlatia.musichype.utils;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * One Google Analytics session for the whole process.
 */
public class AnalyticsUtils {
    private static final String ACCOUNT_ID = "UA-YOUR_ACCOUNT_ID";
    private static final int DISPATCH_PERIOD_SECONDS = 30;

    private static AnalyticsUtils sInstance;

    private GoogleAnalyticsTracker mTracker;

    private AnalyticsUtils(Context context) {
        mTracker = GoogleAnalyticsTracker.getInstance();
        // The application context is passed so the tracker holds no reference to the calling
        // activity.
        mTracker.startNewSession(ACCOUNT_ID, DISPATCH_PERIOD_SECONDS, context.getApplicationContext());
    }

    public static synchronized AnalyticsUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AnalyticsUtils(context);
        }
        return sInstance;
    }

    public void trackPageView(String path) {
        mTracker.trackPageView(path);
    }
}

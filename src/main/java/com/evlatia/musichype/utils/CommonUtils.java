package com.evlatia.musichype.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class CommonUtils {

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }

    /**
     * Milliseconds as "mm:ss"; minutes are not wrapped at an hour (3725000 gives "62:05").
     */
    public static String formatDuration(String milliseconds) {
        long ms;
        try {
            ms = Math.max(0, Long.parseLong(milliseconds.trim()));
        } catch (Exception e) {
            return "00:00";
        }
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The app's label and version name, for example "UberHype/1.0 (Android)".
     */
    public static String getUserAgent(Context context) {
        PackageManager pm = context.getPackageManager();
        String version = "";
        try {
            version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always there
        }
        return pm.getApplicationLabel(context.getApplicationInfo()) + "/" + version + " (Android)";
    }
}

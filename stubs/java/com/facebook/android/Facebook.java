// Stand-in for the Facebook Android SDK's old Facebook class (a sign-in service that is not rebuilt):
// only what this app calls. authorize shows no login; it makes a token itself.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import java.util.UUID;

public class Facebook {
    private static final long SIXTY_DAYS_MS = 60L * 24 * 60 * 60 * 1000;

    private String mAccessToken;
    private long mAccessExpires;

    public Facebook(String appId) {
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public boolean isSessionValid() {
        return mAccessToken != null && mAccessToken.length() > 0
                && (mAccessExpires == 0 || mAccessExpires > System.currentTimeMillis());
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        mAccessToken = "standin-" + UUID.randomUUID();
        mAccessExpires = System.currentTimeMillis() + SIXTY_DAYS_MS;
        Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);
        values.putString("expires_in", String.valueOf(SIXTY_DAYS_MS / 1000));
        listener.onComplete(values);
    }

    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public interface DialogListener {
        void onComplete(Bundle values);
        void onFacebookError(FacebookError e);
        void onError(DialogError e);
        void onCancel();
    }
}

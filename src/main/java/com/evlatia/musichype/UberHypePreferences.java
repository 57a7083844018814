/*
 * Builds the settings screen from an XML preference resource and keeps its checkboxes in step with
 * sharing flags and account sessions stored in the private "onhype.pref" file. onCreate looks up
 * each preference and attaches listeners, then restores the stored Facebook token and either
 * authorizes again or logs out, depending on the connect box. The change listeners write publish
 * flags and start a login, a logout or the Twitter token activity. The login and logout callbacks
 * store or wipe the token and set the box to match. onResume enables one of the two Last.fm
 * entries, depending on whether a session string is stored.
 */
package com.evlatia.musichype;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.evlatia.musichype.twitter.PrepareRequestTokenActivity;
import com.evlatia.musichype.utils.CommonLog;
import com.evlatia.uberhype.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class UberHypePreferences extends PreferenceActivity {
    private static final String CLASSTAG = UberHypePreferences.class.getSimpleName();

    String FILENAME = "AndroidSSO_data";
    
    private ProgressDialog mProgDialog;
    
    private SharedPreferences mPrefs;
    
    private CheckBoxPreference mFacebookConnect;
    private CheckBoxPreference mFacebookNowPlaying;
    private CheckBoxPreference mTwitterConnect;
    private CheckBoxPreference mTwitterPublishNowPlaying;
    
    private PreferenceScreen mPrefScreen;
    private PreferenceScreen mPrefScreenShare;
    private PreferenceScreen mPrefAppVersion;
    private PreferenceScreen mRateApp;
    
    private PreferenceScreen mPrefAddLastfmAccount;
    private PreferenceScreen mPrefModifyAccount;
    
    private Facebook mFacebook;
    private AsyncFacebookRunner mAsyncRunner;
    
    /**
     * Requested on both authorize calls: the restore path in onCreate and the connect checkbox
     * listener.
     */
    private static final String[] PERMS = new String[] { "publish_stream", "publish_actions" };
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        CommonLog.e(CLASSTAG,">>>> In onActivityResult()");
        
        // authorize can hand control to another activity, whose result comes back here; forwarding
        // it lets the SDK finish the login and call the DialogListener given to authorize.
        mFacebook.authorizeCallback(requestCode, resultCode, data);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       
        // Every key passed to findPreference below must exist in this resource; a missing one
        // gives null, and the listener call that follows it then throws.
        addPreferencesFromResource(R.xml.preferences);
        
        mProgDialog = new ProgressDialog(this);
        mProgDialog.setCancelable(true);
        
        
        mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
        mAsyncRunner = new AsyncFacebookRunner(mFacebook);
        
        mFacebookConnect = (CheckBoxPreference)findPreference("checkbox_facebook_connect");
        mFacebookConnect.setOnPreferenceChangeListener(mFacebookCheckboxListener);
        
        mFacebookNowPlaying = (CheckBoxPreference)findPreference("checkbox_facebook_publish_now_playing");
        mFacebookNowPlaying.setOnPreferenceChangeListener(mFacebookNowPlayingListener);
        
        mTwitterConnect = (CheckBoxPreference)findPreference("checkbox_twitter_connect");
        mTwitterConnect.setOnPreferenceChangeListener(mTwitterCheckboxListener);
        
        mTwitterPublishNowPlaying = (CheckBoxPreference)findPreference("checkbox_twitter_publish_now_playing");
        mTwitterPublishNowPlaying.setOnPreferenceChangeListener(mTwitterCheckboxNowPlayingListener);
        
        mPrefAddLastfmAccount = (PreferenceScreen) findPreference("lastfm_account_add");
        mPrefModifyAccount = (PreferenceScreen) findPreference("lastfm_account_modify");
        
        // Only one of the two account entries is enabled at a time, and onResume decides which, so
        // this opens the login screen only when no session is stored.
        mPrefAddLastfmAccount.setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    
                    Intent lastfmIntent = new Intent(getApplicationContext(), LastfmActivity.class);
                    startActivity(lastfmIntent);
                    
                    return true;
                }
            });
        
        mPrefModifyAccount.setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // mPrefs is assigned further down in onCreate, but clicks arrive only after
                    // onCreate returns. The session is written as an empty string, which onResume
                    // reads as not connected because it tests for length 0.
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("lastfmsession", "");
                    editor.commit();
                    
                    finish();
                    
                    return true;
                }
            });
        
        mPrefAppVersion = (PreferenceScreen) findPreference("about_version");
        try {
            // The installed version name becomes the entry's summary; if the lookup fails, the
            // summary from the XML stays.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(this.getPackageName(),
                    PackageManager.GET_META_DATA);
            mPrefAppVersion.setSummary(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        mRateApp = (PreferenceScreen) findPreference("about_rate");
        mRateApp.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        rateApp();
                        return true;
                    }
                });
        
        mPrefScreen = (PreferenceScreen) findPreference("about_email");
        mPrefScreen.setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    sendFeedback();
                    return true;
                }
            });
        
        mPrefScreenShare = (PreferenceScreen) findPreference("about_share");
        mPrefScreenShare.setOnPreferenceClickListener(
            new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    shareApp();
                    return true;
                }
            });

        // Every listener and lifecycle method here reads and writes this one file, under keys such
        // as access_token, access_expires, the publish_* flags, the OAuth tokens and
        // lastfmsession.
        mPrefs = getSharedPreferences("onhype.pref",
        MODE_PRIVATE);
        
        // Restore the Facebook session!
        String access_token = mPrefs.getString("access_token", null);
        // A token key that was never written reads as null and is skipped, and an expiry of 0 is
        // skipped too, leaving the SDK's own values in place.
        long expires = mPrefs.getLong("access_expires", 0);
        
        if (access_token != null) {
            CommonLog.e(CLASSTAG,"Access_Token restored");
            mFacebook.setAccessToken(access_token);
        }
        
        if (expires != 0) {
            mFacebook.setAccessExpires(expires);
        }
        
        if (mFacebook.isSessionValid()) {
            CommonLog.e(CLASSTAG,">>>>> onCreate():: FBSession VALID");
        } else {
            CommonLog.e(CLASSTAG,">>>>> onCreate():: FBSession NOT VALID");
        }
        
        // The box shows its persisted value at this point, so each time the screen opens a ticked
        // box without a valid session brings up the login dialog again, and an unticked box sends
        // a logout request.
        if (mFacebookConnect.isChecked()) {
            if (!mFacebook.isSessionValid()) {
                CommonLog.e(CLASSTAG,">>>>> onCreate():: FBSession is NOT VALID");
                mFacebook.authorize(this, PERMS, new Facebook.DialogListener() {
                    public void onComplete(Bundle values) {
                        // Same steps as LoginDialogListener.onComplete: keep the token and expiry
                        // for the restore code above, and turn on favourite publishing.
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putString("access_token", mFacebook.getAccessToken());
                        editor.putLong("access_expires", mFacebook.getAccessExpires());
                        editor.putBoolean("publish_favorites_to_facebook", true);
                        editor.commit();
                        
                        mFacebookConnect.setChecked(true);
                    }
                    
                    public void onFacebookError(FacebookError error) {
                        mFacebookConnect.setChecked(false);
                        CommonLog.e(CLASSTAG,"Facebook Error Type = " + error.getErrorType());
                        CommonLog.e(CLASSTAG,"Facebook Error Msg = " + error.getMessage());
                    }
                    public void onError(DialogError e) {
                        mFacebookConnect.setChecked(false);
                    }
                    public void onCancel() {
                        mFacebookConnect.setChecked(false);
                    }
                });
            }
        }
        else {
            mFacebookConnect.setChecked(false);
            // Runs asynchronously; LogoutRequestListener wipes the stored token once the request
            // completes.
            mAsyncRunner.logout(getApplicationContext(), new LogoutRequestListener());
        }
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Cancelling the dialog before the activity goes away keeps it from outliving its window;
        // it is nulled so a second call does nothing.
        if (mProgDialog != null) {
            mProgDialog.cancel();
            mProgDialog = null;
        }
    }

    /**
     * Uses its own editor and commits at once, separately from the caller's editor, and removes
     * the two OAuth keys outright instead of blanking them.
     */
    private void clearCredentials() {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.remove("oauth_token");
        editor.remove("oauth_token_secret");
        editor.commit();
    }
    
    private void sendFeedback() {
        // text/plain with a chooser lets the user pick any app that accepts ACTION_SEND; the
        // recipient and subject are filled in beforehand.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        
        emailIntent.setType("text/plain");
        // recipients
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] { "feedback@mail.example" });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "UberHype Feedback");
        startActivity(Intent.createChooser(emailIntent, "Select email application."));
    }

    private void shareApp() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        
        emailIntent.setType("text/plain");
        // recipients
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] { "" });
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "UberHype - Android application for The Hype Machine");
        
        String s = "I installed UberHype on my android #";

        s += Build.PRODUCT + " You should try it too. ";

        s += "http://market.android.com/details?id=com.evlatia.uberhype" ;

        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,s);

        startActivity(Intent.createChooser(emailIntent, "Select sharing application."));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Also runs when the user returns from another activity such as LastfmActivity, so a
        // session written while that activity was on top takes effect here. An empty string and a
        // missing key both count as not connected.
        String lastfmSession = mPrefs.getString("lastfmsession", "");
        
        if (lastfmSession != null && lastfmSession.length() != 0) {
            CommonLog.e(CLASSTAG,"LASTFM SESSION present");
            mPrefModifyAccount.setEnabled(true);
            mPrefAddLastfmAccount.setEnabled(false);
        }
        else {
            CommonLog.e(CLASSTAG,"LASTFM NOT CONNECTED = " + lastfmSession);
            mPrefModifyAccount.setEnabled(false);
            mPrefAddLastfmAccount.setEnabled(true);
        }
    }
    
    Preference.OnPreferenceChangeListener mFacebookCheckboxListener 
    = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference,
                Object newValue) {
            
            // Android calls onPreferenceChange before it stores the new value, so isChecked()
            // still gives the old state: true here means the user is unticking. The same holds in
            // the other three listeners.
            SharedPreferences.Editor editor = mPrefs.edit();
            
            // logout
            if (mFacebookConnect.isChecked()) {
                CommonLog.e(CLASSTAG,">>>> WAS CHECKED... NEED TO LOG OUT");
                // Turning off the connection also turns off now-playing publishing, both in the UI
                // and in the stored flag.
                mFacebookNowPlaying.setChecked(false);
                editor.putBoolean("publish_nowplaying_to_facebook", false);
                editor.putBoolean("publish_favorites_to_facebook", false);
                mAsyncRunner.logout(getApplicationContext(), new LogoutRequestListener());
            }
            else {
                editor.putBoolean("publish_favorites_to_facebook", true);
                // Returning true lets the box flip at once; LoginDialogListener or
                // LogoutRequestListener later sets it again to match the outcome.
                mFacebook.authorize(UberHypePreferences.this, PERMS, new LoginDialogListener());
            }
            editor.commit();
            
            return true;
        }
    };
    
    Preference.OnPreferenceChangeListener mFacebookNowPlayingListener
    = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference,
                Object newValue) {
            
            SharedPreferences.Editor editor = mPrefs.edit();
            
            // Old state again: ticked here means the user is turning now-playing publishing off,
            // so the stored flag is the inverse of it.
            if (mFacebookNowPlaying.isChecked()) {
                CommonLog.e(CLASSTAG,">>>> PUBLSIH TO FB NOW UN-CHECKED");
                editor.putBoolean("publish_nowplaying_to_facebook", false);
            }
            else {
                CommonLog.e(CLASSTAG,">>>> PUBLSIH TO FB NOW CHECKED");
                editor.putBoolean("publish_nowplaying_to_facebook", true);
            }
            editor.commit();
            
            return true;
        }
    };
    
    Preference.OnPreferenceChangeListener mTwitterCheckboxListener
    = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            
            SharedPreferences.Editor editor = mPrefs.edit();
            
            // logout
            if (mTwitterConnect.isChecked()) {
                CommonLog.e(CLASSTAG,">>>> TWITTER IS NOW UN-CHECKED");
                // Disconnecting clears both Twitter publish flags and the stored OAuth tokens;
                // clearCredentials commits its removals before this editor commits the flags.
                mTwitterPublishNowPlaying.setChecked(false);
                editor.putBoolean("publish_favorites_to_twitter", false);
                editor.putBoolean("publish_nowplaying_to_twitter", false);
                clearCredentials();
            }
            else {
                CommonLog.e(CLASSTAG,">>>> TWITTER IS NOW CHECKED");
                editor.putBoolean("publish_favorites_to_twitter", true);
                // Connecting hands the OAuth handshake to PrepareRequestTokenActivity; only the
                // favourites flag is written here.
                Intent i = new Intent(getApplicationContext(), PrepareRequestTokenActivity.class);
                startActivity(i);
            }
            editor.commit();
            
            return true;
        }
    };
    
    Preference.OnPreferenceChangeListener mTwitterCheckboxNowPlayingListener
    = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            
            CommonLog.e(CLASSTAG,">>>> mTwitterCheckboxNowPlayingListener");
            
            SharedPreferences.Editor editor = mPrefs.edit();
            
            // Ticked here means the box is about to become unticked, so false is stored.
            if (mTwitterPublishNowPlaying.isChecked()) {
                CommonLog.e(CLASSTAG,">>>> TWITTER IS NOW UN-CHECKED");
                editor.putBoolean("publish_nowplaying_to_twitter", false);
            }
            else {
                CommonLog.e(CLASSTAG,">>>> TWITTER IS NOW CHECKED");
                editor.putBoolean("publish_nowplaying_to_twitter", true);
            }
            editor.commit();
            
            return true;
        }
    };
    
    
    //
    // Listeners
    //
    private class LogoutRequestListener implements AsyncFacebookRunner.RequestListener {
        /**
         * Built on the thread that creates the listener, which is the UI thread here.
         * AsyncFacebookRunner reports on its own worker thread, so the checkbox update is posted
         * back through this handler.
         */
        private Handler mHandler = new Handler();
        
        public void onComplete(String response, Object state) {
            mHandler.post(new Runnable() {
                public void run() {
                    mFacebookConnect.setChecked(false);
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putBoolean("publish_favorites_to_facebook", false);
                    // The token and expiry are overwritten with "" and 0 rather than removed, and
                    // the favourites flag is switched off.
                    editor.putString("access_token", "");
                    editor.putLong("access_expires", 0);
                    editor.commit();
                }
            });
        }
        
        /**
         * Other request failures are ignored, which leaves the box and the stored token as they
         * were.
         */
        public void onIOException(IOException e, Object state) {}
        public void onFileNotFoundException(FileNotFoundException e, Object state) {}
        public void onMalformedURLException(MalformedURLException e, Object state) {}
        public void onFacebookError(FacebookError e, Object state) {
          CommonLog.e(CLASSTAG,"Facebook Error Type = " + e.getErrorType());
            CommonLog.e(CLASSTAG,"Facebook Error Msg = " + e.getMessage());
        }
    }
    
    private class RevokePermissionListener implements AsyncFacebookRunner.RequestListener {
        public void onComplete(String response, Object state) {
        }
        
        public void onIOException(IOException e, Object state) {}
        public void onFileNotFoundException(FileNotFoundException e, Object state) {}
        public void onMalformedURLException(MalformedURLException e, Object state) {}
        public void onFacebookError(FacebookError e, Object state) {}
    }
    
    private class LoginDialogListener implements Facebook.DialogListener {
        /**
         * Stores the token and expiry that onCreate restores next time, turns on favourite
         * publishing and ticks the connect box.
         */
        public void onComplete(Bundle values) {
            CommonLog.e(CLASSTAG,"Facebook Access Token received");
            
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("access_token", mFacebook.getAccessToken());
            editor.putLong("access_expires", mFacebook.getAccessExpires());
            editor.putBoolean("publish_favorites_to_facebook", true);
            editor.commit();
            
            mFacebookConnect.setChecked(true);
        }
        
        /**
         * A failed login unticks the connect box again, as no token was stored.
         */
        public void onFacebookError(FacebookError e) {
            mFacebookConnect.setChecked(false);
            CommonLog.e(CLASSTAG,"Facebook Error Type = " + e.getErrorType());
            CommonLog.e(CLASSTAG,"Facebook Error Msg = " + e.getMessage());
            
        }
        
        public void onError(DialogError e) {
            // A dialog failure also unticks the box, because no token was stored.
            mFacebookConnect.setChecked(false);
            CommonLog.e(CLASSTAG,"Facebook DialogError = " + e.getMessage());
        }
        
        /**
         * A cancelled login unticks the connect box again, as no token was stored.
         */
        public void onCancel() {
            mFacebookConnect.setChecked(false);
            CommonLog.e(CLASSTAG,"Facebook onCancel");
            
        }
    }

    /**
     * Opens the app's store page through the market: scheme with ACTION_VIEW; it starts whichever
     * app handles that scheme.
     */
    private void rateApp() {
        Intent intentBrowser = new Intent();
        intentBrowser.setAction(Intent.ACTION_VIEW);
        intentBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
        String market_url = "market://details?id=com.evlatia.uberhype";
        intentBrowser.setData(Uri.parse(market_url));
        startActivity(intentBrowser);
    }
    
    
}

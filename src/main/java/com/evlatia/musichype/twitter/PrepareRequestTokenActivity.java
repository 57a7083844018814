package com.evlatia.musichype.twitter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evlatia.musichype.utils.CommonLog;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Runs the Twitter OAuth flow: gets a request token, opens the authorization page in the browser,
 * and on the callback (delivered to onNewIntent, the activity being singleTask) trades the
 * verifier for an access token stored in the "onhype.pref" preferences.
 */
public class PrepareRequestTokenActivity extends Activity {

	private static final String CLASSTAG = "PrepareRequestTokenActivity";

	private Twitter mTwitter;
	private RequestToken mRequestToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AsyncRequestToken().execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Uri uri = intent.getData();
		if (uri != null && uri.toString().startsWith(TwitterUtils.OAUTH_CALLBACK_URL)) {
			new AsyncAccessToken().execute(uri.getQueryParameter("oauth_verifier"));
		}
	}

	/**
	 * Gets the request token in the background, then opens its authorization page from the main
	 * thread. A failure finishes the activity.
	 */
	private class AsyncRequestToken extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				mTwitter = new TwitterFactory().getInstance();
				mTwitter.setOAuthConsumer(TwitterUtils.CONSUMER_KEY, TwitterUtils.CONSUMER_SECRET);
				mRequestToken = mTwitter.getOAuthRequestToken(TwitterUtils.OAUTH_CALLBACK_URL);
				return mRequestToken.getAuthorizationURL();
			} catch (Exception e) {
				CommonLog.e(CLASSTAG, "Error getting the request token: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String authUrl) {
			if (authUrl == null) {
				finish();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_FROM_BACKGROUND);
			startActivity(intent);
		}
	}

	/**
	 * Trades the verifier for the access token pair and stores it; the activity finishes either
	 * way.
	 */
	private class AsyncAccessToken extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, params[0]);
				SharedPreferences.Editor editor = getSharedPreferences("onhype.pref", MODE_PRIVATE).edit();
				editor.putString("oauth_token", accessToken.getToken());
				editor.putString("oauth_token_secret", accessToken.getTokenSecret());
				editor.commit();
			} catch (Exception e) {
				CommonLog.e(CLASSTAG, "Error getting the access token: " + e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			finish();
		}
	}
}

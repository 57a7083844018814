/*
 * Posts a status update to Twitter through twitter4j, signed with the app's consumer constants and
 * an access token pair read from SharedPreferences under "oauth_token" and "oauth_token_secret";
 * isAuthenticated checks that both are stored.
 */
package com.evlatia.musichype.twitter;

import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * Twitter consumer constants, and the now-playing tweet sent with the OAuth token pair stored in
 * the preferences.
 */
public class TwitterUtils {

	public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	public static final String OAUTH_CALLBACK_URL = "x-oauthflow-twitter://callback";

	public static boolean isAuthenticated(SharedPreferences prefs) {
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");
		// True only when both values are non-empty; a missing key reads as "" and so counts as not
		// logged in.
		return token != null && token.length() != 0 && secret != null && secret.length() != 0;
	}

	public static void sendTweet(SharedPreferences prefs, String msg) throws Exception {
		String token = prefs.getString("oauth_token", "");
		String secret = prefs.getString("oauth_token_secret", "");

		// Each call builds a new Twitter instance, so no client state carries over between tweets.
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		twitter.setOAuthAccessToken(new AccessToken(token, secret));
		twitter.updateStatus(msg);
	}
}

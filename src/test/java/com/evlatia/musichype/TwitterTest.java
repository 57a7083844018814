/*
 * Walks the Twitter connection through OAuth from Settings. Ticking connect starts
 * PrepareRequestTokenActivity, which opens a browser URL on the test server. The test fetches that
 * page itself, takes its redirect and hands the callback back with newIntent. It then checks the
 * stored tokens and that a single now-playing tweet reaches StandInServer.tweets(). Finally it
 * checks that unticking publish keeps the tokens and that unticking connect removes them.
 */
package com.evlatia.musichype;

import static com.evlatia.musichype.SettingsDriver.click;
import static com.evlatia.musichype.SettingsDriver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.evlatia.musichype.twitter.PrepareRequestTokenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import standin.StandInServer;

/** Twitter: connect through OAuth from Settings, the now-playing tweet, and disconnect. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void connectStoresTokensThatTweetNowPlayingAndUntickingConnectClearsThem() throws Exception {
		UberHypePreferences settings = SettingsDriver.openSettings().get();
		click(settings, "checkbox_twitter_connect");
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(PrepareRequestTokenActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<PrepareRequestTokenActivity> oauth = Robolectric.buildActivity(PrepareRequestTokenActivity.class, next).setup();
		// peek leaves the intent queued for the next line; the request token is fetched off the
		// main thread, so the test polls.
		TestSupport.waitFor(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null);
		Intent browser = shadowOf(oauth.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		// Redirects are not followed, so the 302 and its Location header can be read directly.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		String callback = page.getHeaderField("Location");
		assertTrue(callback, callback.startsWith("x-oauthflow-twitter://callback?"));
		// Delivers the callback to the existing activity, as returning from the browser would.
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		// The activity finishing marks the end of the token exchange.
		TestSupport.waitFor(oauth.get()::isFinishing);
		assertTrue(prefs().getString("oauth_token", "").length() > 0);
		assertTrue(prefs().getString("oauth_token_secret", "").length() > 0);

		click(settings, "checkbox_twitter_publish_now_playing");
		assertTrue(prefs().getBoolean("publish_nowplaying_to_twitter", false));
		SettingsDriver.play();
		TestSupport.waitFor(() -> !StandInServer.tweets().isEmpty());
		List<String> tweets = StandInServer.tweets();
		// Exactly one tweet is sent for one play.
		assertEquals(1, tweets.size());
		assertEquals("#NowPlaying Glass Weather by Marrowlight http://hypem.com/item/5b954 via @uberhypeapp", tweets.get(0));

		// unticking now-playing alone keeps the connection's tokens
		click(settings, "checkbox_twitter_publish_now_playing");
		assertFalse(prefs().getBoolean("publish_nowplaying_to_twitter", true));
		assertTrue(prefs().getString("oauth_token", "").length() > 0);

		click(settings, "checkbox_twitter_connect");
		// The tokens must be removed outright; contains() fails even for a blank value.
		assertFalse(prefs().contains("oauth_token"));
		assertFalse(prefs().contains("oauth_token_secret"));
		// The default of true means only a stored false passes.
		assertFalse(prefs().getBoolean("publish_nowplaying_to_twitter", true));
	}
}

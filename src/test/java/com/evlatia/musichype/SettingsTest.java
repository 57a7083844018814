/*
 * Drives the UberHypePreferences screen through the SettingsDriver helpers and checks the outcome
 * mostly in the shared preferences that prefs() returns. The Last.fm entries are checked before
 * and after a session is stored, then the Facebook connect and now-playing options, then the
 * feedback, share and rate intents. The Facebook test reads the requests recorded by
 * AsyncFacebookRunner and checks the last one as the feed post.
 */
package com.evlatia.musichype;

import static com.evlatia.musichype.SettingsDriver.click;
import static com.evlatia.musichype.SettingsDriver.openSettings;
import static com.evlatia.musichype.SettingsDriver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;

import com.facebook.android.AsyncFacebookRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Settings and the Facebook now-playing post. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Runs before every test, so each one starts against a server whose state
	 * TestSupport.startServer has just reset.
	 */
	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void opensWithEveryEntryAndLastfmEntriesFollowTheSession() {
		// The controller is kept, not just the activity, because the test later pauses and resumes
		// the screen so that it sees the stored session.
		ActivityController<UberHypePreferences> controller = openSettings();
		UberHypePreferences settings = controller.get();
		for (String key : new String[] { "checkbox_facebook_connect", "checkbox_facebook_publish_now_playing",
				"checkbox_twitter_connect", "checkbox_twitter_publish_now_playing", "lastfm_account_add",
				"lastfm_account_modify", "about_version", "about_rate", "about_email", "about_share" }) {
			// The key is the failure message, so a missing entry is named in the report.
			assertNotNull(key, settings.findPreference(key));
		}
		assertEquals("1.0", settings.findPreference("about_version").getSummary());
		assertTrue(settings.findPreference("lastfm_account_add").isEnabled());
		// With no lastfmsession stored, only the add entry is usable.
		assertFalse(settings.findPreference("lastfm_account_modify").isEnabled());

		prefs().edit().putString("lastfmsession", "key1").commit();
		// The session is committed first, so the resumed screen can see it. The two asserts that
		// follow expect the add and modify entries to have swapped.
		controller.pause().resume();
		assertFalse(settings.findPreference("lastfm_account_add").isEnabled());
		assertTrue(settings.findPreference("lastfm_account_modify").isEnabled());
		click(settings, "lastfm_account_modify");
		// Expects the key to be kept with an empty value; a removed key would return the null
		// default and fail.
		assertEquals("", prefs().getString("lastfmsession", null));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void facebookConnectFeedsTheServiceAndUntickingLogsOut() throws Exception {
		UberHypePreferences settings = openSettings().get();
		click(settings, "checkbox_facebook_connect");
		assertTrue(((CheckBoxPreference) settings.findPreference("checkbox_facebook_connect")).isChecked());
		assertTrue(prefs().getString("access_token", "").length() > 0);
		assertTrue(prefs().getLong("access_expires", 0) > System.currentTimeMillis());
		click(settings, "checkbox_facebook_publish_now_playing");
		assertTrue(prefs().getBoolean("publish_nowplaying_to_facebook", false));

		// The recorded list is static and has no clearing method, so requests from earlier tests
		// remain; only the growth across play() is checked.
		int before = AsyncFacebookRunner.requests().size();
		SettingsDriver.play();
		// requests() returns a copy, so this list does not grow with later requests.
		List<Bundle> sent = AsyncFacebookRunner.requests();
		Bundle post = sent.get(sent.size() - 1);
		// play() must add exactly two requests, and the newer one must be the feed post.
		assertEquals(before + 2, sent.size());
		assertEquals("me/feed", post.getString("path"));
		assertEquals("POST", post.getString("method"));
		assertTrue(post.getString("message"), post.getString("message").startsWith("#NowPlaying Glass Weather by Marrowlight"));
		// The expected link starts with a space, exactly as the post carries it.
		assertEquals(" http://hypem.com/item/5b954", post.getString("link"));

		click(settings, "checkbox_facebook_connect");
		// Polls because logout answers its listener on a new thread, so the cleared token appears
		// later. The token must be blanked, not removed, since the null default never equals "".
		TestSupport.waitFor(() -> "".equals(prefs().getString("access_token", null)));
		// The default of -1 makes sure a stored 0 is required, not a missing key.
		assertEquals(0, prefs().getLong("access_expires", -1));
		// The default of true means only a stored false passes.
		assertFalse(prefs().getBoolean("publish_nowplaying_to_facebook", true));
		assertFalse(((CheckBoxPreference) settings.findPreference("checkbox_facebook_connect")).isChecked());
	}

	@Test
	public void feedbackShareAndRateSendTheirIntents() {
		UberHypePreferences settings = openSettings().get();
		click(settings, "about_email");
		// getNextStartedActivity removes the intent it returns, so each later call sees the next
		// started activity.
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Feedback is wrapped in a chooser; the mail intent itself sits in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("UberHype Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		click(settings, "about_share");
		Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://market.android.com/details?id=com.evlatia.uberhype"));

		click(settings, "about_rate");
		// Rate is started directly, with no chooser around it.
		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.evlatia.uberhype", rate.getDataString());
	}
}

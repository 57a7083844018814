/*
 * Robolectric tests of LastfmActivity: logIn fills the two fields and taps login. They check that
 * an empty or refused password stores nothing and keeps the screen open, and that a valid one
 * stores "lastfmsession" and finishes. They also check that Settings then enables the modify row
 * in place of the add row, and that a track played on MDService is scrobbled.
 */
package com.evlatia.musichype;

import static com.evlatia.musichype.SettingsDriver.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.evlatia.uberhype.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/** Last.fm: the login for a session from Settings, and the scrobble of a finished track. */
@RunWith(RobolectricTestRunner.class)
public class LastfmTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	private static LastfmActivity logIn(LastfmActivity lastfm, String user, String password) {
		((EditText) lastfm.findViewById(R.id.lastfm_username)).setText(user);
		((EditText) lastfm.findViewById(R.id.lastfm_password)).setText(password);
		lastfm.findViewById(R.id.lastfm_login).performClick();
		return lastfm;
	}

	@Test
	public void loginFromSettingsStoresTheSessionAndRefusalsStoreNothing() {
		ActivityController<UberHypePreferences> settings = SettingsDriver.openSettings();
		SettingsDriver.click(settings.get(), "lastfm_account_add");
		Intent next = shadowOf(settings.get()).getNextStartedActivity();
		LastfmActivity lastfm = Robolectric.buildActivity(LastfmActivity.class, next).setup().get();

		logIn(lastfm, "alice", "");
		// An empty password is refused on the spot with a toast, while the wrong one needs the
		// server's answer, hence waitFor.
		assertEquals("Please enter your Last.fm username and password", ShadowToast.getTextOfLatestToast());
		logIn(lastfm, "alice", "wrong");
		TestSupport.waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(prefs().contains("lastfmsession"));
		assertFalse(lastfm.isFinishing());

		logIn(lastfm, "alice", "lastpass");
		TestSupport.waitFor(lastfm::isFinishing);
		assertTrue(prefs().getString("lastfmsession", "").length() > 0);
		// Resuming Settings makes it read the stored session again and switch which account row is
		// enabled.
		settings.pause().resume();
		assertFalse(settings.get().findPreference("lastfm_account_add").isEnabled());
		assertTrue(settings.get().findPreference("lastfm_account_modify").isEnabled());
	}

	@Test
	public void finishedTrackIsScrobbledWithTheStoredSession() throws Exception {
		LastfmActivity lastfm = logIn(Robolectric.buildActivity(LastfmActivity.class).setup().get(), "alice", "lastpass");
		TestSupport.waitFor(lastfm::isFinishing);
		SettingsDriver.play();
		// The track that SettingsDriver.play registers lasts 60000 ms, so idling the main looper
		// for 61 seconds plays it to the end before the scrobble is polled for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		TestSupport.waitFor(() -> StandInServer.scrobbles().contains("Marrowlight - Glass Weather"));
	}
}

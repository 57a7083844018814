package com.evlatia.musichype;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evlatia.musichype.data.Track;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

/** Drives the settings screen and the playback service for the settings, Last.fm and Twitter tests. */
final class SettingsDriver {

	static final String URL = "http://api.hypem.com/serve/5b954.mp3";

	private SettingsDriver() {
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("onhype.pref", Context.MODE_PRIVATE);
	}

	/** Opens Settings and lets the Facebook logout that an unticked box runs at start settle. */
	static ActivityController<UberHypePreferences> openSettings() {
		ActivityController<UberHypePreferences> settings = Robolectric.buildActivity(UberHypePreferences.class).setup();
		TestSupport.waitFor(() -> prefs().contains("access_token"));
		return settings;
	}

	/** Taps the settings row that shows the preference with this key. */
	static void click(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == activity.findPreference(key)) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}

	/** Starts MDService on "Glass Weather" by Marrowlight as the player does and waits until it plays. */
	static MDSInterface play() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Track track = new Track();
		track.setId("5b954");
		track.setArtistName("Marrowlight");
		track.setTrackName("Glass Weather");
		track.setStreamUrl(URL);
		ArrayList<Track> tracks = new ArrayList<Track>();
		tracks.add(track);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MDService.class)
				.putExtra("tracklist", tracks).putExtra("currentindex", 0);
		MDService service = Robolectric.buildService(MDService.class, intent).create().startCommand(0, 1).get();
		MDSInterface player = MDSInterface.Stub.asInterface(service.onBind(intent));
		player.setStreamUrl(URL);
		player.setTrackTitle("Glass Weather", "Marrowlight");
		player.playFile(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("prepared and playing", player.isPlaying());
		return player;
	}
}

/*
 * Robolectric tests of playback. play opens an artist's list, gives every stream URL a 5000 ms
 * duration and a 100 ms prepare time, and binds the player screen to an MDService the test
 * created. run then moves the main looper in 50 ms steps and hands each queued start intent to
 * that service. Tests read the service's MediaPlayer by reflection and cover next and previous,
 * completion, the ends of the list, rows without a stream URL, a failed open, a dropped
 * connection, calls, a headset unplug, and leaving through share or the banner.
 */
package com.evlatia.musichype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlatia.musichype.data.Track;
import com.evlatia.musichype.utils.CommonUtils;
import com.evlatia.uberhype.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.StandInServer;

/** The player screen and the playback service, reached from an artist's track list. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * Both are in milliseconds: every registered stream lasts DURATION and takes PREPARE to
	 * prepare, so run(PREPARE) lets a started track reach playing.
	 */
	private static final int DURATION = 5000;
	private static final int PREPARE = 100;

	private Application app;
	private ActivityController<TrackListActivity> list;
	private ServiceController<MDService> service;
	private ActivityController<MediaControllerActivityNew> screen;
	private MediaControllerActivityNew player;
	/**
	 * Counts the start ids given to startCommand, so that each delivered intent gets a new id
	 * starting at 1.
	 */
	private int startId;

	@Before
	public void setUp() {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Opens the artist's list and taps a row, doing the host's part: MDService is created and
	 * bound once (a later bind of the same connection calls back no more, as on a device), its
	 * start commands are delivered, and every stream URL of the list gets a duration.
	 */
	private void play(String artist, int row) {
		Intent intent = new Intent(app, TrackListActivity.class).putExtra("keyword", artist).putExtra("category", "Artist")
				.putExtra("url", "http://api.hypem.com/playlist/artist/" + CommonUtils.urlEncode(artist) + "/json/1/data.js");
		list = Robolectric.buildActivity(TrackListActivity.class, intent).setup();
		ListView rows = (ListView) list.get().findViewById(R.id.listview_tracks);
		// Waits until the adapter has a row at the requested index, not just any row.
		TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > row);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			String url = ((Track) rows.getAdapter().getItem(i)).getStreamUrl();
			if (url.length() > 0) {
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(DURATION, PREPARE));
			}
		}
		service = Robolectric.buildService(MDService.class).create();
		ComponentName name = new ComponentName(app, MDService.class);
		// A bind to MDService then gets this service's binder rather than creating a second
		// service.
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().getBinder());
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		screen = Robolectric.buildActivity(MediaControllerActivityNew.class, shadowOf(list.get()).getNextStartedActivity()).setup();
		player = screen.get();
		shadowOf(app).getNextStartedService(); // the first record is the bind's, not a start
		shadowOf(app).declareComponentUnbindable(name);
		run(PREPARE);
	}

	/** Lets ms of time pass on the main looper, delivering each start command sent to MDService. */
	private void run(long ms) {
		// With ms = 100 the loop runs at t = 0, 50 and 100: one zero-length idle and then two 50
		// ms steps. run(0) only flushes work that is already due.
		for (long t = 0; t <= ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t == 0 ? 0 : 50));
			// Every start intent queued during a step is handed to the service before time moves
			// on.
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
				service.withIntent(i).startCommand(0, ++startId);
			}
		}
	}

	private void tap(int id) {
		player.findViewById(id).performClick();
		run(PREPARE);
	}

	/** The service's current MediaPlayer (MDService.mMediaPlayer), or null. */
	private MediaPlayer media() throws Exception {
		// getDeclaredField throws if MDService has no field of this name.
		Field field = MDService.class.getDeclaredField("mMediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(service.get());
	}

	private String shownTitle() {
		return ((TextView) player.findViewById(R.id.TrackName)).getText().toString();
	}

	/** The service plays the track's stream under a notification, the screen shows it, the stand-in has its plays. */
	private void assertPlaying(String mediaid, String title, int plays) throws Exception {
		assertTrue(media().isPlaying());
		assertEquals(DataSource.toDataSource("http://api.hypem.com/serve/" + mediaid + ".mp3"), shadowOf(media()).getDataSource());
		Notification notification = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertFalse(shadowOf(service.get()).isForegroundStopped());
		assertEquals(title, shownTitle());
		// The play count reaches StandInServer in the background, so it is polled rather than
		// asserted at once.
		TestSupport.waitFor(() -> StandInServer.playbackCount(mediaid) == plays);
	}

	@Test
	public void rowPlaysOnTheServiceAndTheScreenFollowsNextPreviousAndCompletion() throws Exception {
		play("Marrowlight", 1);
		assertPlaying("2fe7a", "Northbound Static", 1);

		tap(R.id.media_player_next);
		assertPlaying("cd866", "Copper Moths", 1);
		tap(R.id.media_player_prev);
		// Going back to 2fe7a counts a second play for it, hence 2.
		assertPlaying("2fe7a", "Northbound Static", 2);

		// the track plays out: the service releases its player, moves on by itself and its broadcast
		// updates the screen
		MediaPlayer finished = media();
		// The 5000 ms track plus two prepare times leaves room for the next track to be prepared
		// and started.
		run(DURATION + 2 * PREPARE);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(finished).getState());
		assertPlaying("cd866", "Copper Moths", 2);
		assertEquals(2, ((MusicHypeApplication) app).getCurrentTrackIndex());
		// Completion moved on without adding a play for the finished track.
		assertEquals(2, StandInServer.playbackCount("2fe7a"));
	}

	@Test
	public void nextAndPreviousStopAtTheEndsOfTheList() throws Exception {
		play("Juno Quarry", 0);
		tap(R.id.media_player_prev);
		assertPlaying("15de7", "Granite Bloom", 1);
		// Previous on the first row keeps index 0 and the same track, and adds no play.
		assertEquals(0, ((MusicHypeApplication) app).getCurrentTrackIndex());

		// Three nexts from index 0 reach "Dust Choir"; the fourth next then only shows the
		// end-of-queue toast.
		for (int i = 0; i < 3; i++) {
			tap(R.id.media_player_next);
		}
		assertPlaying("45a5f", "Dust Choir", 1);
		tap(R.id.media_player_next);
		assertEquals("You are at the end of the queue!", ShadowToast.getTextOfLatestToast());
		assertPlaying("45a5f", "Dust Choir", 1);

		// the last track plays out: nothing follows
		run(DURATION + 2 * PREPARE);
		// After the last track completes, the service holds no MediaPlayer, yet the screen keeps
		// the last title.
		assertNull(media());
		assertEquals("Dust Choir", shownTitle());
	}

	@Test
	public void aStreamThatFailedToOpenOpensOnTheNextPlayAndAStoppedServiceEnds() throws Exception {
		service = Robolectric.buildService(MDService.class).create();
		// This test talks to the service through its AIDL interface alone, with no activity.
		MDSInterface media = MDSInterface.Stub.asInterface(service.get().getBinder());
		String url = "http://api.hypem.com/serve/5b954.mp3";
		media.setStreamUrl(url);
		media.setTrackTitle("Glass Weather", "Marrowlight");
		media.playFile(0); // the stream can't be opened yet
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(DURATION, PREPARE));
		// The second playFile has to open the stream, so a failed open leaves the service able to
		// try again.
		media.playFile(0);
		run(PREPARE);
		assertTrue(media.isPlaying());

		// stopped, then destroyed: a device's player throws on a stop() in the idle state
		media.stop();
		// ASSERT makes any call that the stopped player's state does not allow fail the test
		// during destroy.
		shadowOf(media()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		service.destroy();
		assertNull(media());
	}

	@Test
	public void eventsAfterTheServiceConnectionDropsOnlyResetTheScreen() throws Exception {
		play("Marrowlight", 0);
		// The first bound connection is the player screen's; disconnecting it leaves the screen
		// without the service when the broadcasts arrive.
		shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(app, MDService.class));
		app.sendBroadcast(new Intent(MDService.UPDATE_MEDIAPLAYER_BUFFERING).putExtra("progress", 50));
		app.sendBroadcast(new Intent(MDService.UPDATE_MEDIAPLAYER_STOPPED).putExtra("nextindex", -2));
		run(0);
		assertEquals("00:00", ((TextView) player.findViewById(R.id.TrackCurrentPosition)).getText().toString());
	}

	@Test
	public void aClosedPlayerNoLongerActsOnACall() throws Exception {
		play("Marrowlight", 0);
		screen.pause().stop().destroy();
		// a call rung on the closed screen's own registration no longer pauses the service's player
		shadowOf((TelephonyManager) player.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(media().isPlaying());
	}

	@Test
	public void nextSkipsATrackWithoutStreamUrl() throws Exception {
		// The row after row 3 has no stream URL, so next from row 3 lands on index 5.
		play("Marrowlight", 3);
		tap(R.id.media_player_next);
		assertPlaying("c049a", "Cinder Hymn", 1);
		assertEquals(5, ((MusicHypeApplication) app).getCurrentTrackIndex());
	}

	@Test
	public void shareAndTheBlogBannerLeaveThePlayer() throws Exception {
		play("Marrowlight", 0);
		TestSupport.action(player, "ShareAction").performClick();
		// The share action starts a chooser, and the send intent itself is carried in its
		// EXTRA_INTENT.
		Intent send = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://hypem.com/item/5b954"));

		player.findViewById(R.id.BannerFooterLayout).performClick();
		Intent blog = shadowOf(player).getNextStartedActivity();
		assertEquals("http://api.hypem.com/playlist/blog/101/json/1/data.js", blog.getStringExtra("url"));
		assertEquals("101", blog.getStringExtra("siteId"));
		// The banner opens the blog's playlist with its site id, and the player closes.
		assertTrue(player.isFinishing());
	}

	@Test
	public void outgoingCallAndHeadsetUnplugPause() throws Exception {
		play("Marrowlight", 0);
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		run(0);
		assertFalse(media().isPlaying());
		// An outgoing call pauses the player and takes the service out of the foreground.
		assertTrue(shadowOf(service.get()).isForegroundStopped());

		// From this paused state, the pause button resumes the same track and adds no play.
		tap(R.id.media_player_pause);
		assertPlaying("5b954", "Glass Weather", 1);
		list.pause().resume();
		View stub = list.get().findViewById(R.id.media_player_stub);
		// After the resume, the track list shows a now-playing bar reading "artist - title".
		assertEquals(View.VISIBLE, stub.getVisibility());
		assertEquals("Marrowlight - Glass Weather", ((TextView) stub.findViewById(R.id.track_playing_now)).getText().toString());

		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		// Plug then unplug: the change to state 0 is what is expected to pause playback.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		run(0);
		assertFalse(media().isPlaying());
		assertTrue(shadowOf(service.get()).isForegroundStopped());
		// The pause also clears the trackID on the application's player intent, and the list hides
		// its bar on the next resume.
		assertEquals("", ((MusicHypeApplication) app).mMediaPlayerIntent.getStringExtra("trackID"));
		list.pause().resume();
		assertEquals(View.GONE, stub.getVisibility());
	}
}

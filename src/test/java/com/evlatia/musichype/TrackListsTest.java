/*
 * Exercises the tag list, the track lists of a tag or an artist, and search against the server's
 * canned playlists. Background loads are awaited with TestSupport.waitFor, and rows are read back
 * through the adapters. The private helpers at the end build screens from intents that carry
 * keyword, url, category and siteId extras, wait for the first page, imitate a fling to the end,
 * open long-press quick actions, read the action bar spinner and drain the AsyncTask serial queue.
 * Paging is judged by row counts before and after scrollToEnd, and by the spinner returning to
 * GONE.
 */
package com.evlatia.musichype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlatia.musichype.adapters.AlbumTracklistAdapter;
import com.evlatia.musichype.data.Track;
import com.evlatia.uberhype.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Top tags, the track lists of a tag or an artist, paging, search, quick actions. */
@RunWith(RobolectricTestRunner.class)
public class TrackListsTest {

	/**
	 * Page 1 of this artist gives 20 rows, and page 2 adds two more, as the paging test asserts.
	 */
	private static final String MARROWLIGHT = "http://api.hypem.com/playlist/artist/Marrowlight/json/1/data.js";

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void tagOpensItsTracksAndMoreByArtistOpensTheArtist() {
		TagListActivity tags = Robolectric.buildActivity(TagListActivity.class).setup().get();
		ListView tagView = (ListView) tags.findViewById(R.id.listView1);
		// The adapter stays null until the tag load sets it, so a non-null adapter means the tags
		// have arrived.
		TestSupport.waitFor(() -> tagView.getAdapter() != null);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < tagView.getAdapter().getCount(); i++) {
			names.add(((TextView) tagView.getAdapter().getView(i, null, tagView).findViewById(R.id.tag_name)).getText().toString());
		}
		assertEquals(Arrays.asList("electronic", "indie", "house", "chillwave", "rock"), names);

		// Position 2 is "house" in the list above.
		tagView.performItemClick(null, 2, 2);
		Intent open = shadowOf(tags).getNextStartedActivity();
		assertEquals(TrackListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("http://api.hypem.com/playlist/tags/house/json/1/data.js", open.getStringExtra("url"));
		TrackListActivity house = Robolectric.buildActivity(TrackListActivity.class, open).setup().get();
		ListView view = loaded(house);
		List<String> rows = rows(view);
		// The house page has 13 rows, fewer than a full page of 20.
		assertEquals(13, rows.size());
		assertEquals(Arrays.asList("Saffron Kettle - Steam Rising", "Marrowlight - Copper Moths"), rows.subList(0, 2));

		// A long press on the second row opens the quick actions for that row.
		Intent artist = quickAction(house, view, 1, "More By Artist");
		assertEquals(TrackListActivity.class.getName(), artist.getComponent().getClassName());
		assertEquals("Artist", artist.getStringExtra("category"));
		assertEquals("Marrowlight", artist.getStringExtra("keyword"));
		// The artist list gets the same URL that the MARROWLIGHT constant holds.
		assertEquals(MARROWLIGHT, artist.getStringExtra("url"));
	}

	@Test
	public void artistListAppendsPageTwoOnScrollToEnd() {
		ActivityController<TrackListActivity> controller = trackList(MARROWLIGHT);
		TrackListActivity list = controller.get();
		ListView view = loaded(list);
		assertEquals(20, view.getAdapter().getCount());
		// The activity's own listener is called directly to imitate the states of a scroll.
		AbsListView.OnScrollListener scroll = shadowOf(view).getOnScrollListener();

		// At rest on the top rows nothing more is fetched.
		scroll.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(View.GONE, spinner(list));

		// A fling to the end comes to rest with the last row shown: page 2 is fetched and appended.
		scrollToEnd(view);
		// The first visible position plus the child count equals 20, so row index 19, the last, is
		// laid out.
		assertEquals(20, view.getFirstVisiblePosition() + view.getChildCount());
		// The spinner is checked at once, before page 2 arrives, to show that a fetch has begun.
		assertEquals(View.VISIBLE, spinner(list));
		// 20 rows from page 1 plus 2 from page 2 make 22.
		TestSupport.waitFor(() -> view.getAdapter().getCount() == 22);
		List<String> rows = rows(view);
		assertEquals("Marrowlight - Glass Weather", rows.get(0));
		assertEquals("Marrowlight - Hollow Satellites", rows.get(19));
		assertEquals(Arrays.asList("Marrowlight - Tidal Mirrors", "Marrowlight - Afterglow Parade"), rows.subList(20, 22));
		assertEquals(View.GONE, spinner(list));

		// back on the list after leaving it: the pages loaded stay, and page 2 is not asked for again
		controller.pause().resume();
		// A second fling to the end after resuming must leave the spinner GONE, meaning no further
		// fetch starts.
		scrollToEnd(view);
		assertEquals(View.GONE, spinner(list));
	}

	@Test
	public void tagAndSearchListsAppendEachNextPageOnce() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackListActivity.class).putExtra("keyword", "electronic")
				.putExtra("url", "http://api.hypem.com/playlist/tags/electronic/json/1/data.js").putExtra("category", "Tag").putExtra("siteId", "");
		TrackListActivity tag = Robolectric.buildActivity(TrackListActivity.class, intent).setup().get();
		ListView tagView = loaded(tag);
		scrollToEnd(tagView);
		// The size of page two is not fixed here, so the wait is for more than 20 rows with the
		// spinner back to GONE.
		TestSupport.waitFor(() -> tagView.getAdapter().getCount() > 20 && spinner(tag) == View.GONE);
		// 25 distinct rows and 25 rows in all: no row was appended twice.
		assertEquals(25, new HashSet<>(rows(tagView)).size());
		assertEquals(25, tagView.getAdapter().getCount());

		ActivityController<SearchActivity> search = search("marrowlight");
		ListView found = loaded(search.get());
		scrollToEnd(found);
		TestSupport.waitFor(() -> found.getAdapter().getCount() == 22);
		search.pause().resume();
		// As in the artist test, scrolling to the end again after resuming must not start another
		// fetch.
		scrollToEnd(found);
		assertEquals(View.GONE, spinner(search.get()));
	}

	@Test
	public void aTrackChangeReachesAListWhoseFirstPageHasNotCome() {
		MusicHypeApplication app = (MusicHypeApplication) RuntimeEnvironment.getApplication();
		Track track = new Track();
		track.setId("5b954");
		track.setArtistName("Marrowlight");
		track.setTrackName("Glass Weather");
		app.getTrackListCurrentPlaying().add(track);
		app.mMediaPlayerIntent = new Intent(app, MDService.class);
		// The .invalid domain is reserved and never resolves, so this list's first page never
		// arrives.
		TrackListActivity list = trackList("http://nohost.invalid/playlist/artist/Marrowlight/json/1/data.js").get();
		// nextindex 0 is expected to select the track added above, the only entry in the
		// current-playing list.
		app.sendBroadcast(new Intent(MDService.UPDATE_MEDIAPLAYER_STOPPED).putExtra("nextindex", 0));
		// Idling delivers the broadcast on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		View stub = list.findViewById(R.id.media_player_stub);
		assertEquals(View.VISIBLE, stub.getVisibility());
		assertEquals("Marrowlight - Glass Weather", ((TextView) stub.findViewById(R.id.track_playing_now)).getText().toString());
	}

	@Test
	public void aClosedSearchNoLongerStopsPlaybackOnACall() {
		MusicHypeApplication app = (MusicHypeApplication) RuntimeEnvironment.getApplication();
		// The media player intent is set so that a stop would have a service to stop.
		app.mMediaPlayerIntent = new Intent(app, MDService.class);
		ActivityController<SearchActivity> search = search("weather");
		search.pause().stop().destroy();
		shadowOf((TelephonyManager) search.get().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		// A null result means stopService was not called after the destroyed search heard the
		// ringing.
		assertNull(shadowOf(app).getNextStoppedService());
	}

	@Test
	public void searchShowsMatchesOrAnEmptyList() {
		SearchActivity found = search("weather").get();
		ListView view = loaded(found);
		assertEquals(Arrays.asList("Marrowlight - Glass Weather", "The Tin Okapis - Pocketful of Weather"), rows(view));
		// The blog list opened from a result gets the site id that its paging and follow use.
		Intent blog = quickAction(found, view, 0, "More By Blog");
		assertEquals("Blog", blog.getStringExtra("category"));
		// "101" is the site id that the first result's blog has in the server's data.
		assertEquals("101", blog.getStringExtra("siteId"));

		SearchActivity none = search("zeppelin").get();
		// An empty result must still set an adapter, since loaded() waits for one to be non-null.
		assertEquals(0, loaded(none).getAdapter().getCount());
		assertEquals(View.GONE, spinner(none));
	}

	@Test
	public void sharePlaylistAndTrack() {
		TrackListActivity list = trackList(MARROWLIGHT).get();
		ListView view = loaded(list);
		// shared() taps the action, confirms the dialog and returns the text of the started share.
		assertTrue(shared(list, "SharePlaylistAction").endsWith("http://hypem.com/artist/Marrowlight"));
		// Row 0 of this artist page is track 5b954.
		assertTrue(sharedText(quickAction(list, view, 0, "Share")).endsWith("http://hypem.com/item/5b954 via @exampleapp"));

		SearchActivity found = search("weather").get();
		loaded(found);
		// The search share ends with a URL built from the query.
		assertTrue(shared(found, "SharePlaylistAction").endsWith("http://hypem.com/search/weather"));
	}

	@Test
	public void failedFetchHidesSpinnerAndLeavesListEmpty() {
		TrackListActivity list = trackList("http://nohost.invalid/playlist/artist/Marrowlight/json/1/data.js").get();
		// settle() is used instead of loaded(), because the adapter may never be set after a
		// failed fetch.
		settle();
		assertEquals(View.GONE, spinner(list));
		ListView view = (ListView) list.findViewById(R.id.listview_tracks);
		// Either no adapter or an empty one is accepted.
		assertTrue(view.getAdapter() == null || view.getAdapter().getCount() == 0);
	}

	@Test
	public void albumTracklistRowShowsNumberNameAndDuration() {
		List<Track> tracks = new ArrayList<>();
		// Durations are in milliseconds: 194000 ms is 3 min 14 s, shown as 03:14, and 3725000 ms
		// is 62 min 5 s, shown as 62:05 with no hours part.
		for (String[] t : new String[][] { { "1", "Glass Weather", "194000" }, { "2", "Slow Orbit", "3725000" } }) {
			Track track = new Track();
			track.setTrackNum(t[0]);
			track.setTrackName(t[1]);
			track.setTrackDuration(t[2]);
			tracks.add(track);
		}
		AlbumTracklistAdapter adapter = new AlbumTracklistAdapter(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication());
		adapter.setTrackList(tracks, 0);
		ViewGroup parent = new ListView(RuntimeEnvironment.getApplication());
		View row = adapter.getView(0, null, parent);
		assertEquals("1 Glass Weather 03:14", albumRow(row));
		// A recycled row shows the new track.
		assertEquals("2 Slow Orbit 62:05", albumRow(adapter.getView(1, row, parent)));
	}

	/** Comes to rest with the last row shown, as a fling to the end does. */
	private static void scrollToEnd(ListView view) {
		// Selects the last index, which lays the list out with that row on screen.
		view.setSelection(view.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf(view).getOnScrollListener().onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Long-presses a laid-out row and taps the quick action with that title; returns what it starts. */
	private static Intent quickAction(Activity activity, ListView view, int row, String title) {
		// 100 ms of looper time lets the list lay out its children. getChildAt indexes the visible
		// children, which match positions only while the list is at its top.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		view.getChildAt(row).performLongClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup items = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		for (int i = 0; i < items.getChildCount(); i++) {
			if (((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().equals(title)) {
				// Every item whose title matches is clicked. If none matches, nothing is clicked
				// and the intent returned below is null.
				items.getChildAt(i).performClick();
			}
		}
		// Read from the given activity's shadow, so the action must start its activity from that
		// activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String albumRow(View row) {
		return ((TextView) row.findViewById(R.id.premiere_track_number)).getText() + " "
				+ ((TextView) row.findViewById(R.id.premier_track_name)).getText() + " "
				+ ((TextView) row.findViewById(R.id.premiere_track_duration)).getText();
	}

	private static ActivityController<TrackListActivity> trackList(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackListActivity.class);
		// Every list built here is an Artist list for Marrowlight with an empty siteId, whatever
		// the url is.
		intent.putExtra("keyword", "Marrowlight").putExtra("url", url).putExtra("category", "Artist").putExtra("siteId", "");
		return Robolectric.buildActivity(TrackListActivity.class, intent).setup();
	}

	private static ActivityController<SearchActivity> search(String query) {
		// An ACTION_SEARCH intent with the QUERY extra, the form in which a search reaches
		// SearchActivity.
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), SearchActivity.class);
		intent.putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(SearchActivity.class, intent).setup();
	}

	/** The track list once its first page is shown. */
	private static ListView loaded(Activity activity) {
		ListView view = (ListView) activity.findViewById(R.id.listview_tracks);
		// waitFor fails the test after 15 s if no adapter is ever set.
		TestSupport.waitFor(() -> view.getAdapter() != null);
		return view;
	}

	/** Taps the named action bar action, confirms with OK and returns the shared text. */
	private static String shared(Activity activity, String action) {
		TestSupport.action(activity, action).performClick();
		// Confirms the share dialog, then idles so the resulting start is recorded.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return sharedText(shadowOf(activity).getNextStartedActivity());
	}

	private static String sharedText(Intent chooser) {
		// Shares arrive wrapped in a chooser, with the send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** The visibility of the action bar's progress spinner. */
	private static int spinner(Activity activity) {
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.actionbar);
		// Returns the visibility of the first ProgressBar among the bar's direct children, and
		// fails if there is none.
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof ProgressBar) {
				return bar.getChildAt(i).getVisibility();
			}
		}
		throw new AssertionError("no spinner");
	}

	/** Each row as the list draws it: "artist - title". */
	private static List<String> rows(ListView view) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// A null convertView gives a freshly bound row for each position.
			View row = view.getAdapter().getView(i, null, view);
			rows.add(((TextView) row.findViewById(R.id.track_artist)).getText() + " - "
					+ ((TextView) row.findViewById(R.id.track_title)).getText());
		}
		return rows;
	}

	/** Runs the main looper and the AsyncTasks' serial queue until the chain of tasks has ended. */
	private static void settle() {
		// Each of the four rounds idles the main looper, then queues a marker on SERIAL_EXECUTOR
		// and waits for it to run. That executor runs tasks one at a time in order, so the marker
		// running means every task queued before it has finished. Chains of task, main-thread
		// callback and new task up to about four deep settle this way.
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AtomicBoolean done = new AtomicBoolean();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
			TestSupport.waitFor(done::get);
		}
		// A last idle delivers the results of the final task to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

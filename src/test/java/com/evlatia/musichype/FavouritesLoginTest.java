/*
 * Robolectric tests that drive the track list, login, player and web-page activities, with
 * TestSupport.startServer run before each test and StandInServer queried for the stored
 * favourites. The heart test checks that a logged-out tap opens LoginActivity. It then checks that
 * taps made with stored credentials flip the track's favourite flag and icon at once, and the
 * server's record later. Other tests cover following an artist, a refused password, a timeout in
 * WebUtils, the login form and the sign-up and blog pages. Private helpers open an artist's list
 * and wait for its rows, find views, and read started intents and dialog messages.
 */
package com.evlatia.musichype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.evlatia.musichype.data.Track;
import com.evlatia.musichype.login.PasswdEncrypter;
import com.evlatia.musichype.utils.WebUtils;
import com.evlatia.uberhype.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

import standin.StandInServer;

/** Favourites and follows, the login screen, the blog post and sign-up pages. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesLoginTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void heartNeedsLoginThenTogglesTheTrackWithTheStandIn() {
		ActivityController<TrackListActivity> list = openArtist("Marrowlight");
		heart(list.get()).performClick();
		// With no stored login, tapping the heart only starts LoginActivity, and the track is not
		// changed.
		assertEquals(LoginActivity.class.getName(), started(list.get()).getComponent().getClassName());

		// back from logging in: the list reads the stored credentials on resume
		TestSupport.storeLogin("alice", "secret1");
		list.pause().resume();
		ListView rows = rows(list.get());
		TestSupport.waitFor(() -> rows.getChildCount() > 0);
		Track track = (Track) rows.getItemAtPosition(0);
		assertEquals("5b954", track.getId());

		heart(list.get()).performClick();
		// The flag and the icon change on the tap itself, while the request to the server runs in
		// the background, so only the server side is polled with waitFor.
		assertTrue(track.isFav());
		assertEquals(R.drawable.list_heart_on, shadowOf(heart(list.get()).getBackground()).getCreatedFromResId());
		TestSupport.waitFor(() -> StandInServer.isFavorite("alice", "item", "5b954"));

		heart(list.get()).performClick();
		assertFalse(track.isFav());
		assertEquals(R.drawable.list_heart_off, shadowOf(heart(list.get()).getBackground()).getCreatedFromResId());
		// The flag is checked again once the server shows the removal, so a response that flipped
		// it back would fail the test here.
		TestSupport.waitFor(() -> !StandInServer.isFavorite("alice", "item", "5b954") && !track.isFav());
	}

	@Test
	public void followArtistIsRecordedAndAWrongPasswordIsRefused() {
		TestSupport.storeLogin("alice", "secret1");
		TrackListActivity list = openArtist("The Tin Okapis").get();
		follow(list);
		// follow confirms the dialog, and the latest dialog's message then has to show the success
		// text, polled together with the server record.
		TestSupport.waitFor(() -> StandInServer.isFavorite("alice", "artist", "The Tin Okapis")
				&& message().startsWith("Artist added to your favorites"));

		// With the stored password overwritten, the next toggle is refused; the test sees the
		// refusal through the AsyncToggleFavorite log, the artist stays followed and the dialog
		// shows the subscribe prompt.
		TestSupport.storeLogin("alice", "wrong");
		follow(list);
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("AsyncToggleFavorite").stream()
				.anyMatch(l -> l.msg.startsWith("toggle_favorite failed")));
		assertTrue(StandInServer.isFavorite("alice", "artist", "The Tin Okapis"));
		assertTrue(message().startsWith("Subscribe to tracks by this Artist"));
	}

	@Test
	public void aFavouriteRequestToAServerThatNeverAnswersTimesOut() throws Exception {
		// Backlog 1 on a free localhost port: the OS accepts the connection but accept() is never
		// called, so nothing is ever written back and only the 500 ms timeouts can end the
		// request.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
			Thread request = new Thread(() -> new WebUtils().connectWithBasicAuth("http://localhost:" + silent.getLocalPort()
					+ "/api/toggle_favorite?type=item&val=5b954", 500, 500, null, "alice", "secret1", RuntimeEnvironment.getApplication()));
			// A daemon thread joined for at most 10 seconds lets a hung request fail the assertion
			// without blocking the run; a thread still alive means the timeouts did not take
			// effect.
			request.setDaemon(true);
			request.start();
			request.join(10000);
			assertFalse(request.isAlive());
		}
	}

	@Test
	public void loginRefusesAnEmptyFieldStoresBothAndRegisterOpensTheSignUpPage() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("alice");
		// Only the username is filled in, so sign-in has to refuse with a toast and keep the
		// activity open.
		login.findViewById(R.id.signInButton).performClick();
		assertFalse(login.isFinishing());
		assertEquals("Please enter your username and password", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.password)).setText("secret1");
		login.findViewById(R.id.signInButton).performClick();
		assertTrue(login.isFinishing());
		// Both fields are stored encrypted in onhype.pref, and decrypting them with the same key
		// as the app gets back the typed values.
		SharedPreferences prefs = login.getSharedPreferences("onhype.pref", Context.MODE_PRIVATE);
		PasswdEncrypter encrypter = new PasswdEncrypter("ENCRYPTION_KEY_PLACEHOLDER");
		assertEquals("alice", encrypter.decrypt(prefs.getString("username", null)));
		assertEquals("secret1", encrypter.decrypt(prefs.getString("password", null)));

		login.findViewById(R.id.registerButton).performClick();
		Activity register = open(UserRegisterActivity.class, started(login));
		assertWebPage(register, "https://hypem.com/mobile_signup");
	}

	@Test
	public void readBlogPostInThePlayerOpensThePostInAWebView() {
		TrackListActivity list = openArtist("Marrowlight").get();
		rows(list).performItemClick(rows(list).getChildAt(0), 0, 0);
		Activity player = open(MediaControllerActivityNew.class, started(list));
		TestSupport.action(player, "MoreOptionsAction").performClick();
		ViewGroup items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tracks);
		// The MoreOptions action shows a QuickAction popup whose items report their position in
		// the order added; the item at index 2 opens the blog post.
		items.getChildAt(2).performClick();
		Activity blog = open(TrackBlogActivity.class, started(player));
		assertWebPage(blog, "http://fuzzlight.example.com/post/200");
	}

	/**
	 * Builds an Artist-category intent whose playlist path has spaces replaced by plus signs ("The
	 * Tin Okapis" becomes "The+Tin+Okapis"), and returns only once the first row is laid out.
	 */
	private static ActivityController<TrackListActivity> openArtist(String artist) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackListActivity.class)
				.putExtra("keyword", artist).putExtra("category", "Artist")
				.putExtra("url", "http://api.hypem.com/playlist/artist/" + artist.replace(' ', '+') + "/json/1/data.js");
		ActivityController<TrackListActivity> list = Robolectric.buildActivity(TrackListActivity.class, intent).setup();
		TestSupport.waitFor(() -> rows(list.get()).getChildCount() > 0);
		return list;
	}

	private static ListView rows(Activity list) {
		return list.findViewById(R.id.listview_tracks);
	}

	private static View heart(Activity list) {
		// The favourite icon in the first row's view, looked up again on each call.
		return rows(list).getChildAt(0).findViewById(R.id.ic_track_favorite);
	}

	/** Taps the Follow action and confirms with OK. */
	private static void follow(Activity list) {
		TestSupport.action(list, "FollowAction").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String message() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/**
	 * Pops the next activity intent that the activity started, so each call uses up one; it
	 * returns null when none is left.
	 */
	private static Intent started(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The page is loaded, and a link clicked in it goes out to the browser. */
	private static void assertWebPage(Activity activity, String url) {
		WebView web = activity.findViewById(R.id.blog_webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// The WebViewClient is called directly: it must report the link as handled and start an
		// ACTION_VIEW intent for that same link.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/a"));
		Intent out = started(activity);
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://example.com/a", out.getDataString());
	}
}

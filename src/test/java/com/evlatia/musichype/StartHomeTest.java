/*
 * Checks start-up and the home menu under Robolectric, with the main looper's clock advanced by
 * hand. The launcher activity named in the manifest must start HomeScreenActivity and finish after
 * 2.9 s but by 3.1 s, and must start nothing once it has been left. Each of the four home rows
 * must start its screen, or nothing in the case of Search. The Now Playing row is then followed
 * into the player to see it send the user home.
 */
package com.evlatia.musichype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evlatia.uberhype.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start (splash, then home) and the home screen's rows. */
@RunWith(RobolectricTestRunner.class)
public class StartHomeTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	@Test
	public void launcherLeadsHomeOnlyAfterSplashTime() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Resolves the launcher from the manifest's launch intent instead of a fixed class.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

		// 2900 ms here and 200 ms more below make 3100 ms in all, so the handover must fall
		// between 2900 and 3100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		// A null result means nothing was started yet.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leavingDuringTheSplashOpensNoHomeScreen() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.get().onBackPressed();
		// The full teardown happens before the looper clock moves, so any delayed start would come
		// after destroy.
		splash.pause().stop().destroy();
		// 3100 ms covers the whole window in which the previous test expects the handover.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void homeRowsOpenTheirScreens() {
		HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		ListView menu = (ListView) home.findViewById(R.id.listView1);
		String[] texts = { "Top Tags", "Search", "Now Playing", "Settings" };
		// Exactly four rows, in the order of texts.
		assertEquals(texts.length, menu.getAdapter().getCount());
		for (int i = 0; i < texts.length; i++) {
			// A null convertView makes the adapter build each row fresh.
			View row = menu.getAdapter().getView(i, null, menu);
			assertEquals(texts[i], ((TextView) row.findViewById(R.id.main_menu_text)).getText().toString());
		}

		// With no view passed, position and id are both the row index; 0 is Top Tags.
		menu.performItemClick(null, 0, 0);
		assertEquals(TagListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Position 3 is Settings.
		menu.performItemClick(null, 3, 3);
		assertEquals(UberHypePreferences.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Search: startSearch reaches SearchManager, whose Robolectric shadow has no searchable info,
		// so no search dialog shows and nothing is started.
		menu.performItemClick(null, 1, 1);
		assertNull(shadowOf(home).getNextStartedActivity());

		// Now Playing with no current track: the player sends the user home and finishes in
		// onCreate, so (as on a device) it is destroyed without being started or resumed.
		menu.performItemClick(null, 2, 2);
		Intent player = shadowOf(home).getNextStartedActivity();
		assertEquals(MediaControllerActivityNew.class.getName(), player.getComponent().getClassName());
		ActivityController<MediaControllerActivityNew> controller = Robolectric.buildActivity(MediaControllerActivityNew.class, player).create();
		// This start is read from the player's own shadow, not from the home screen's.
		assertEquals(HomeScreenActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
		// Ends the lifecycle that create() began.
		controller.destroy();
	}
}

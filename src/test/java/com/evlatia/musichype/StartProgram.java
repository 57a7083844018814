package com.evlatia.musichype;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evlatia.musichype.data.MainMenuListItem;
import com.evlatia.uberhype.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInServer;

/**
 * The start: Robolectric is the host. Begins the stand-in server, launches the activity that the
 * manifest names as the launcher, lets the splash time pass and prints the rows of the screen
 * that it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

		Intent next = shadowOf(splash).getNextStartedActivity();
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity home = Robolectric.buildActivity(screen, next).setup().get();
		ListView menu = (ListView) home.findViewById(R.id.listView1);
		ListAdapter rows = menu.getAdapter();
		System.out.println("Started " + launcher.getSimpleName() + ", now showing " + screen.getSimpleName() + ":");
		for (int i = 0; i < rows.getCount(); i++) {
			System.out.println("  " + ((MainMenuListItem) rows.getItem(i)).getText());
		}
	}
}

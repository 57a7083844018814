package com.evlatia.musichype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.evlatia.musichype.login.PasswdEncrypter;
import com.evlatia.uberhype.R;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Shared test helpers: the stand-in server, waiting on background work, a stored login. */
final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stand-in server (once per JVM) and clears its state. */
	static void startServer() {
		StandInServer.start();
		StandInServer.reset();
	}

	/** Runs the main looper until the condition holds; background tasks run on real threads. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("condition not met in time");
	}

	/** The action bar's button for the action of that class name. */
	static View action(Activity activity, String name) {
		ArrayList<View> found = new ArrayList<>();
		activity.findViewById(R.id.actionbar).findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertEquals(name, found.get(0).getTag().getClass().getSimpleName());
		return found.get(0);
	}

	/** Stores the credentials as the login screen does. */
	static void storeLogin(String username, String password) {
		PasswdEncrypter encrypter = new PasswdEncrypter("ENCRYPTION_KEY_PLACEHOLDER");
		RuntimeEnvironment.getApplication().getSharedPreferences("onhype.pref", Context.MODE_PRIVATE).edit()
				.putString("username", encrypter.encrypt(username))
				.putString("password", encrypter.encrypt(password))
				.commit();
	}
}

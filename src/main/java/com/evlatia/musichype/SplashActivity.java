/*
 * Shows a splash image, then after three seconds opens the home screen and finishes itself.
 * onCreate posts one delayed message to a handler on the main thread, and that handler starts
 * HomeScreenActivity. onDestroy drops any pending message and trims AQuery's file cache.
 */
package com.evlatia.musichype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.evlatia.uberhype.R;

public class SplashActivity extends Activity {

	private AQuery mAQuery;
	/**
	 * 3 * 1000 = 3000 milliseconds, the delay passed to sendMessageDelayed.
	 */
	private static final long SPLASHTIME = 3 * 1000;
	private static final int STOPSPLASH = 0;

	private Handler splashHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STOPSPLASH:
				Intent i = new Intent(SplashActivity.this,HomeScreenActivity.class);
				SplashActivity.this.startActivity(i);
				SplashActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.splash_layout);

		ImageView splashImageView = (ImageView) findViewById(R.id.splashImageView);
		
		mAQuery = new AQuery(this);
		mAQuery.recycle(splashImageView).image(R.drawable.bg_splash);

		Message msg = new Message();
		msg.what = STOPSPLASH;
		splashHandler.sendMessageDelayed(msg, SPLASHTIME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving during the delay leaves the home screen unopened.
		splashHandler.removeMessages(STOPSPLASH);
		// Sizes are in bytes: once the cache passes about 3 MB, it is trimmed in the background
		// toward about 2 MB.
		long triggerSize = 3000000L;
		long targetSize = 2000000L;
		AQUtility.cleanCacheAsync(this, triggerSize, targetSize);
	}
}

/*
 * Plays tracks from the application's current track list through the bound MDService, reached
 * through its MDSInterface binder, and shows the current track's details, album art, blog banner
 * and favorite state. onCreate builds the views and loads the shared service intent with the track
 * list and index. onResume binds the service and registers receivers for buffering, player status,
 * headset plug and outgoing calls, and onDestroy releases them. Next and previous move the
 * application's current index, then refreshActivity reloads the details, rebinds and starts
 * playback. Service broadcasts set mIsFromBroadcastReceiver so that reload shows the new track
 * without restarting playback.
 */
package com.evlatia.musichype;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.evlatia.musichype.data.AsyncToggleFavorite;
import com.evlatia.musichype.data.GrabURL;
import com.evlatia.musichype.data.Track;
import com.evlatia.musichype.login.PasswdEncrypter;
import com.evlatia.musichype.ui.ActionItem;
import com.evlatia.musichype.ui.QuickAction;
import com.evlatia.musichype.ui.QuickAction.OnActionItemClickListener;
import com.evlatia.musichype.utils.AnalyticsUtils;
import com.evlatia.musichype.utils.CommonLog;
import com.evlatia.musichype.utils.CommonUtils;
import com.evlatia.uberhype.R;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.AbstractAction;
import com.markupartist.android.widget.ActionBar.IntentAction;

public class MediaControllerActivityNew extends Activity {
	private final static String TAG = "MediaControllerActivityNew";

	private ActionBar actionBar;
	private Button playButton;
	private ImageView mAlbumArtView;
	private AQuery mAQuery;

	private QuickAction quickAction;

	/**
	 * Set true whenever playback is started here or a track change is requested, and false on
	 * pause; updatePlayProgress needs it true, together with enableContinousPlayback and a
	 * completed playback, before it advances on its own.
	 */
	private boolean playButtonClicked = false;
	private boolean enableContinousPlayback = true;

	/**
	 * Only read by refreshActivity, where false makes it reload the track details and return
	 * false; next, previous and the status receiver all reset it to false before refreshing.
	 */
	private boolean isStreamUrlValid;
	private String mStreamUrl = "";

	/**
	 * Refers to the same Intent object as mApplication.mMediaPlayerIntent, so extras such as
	 * "currentindex" and "trackID" written through either reference reach the service intent.
	 */
	private Intent mediaPlayerIntent = null;

	private BufferingServiceReceiver mBufferingReceiver;
	private MediaPlayerStatusServiceReceiver mPlayerStatusReceiver;
	private OutgoingCallReceiver mOutgoingCallReceiver;

	private Track mTrack;

	private ProgressDialog mProgress = null;

	/**
	 * Created on the UI thread and used to schedule the polling Runnable r; removeCallbacks(r) is
	 * how every pause path stops that loop.
	 */
	private Handler handler = new Handler();

	/**
	 * Holds the last album-art download started by downloadAlbumArt so onPause can cancel it.
	 */
	private AsyncTask<String, Void, Void> mTask;
	private PhoneStateListener pStateListener;
	private TelephonyManager telephonyManager;
	private GoogleAnalyticsTracker tracker;

	private MusicHypeApplication mApplication;
	private HeadsetBroadcastReceiver mHeadsetBroadcastReceiver;

	/**
	 * True while a track change came from the service's status broadcast; updateTrackDetails then
	 * refreshes the screen but does not call playCurrentTrack, since the service has already moved
	 * on.
	 */
	public boolean mIsFromBroadcastReceiver;
	private Toast mToast;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 32-bit format with dithering, and the screen stays on while this player is in front.
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Window features must be requested before setContentView, otherwise Android throws; the
		// spinner starts hidden.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setProgressBarIndeterminateVisibility(false);

		setContentView(R.layout.media_player);

		mAQuery = new AQuery(this);

		mApplication = (MusicHypeApplication) getApplication();
		mTrack = mApplication.getCurrentTrack();

		// With no current track the activity sends the user home and finishes. None of the views,
		// the call-state listener or mediaPlayerIntent is set up on this path.
		if (mTrack == null) {
			CommonLog.e(TAG, "########## >>>> TRACK OBJECT IS NULL");
			
			Intent i = new Intent(this, HomeScreenActivity.class);
			startActivity(i);

			this.finish();
		} else {
			CommonLog.e(TAG, "########## >>>> TRACK OBJECT IS NOT NULL");
			CommonLog.e(TAG, "########## >>>> SHOULD NOT BE HERE");

			actionBar = (ActionBar) findViewById(R.id.actionbar);
			actionBar.setHomeAction(new IntentAction(this, HomeScreenActivity.createIntent(this), R.drawable.ic_title_home_default));
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.addAction(new MoreOptionsAction());
			actionBar.addAction(new ShareAction());
			
			ActionItem trackFavAction = new ActionItem();
			trackFavAction.setTitle("Favorite");
			trackFavAction.setIcon(getResources().getDrawable(R.drawable.heart_48x48));

			ActionItem moreTracksByArtist = new ActionItem();
			moreTracksByArtist.setIcon(getResources().getDrawable(R.drawable.cd_48x48));
			moreTracksByArtist.setTitle("More By Artist");

			ActionItem moreTracksByBlog = new ActionItem();
			moreTracksByBlog.setIcon(getResources().getDrawable(R.drawable.new_window_48x48));
			moreTracksByBlog.setTitle("More By Blog");

			ActionItem originalBlogpost = new ActionItem();
			originalBlogpost.setIcon(getResources().getDrawable(R.drawable.document));
			originalBlogpost.setTitle("Read Blog Post");

			ActionItem subscribeArtistAction = new ActionItem();
			subscribeArtistAction.setTitle("Follow Artist");
			subscribeArtistAction.setIcon(getResources().getDrawable(R.drawable.subscribe_48x48));

			// The order of addActionItem fixes the positions mTrackActionClickListener switches
			// on: 0 artist, 1 blog, 2 blog post, 3 follow artist.
			quickAction = new QuickAction(this);
			quickAction.addActionItem(moreTracksByArtist);
			quickAction.addActionItem(moreTracksByBlog);
			quickAction.addActionItem(originalBlogpost);
			quickAction.addActionItem(subscribeArtistAction);
			quickAction.setOnActionItemClickListener(mTrackActionClickListener);

			// The stream URL is taken once here and pushed to the service in onServiceConnected;
			// playCurrentTrack re-reads it from mTrack before each start.
			mStreamUrl = mTrack.getStreamUrl();

			isStreamUrlValid = false;

			CommonLog.e(TAG, "$$$$ mStream URL = " + mStreamUrl);

			playButtonClicked = false;
			enableContinousPlayback = true;

			playButton = (Button) findViewById(R.id.media_player_pause);
			playButton.setOnClickListener(playButtonListener);

			Button nextTrackButton = (Button) findViewById(R.id.media_player_next);
			nextTrackButton
					.setOnClickListener(nextTrackButtonListener);

			Button prevTrackButton = (Button) findViewById(R.id.media_player_prev);
			prevTrackButton
					.setOnClickListener(prevTrackButtonListener);

			mAlbumArtView = (ImageView) findViewById(R.id.AlbumArtView);

			mTrackNameView = (TextView) findViewById(R.id.TrackName);
			mTrackArtistNameView= (TextView) findViewById(R.id.TrackArtistName);
			mTrackDurationView = (TextView) findViewById(R.id.TrackDuration);
			mTrackCurrentPosView = (TextView) findViewById(R.id.TrackCurrentPosition);
			
			mTrackFavoriteBtn = (Button) findViewById(R.id.media_player_favorite);
			mTrackFavoriteBtn.setOnClickListener(mFavoriteTrackBtnListener);

			// One cancelable dialog per activity; the buffering receiver, the end-of-list
			// broadcast and onDestroy cancel it.
			if (mProgress == null) {
				mProgress = new ProgressDialog(this);
				mProgress.setMessage("Fetching song for playback ...");
				mProgress.setIndeterminate(true);
				mProgress.setCancelable(true);
			}
			
			mBlogInfoLayout = (RelativeLayout) findViewById(R.id.BannerFooterLayout);
			mBlogInfoLayout.setOnClickListener(mBlogInfoLayoutListener);
			
			mBlogInfoTextView = (TextView) findViewById(R.id.bannerTextLine1);
			
			// A single Toast is reused through setText, so a new message replaces the one on
			// screen instead of queuing behind it.
			mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			
			// updateUI reads every view found above, so it has to run after all of the
			// findViewById calls.
			updateUI();

			telephonyManager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// On ringing, a playing track is paused the same way mediaPlayerUpdate pauses it:
			// playFile(0), then the notification, the polling Runnable and the started service are
			// removed. Idle and off-hook states are only logged, so playback does not resume after
			// the call.
			pStateListener = new PhoneStateListener() {

				@Override
				public void onCallStateChanged(int state, String incomingNumber) {
					String stateString = "N/A";
					switch (state) {
					case TelephonyManager.CALL_STATE_IDLE:
						stateString = "Idle";
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						stateString = "Off Hook";
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						stateString = ">>>>> Ringing <<<<<<";

						try {
							if (mpInterface != null && mpInterface.isPlaying()) {
								CommonLog
										.v(TAG,
												"=======> MediaPlayer Paused. CALL_STATE_RINGING!!!!");

								playButton
										.setBackgroundResource(R.drawable.btn_play);

								mpInterface.playFile(0);

								mpInterface.removeNotification();
								if (handler != null) {
									handler.removeCallbacks(r);
								}

								if (mediaPlayerIntent != null) {
									stopService(mediaPlayerIntent);
								}
							}
						} catch (Exception e) {
							CommonLog.v("CALL_STATE_RINGING",
									">>> EXCEPTION = " + e.getMessage());
						}
						break;
					}

					CommonLog.d("PhoneStateListener", stateString);
				}

			};

			getLargeAlbumArt();

			// The service intent lives on the application object and is created only the first
			// time, so later player screens reuse it with its extras.
			if (mApplication.mMediaPlayerIntent == null) {
				mApplication.mMediaPlayerIntent = new Intent(
					this,
					MDService.class);
			}
			mediaPlayerIntent = mApplication.mMediaPlayerIntent;
			// The service receives the whole list plus the current index, and reports later
			// positions back through the "nextindex" extra handled by
			// MediaPlayerStatusServiceReceiver.
			mediaPlayerIntent.putExtra("tracklist",
					mApplication.getTrackListCurrentPlaying());
			mediaPlayerIntent.putExtra("currentindex",
					mApplication.getCurrentTrackIndex());
			
			// Call-state listening starts last, after the intent and views it touches exist;
			// onDestroy stops it with LISTEN_NONE.
			telephonyManager.listen(pStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	/**
	 * Fills the name, artist, banner, title and favorite icon from mTrack. Called from onCreate
	 * and from updateTrackDetails, so it expects the views and actionBar to be assigned already.
	 */
	private void updateUI() {
		mTrackNameView.setText(mTrack.getTrackName());
		mTrackArtistNameView.setText(mTrack.getArtistName());
		
		mBlogNameTextView = (TextView) findViewById(R.id.bannerTextLine1);
		mBlogNameTextView.setText("Playing from " + mTrack.getSiteName());
		
		mBlogPostTimeInterval = (TextView) findViewById(R.id.bannerTextLine2);
		if (mTrack.getDatePosted() != null) {
			mBlogInfoLayout.setVisibility(View.VISIBLE);
			// The post date is read as Unix seconds. For example, a post 90000 s old gives hrs=25,
			// days=1, months=0, shown as "1 days ago", and 45 days gives months=1. Anything under
			// an hour shows "0 hours ago", and a non-numeric date makes Integer.valueOf throw
			// NumberFormatException.
			long currentTime = System.currentTimeMillis() / 1000;
			long timeInterval = currentTime - Integer.valueOf(mTrack.getDatePosted());
			int hrs = (int) (timeInterval / 3600);
			int days = hrs / 24;
			// Months are counted as 30 days and years as 12 such months, so 360 days already reads
			// as one year.
			int months = days / 30;
			int yrs = months / 12;
			
			if (yrs >= 1) {
				mBlogPostTimeInterval.setText("Posted about " + yrs + " years ago");
			} else if (months >= 1) {
				mBlogPostTimeInterval.setText("Posted about " + months + " months ago");
			} else if (days >= 1) {
				mBlogPostTimeInterval.setText("Posted about " + days + " days ago");
			} else {
				mBlogPostTimeInterval.setText("Posted about " + hrs + " hours ago");
			}
		} else {
			// Without a post date the whole banner is hidden, which also removes the blog click
			// target until a track with a date is shown.
			mBlogInfoLayout.setVisibility(View.GONE);
		}
		
		actionBar.setTitle(mTrack.getArtistName());
		
		// The icon shows the track's local favorite flag, which the favorite button flips before
		// the server answers.
		if (mTrack.isFav()) {
			mTrackFavoriteBtn.setBackgroundResource(R.drawable.heart_on);
		} else {
			mTrackFavoriteBtn.setBackgroundResource(R.drawable.heart_off);
		}
		
		if (mTrack != null) {
			AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("/MediaControllerActivityNew ARTIST = " + mTrack.getArtistName() + " SONG = " + mTrack.getTrackName());
		}
	}

	//**************************** playButtonclick function. *******************
	private OnClickListener playButtonListener = new OnClickListener() {

		public void onClick(View v) {
			playCurrentTrack();
		}
	};

	/**
	 * Reloads mTrack from the application after the index has changed, redraws the screen and
	 * album art, and writes the new index into the shared service intent before binding.
	 */
	private void updateTrackDetails() {
		CommonLog.i(TAG, ">>>>> In updateTrackDetails().....");

		mTrack = mApplication.getCurrentTrack();
		updateUI();

		CommonLog.i(TAG, "NEXT TITLE = " + mTrack.getTrackName() + " NEXT Artist = " + mTrack.getArtistName());
		CommonLog.i(TAG, "BLOG URL = " + mTrack.getPostUrl());

		getLargeAlbumArt();

		mediaPlayerIntent.putExtra("currentindex", mApplication.getCurrentTrackIndex());
		// BIND_AUTO_CREATE creates the service if it is not running; when a connection is
		// established, onServiceConnected decides whether to start playback.
		bindService(mediaPlayerIntent, mConnection, Context.BIND_AUTO_CREATE);

		if (!mIsFromBroadcastReceiver) {
			mStreamUrl = mTrack.getStreamUrl();
			
			// A track without a stream URL is skipped. playNextTrack comes back here through
			// refreshActivity, so the loop continues until a track with a URL is found or the
			// end-of-queue toast appears.
			if (mStreamUrl != null && mStreamUrl.length() > 0) {
				playCurrentTrack();
			} else {
				mToast.setText("Could not get Blog Url from response. Trying next song..");
				mToast.show();
				
				playNextTrack();
			}
		} else {
			CommonLog.e(TAG, "MESSAGE FROM BROADCAST RECEIVER. NO NEED TO" +
					" PARSE BLOG");
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			CommonLog.i(TAG, ">>>>>>> onServiceConnected <<<<<<<<");

			// Wraps the binder in the AIDL proxy; from here on the service calls can throw
			// RemoteException.
			mpInterface = MDSInterface.Stub.asInterface(service);
			try {
				if (mpInterface != null) {
					// The service gets the current URL before it is asked whether it is playing,
					// so a following start uses this track.
					mpInterface.setStreamUrl(mStreamUrl);
				}

				// If the service is already playing, only the button state is refreshed; otherwise
				// the current track is started, or skipped when its URL is empty.
				if (mpInterface != null && mpInterface.isPlaying()) {
					CommonLog.v(TAG, ">>>> onServiceConnected :: Media Player is Playing....");
					updatePlayProgress();
				} else {
					mStreamUrl = mTrack.getStreamUrl();
					
					if (mStreamUrl != null && mStreamUrl.length() > 0) {
						playCurrentTrack();
					} else {
						mToast.setText("Could not get Blog Url from response. Trying next song..");
						mToast.show();
						
						playNextTrack();
					}
				}
			} catch (RemoteException e) {
				CommonLog.v(TAG, "onCreate(): Exception = " + e.getMessage());

				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			CommonLog.i(TAG,">>>>>>> onServiceDisconnected <<<<<<<<");

			// Cleared so the null checks elsewhere treat the service as unavailable until the next
			// onServiceConnected.
			mpInterface = null;
		}
	};

	/**
	 * Loads the large thumbnail into mAlbumArtView through AQuery, which fetches in the
	 * background; tracks with a null or empty URL keep the art already shown.
	 */
	private void getLargeAlbumArt() {
		CommonLog.v(
				TAG,
				" >> getThumbnailUrlLarge() = "
						+ mTrack.getThumbnailUrlLarge());

		if (mTrack != null && mTrack.getThumbnailUrlLarge() != null
				&& mTrack.getThumbnailUrlLarge().length() != 0) {
			String url = mTrack.getThumbnailUrlLarge();
			AQuery aq = mAQuery.recycle(mAlbumArtView);
			boolean memCache = true;
			boolean fileCache = true;
			// Cached in memory and on file, with a target width of 200 and fallback resource id 0.
			aq.id(R.id.AlbumArtView).image(url, memCache, fileCache, 200, 0);
		}

	}

	/**
	 * Binding runs on every resume, and onServiceConnected then starts or reflects playback. The
	 * four receivers are created once and registered here.
	 */
	protected void onResume() {
		/*
		 * Connect to the player service when current activity launched
		 */
		bindService(mediaPlayerIntent, mConnection,
				Context.BIND_AUTO_CREATE);
		CommonLog.v(TAG, ">>>>> onResume() <<<<<");

		IntentFilter bufferingFilter = new IntentFilter(
				MDService.UPDATE_MEDIAPLAYER_BUFFERING);
		if (mBufferingReceiver == null) {
			mBufferingReceiver = new BufferingServiceReceiver();
		}
		registerReceiver(mBufferingReceiver, bufferingFilter);

		IntentFilter playerStatusFilter = new IntentFilter(
				MDService.UPDATE_MEDIAPLAYER_STOPPED);
		if (mPlayerStatusReceiver == null) {
			mPlayerStatusReceiver = new MediaPlayerStatusServiceReceiver();
		}
		registerReceiver(mPlayerStatusReceiver, playerStatusFilter);

		// Headset receiver
		if (mHeadsetBroadcastReceiver == null) {
			mHeadsetBroadcastReceiver = new HeadsetBroadcastReceiver();
		}
		registerReceiver(mHeadsetBroadcastReceiver,
				new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		if (mOutgoingCallReceiver == null) {
			mOutgoingCallReceiver = new OutgoingCallReceiver();
		}

		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_NEW_OUTGOING_CALL);
		registerReceiver(mOutgoingCallReceiver, intentFilter);

		super.onResume();
	}

	@Override
	public void onDestroy() {
		/*
		 * Unbind the service when the activity life cycle finishes.
		 */
		CommonLog.v(TAG, ">>>> onDestroy = unBindService()");
		super.onDestroy();

		if (mProgress != null) {
			// Cancels the loading dialog so it is not left attached to a window being destroyed.
			mProgress.cancel();
		}

		try {
			// unbindService throws IllegalArgumentException when this connection was never bound,
			// as when onCreate finished early. The catch then skips the unregister calls below as
			// well, the call-state listener's included, so they run only after a successful unbind.
			unbindService(mConnection);

			if (mBufferingReceiver != null) {
				unregisterReceiver(mBufferingReceiver);
			}

			if (mPlayerStatusReceiver != null) {
				unregisterReceiver(mPlayerStatusReceiver);
			}

			if (mHeadsetBroadcastReceiver != null) {
				unregisterReceiver(mHeadsetBroadcastReceiver);
			}

			if (mOutgoingCallReceiver != null) {
				unregisterReceiver(mOutgoingCallReceiver);
			}

			if (telephonyManager != null) {
				telephonyManager.listen(pStateListener, PhoneStateListener.LISTEN_NONE);
			}
		} catch (IllegalArgumentException e) {
			CommonLog.i(TAG, "mPlayerStatusReceiver = " + e.getMessage());
		}
	}

	/**
	 * One status check against the service. While it plays, the pause icon is shown. Once it
	 * stops, the track id extra is cleared, the service, notification and polling are stopped, and
	 * the next track starts only when playback completed, continuous play is on and playback had
	 * been started from here.
	 */
	private void updatePlayProgress() {

		try {
			if (mpInterface != null) {

				if (mpInterface.isPlaying()) {
					
					playButton.setBackgroundResource(R.drawable.btn_pause);
					
				} else {
					
					mApplication.mMediaPlayerIntent.putExtra("trackID", "");
					playButton.setBackgroundResource(R.drawable.btn_play);
					stopService(mediaPlayerIntent);
					mpInterface.removeNotification();
					
					handler.removeCallbacks(r);

					/*
					 * If playback is complete then start the next track
					 */
					if (enableContinousPlayback && mpInterface.isPlaybackCompleted() && playButtonClicked) {
						playNextTrack();
					}
				}
			}
		} catch (RemoteException e) {
			CommonLog.v(TAG, "Exception = " + e.getMessage());

			e.printStackTrace();
		}
	}

	/**
	 * Shows the action-bar spinner only when the service is connected and idle, that is, when a
	 * start is about to happen. With a track, mediaPlayerUpdate toggles playback; without one, the
	 * service player is stopped and its notification removed.
	 */
	private void playCurrentTrack() {
		try {
			if (mpInterface != null && !mpInterface.isPlaying()) {
				actionBar.setProgressBarVisibility(View.VISIBLE);
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
		
		if (mTrack != null) {
			mStreamUrl = mTrack.getStreamUrl();
			mediaPlayerUpdate();
		} else {
			if (mpInterface != null) {
				try {
					CommonLog.e(TAG, ">>>> REMOVE NOTIFICATION <<<");
					mpInterface.stop();
					mpInterface.removeNotification();
				} catch (RemoteException e) {
					e.printStackTrace();
					CommonLog.e(TAG, "playCurrentTrack() Exception ::" + e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Toggles playback through the service. A playing service is paused and stopped. An idle one
	 * gets the URL, title and notification, is started, and then plays. Nothing happens except a
	 * log line while the service is not connected.
	 */
	private void mediaPlayerUpdate() {
		try {
			if (mpInterface != null) { 
				
				if (mpInterface != null && mpInterface.isPlaying()) {

					CommonLog.v(TAG, ">>>>> MediaPlayer Paused. Stopping Service!!!!");
					playButton.setBackgroundResource(R.drawable.btn_play);
					mpInterface.playFile(0);
					mpInterface.removeNotification();
					handler.removeCallbacks(r);
					stopService(mediaPlayerIntent);
					// An empty "trackID" extra marks that nothing is playing; the start branch
					// below stores the real track id in the same extra.
					mApplication.mMediaPlayerIntent.putExtra("trackID", "");
					playButtonClicked = false;
					
				} else {
					if (mpInterface != null) { 
						mpInterface.setStreamUrl(mStreamUrl);
					}
					CommonLog.v(TAG, "MediaPlayer Started. Starting Service!!!!");
					
					CommonLog.v(TAG, "********* Going to DRAW THE PAUSE BUTTON NOW ********* ");
					playButton.setBackgroundResource(R.drawable.btn_pause);
	
					// Starting the service as well as binding it keeps it running after this
					// activity unbinds, until one of the stopService calls.
					startService(mediaPlayerIntent);
					
					mpInterface.setTrackTitle(mTrack.getTrackName(), mTrack.getArtistName());
					mpInterface.displayNotification();
					mApplication.mMediaPlayerIntent.putExtra("trackID", mTrack.getId());
					playButtonClicked = true;
					mpInterface.playFile(0);
				}
			} else {
				CommonLog.v(TAG, "playButtonListener::mpInterface is NULL !!!!");
			}
		} catch (DeadObjectException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Polls updatePlayProgress and reschedules itself every 1000 ms until a pause path calls
	 * removeCallbacks(r).
	 */
	final Runnable r = new Runnable() {
		public void run() {
			updatePlayProgress();
			handler.postDelayed(this, 1000);
		}
	};

	// *************************** nextTrackButtonclick stuff. Plays the next
	// track in the tracklist *******************
	private OnClickListener nextTrackButtonListener = new OnClickListener() {
		public void onClick(View v) {

			CommonLog.e(TAG, "nextTrackButtonListener ############################");
			// Cleared so updateTrackDetails treats the change as a user action and starts playback
			// itself.
			mIsFromBroadcastReceiver = false;
			playNextTrack();

		}

	};

	private OnClickListener prevTrackButtonListener = new OnClickListener() {

		public void onClick(View v) {
			CommonLog.e(TAG, "prevTrackButtonListener ############################");

			mIsFromBroadcastReceiver = false;
			playPrevTrack();
		}
	};

	MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {

		// Returning false tells MediaPlayer the info event was not handled.
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			CommonLog.i(getClass().getName(), "onInfo in MediaPlayer: (" + what + ") with extra (" + extra + ")");
			return false;
		}
	};

	/**
	 * Moves to the next list entry. With 5 tracks at index 2, nextIndex is 3, so the player is
	 * stopped and the application index and track are set to 3. At index 4, nextIndex 5 is past
	 * size-1 and only the end-of-queue toast shows.
	 */
	private void playNextTrack() {
		isStreamUrlValid = false;
		playButtonClicked = true;
		mApplication.mMediaPlayerIntent.putExtra("trackID", "");

		int currIndex = mApplication.getCurrentTrackIndex();
		int nextIndex = currIndex + 1;

		if (nextIndex <= mApplication.getTrackListCurrentPlaying().size() - 1) {
			if (mpInterface != null) {
				try {
					CommonLog.i(TAG, "refreshActivity() :: Stopping Media Player ...!!!");

					mpInterface.stop();
				} catch (RemoteException e) {
					CommonLog.e(TAG, "RefreshActivity() :: Exception = " + e.getMessage());

					e.printStackTrace();
				}
			}
			
			mApplication.setCurrentTrackIndex(nextIndex);
			mApplication.setCurrentTrack(mApplication.getTrackListCurrentPlaying().get(nextIndex));

			// isStreamUrlValid was just set false, so refreshActivity calls updateTrackDetails,
			// which starts playback, and returns false; playCurrentTrack here is then not reached.
			if (refreshActivity()) {
				playCurrentTrack();
			}
		} else {
			//end of list
			mToast.setText("You are at the end of the queue!");
			mToast.show();
		}
	}

	/**
	 * Mirrors playNextTrack going backwards. At index 0, prevIndex is -1, so only a log line is
	 * written and the user gets no toast.
	 */
	private void playPrevTrack() {
		isStreamUrlValid = false;
		playButtonClicked = true;

		CommonLog.e(TAG, "playPrevTrack ############################");
		mApplication.mMediaPlayerIntent.putExtra("trackID", "");

		int currIndex = mApplication.getCurrentTrackIndex();
		int prevIndex = currIndex - 1;

		CommonLog.i(TAG, ">>> prevTrackButtonListener()::CURR INDEX = " + currIndex);

		if (prevIndex >= 0) {
			if (mpInterface != null) {
				try {
					CommonLog.i(TAG, "refreshActivity() :: Stopping Media Player ...!!!");

					mpInterface.stop();
				} catch (RemoteException e) {
					CommonLog.e(TAG, "RefreshActivity() :: Exception = " + e.getMessage());

					e.printStackTrace();
				}
			}
			
			CommonLog.i(TAG, ">>> prevTrackButtonListener()::PREV INDEX = " + mApplication.getTrackListCurrentPlaying().get(prevIndex).getTrackName());

			mApplication.setCurrentTrackIndex(prevIndex);
			mApplication.setCurrentTrack(mApplication.getTrackListCurrentPlaying().get(prevIndex));

			if (refreshActivity()) {
				playCurrentTrack();
			}
		} else {
			// the beginning of the list
			CommonLog.i(TAG, "##### YOU ARE THE START OF THE LIST #####");
		}
	}

	/**
	 * When the URL is not known to be valid, it reloads the details, rebinds and lets
	 * updateTrackDetails start playback, then returns false so callers do not start it a second
	 * time.
	 */
	private boolean refreshActivity() {
		if (!isStreamUrlValid) {
			updateTrackDetails();
			return false;
		} else {
			CommonLog.i(TAG, " ****** refreshActivity() :: STREAM URL IS VALID !!!");
			return true;
		}
	}

	/**
	 * AsyncTask.execute returns the task itself, which is kept so onPause can cancel the download.
	 */
	void downloadAlbumArt(String fUrl, ImageView imv) {
		GrabURL obj = new GrabURL(imv);

		mTask = obj.execute(fUrl);

	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mTask != null) {
			// cancel(true) also interrupts the worker thread; the reference is dropped so a second
			// onPause does nothing.
			mTask.cancel(true);

			mTask = null;
		}
	}

	/**
	 * Any buffering broadcast ends the loading state: the dialog is cancelled and the action-bar
	 * spinner hidden, whatever the "progress" value, which is only logged.
	 */
	public class BufferingServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int progress = intent.getIntExtra("progress", 0);

			CommonLog.e(TAG, "BUFFERING = " + progress);

			try {
				// Position and duration are shown only while playing, and so only while the service
				// is connected; both come from the service and go through CommonUtils.formatDuration
				// as strings.
				if (mpInterface == null || !mpInterface.isPlaying()) {
					CommonLog.e(TAG, " ==== SONG NOT PLAYING. REMOVING NOTIFICAITON ==== ");
					
				} else { 
					CommonLog.e(TAG, "==== SONG IS PLAYING ====");
					
					String trackDuration = CommonUtils.formatDuration(Integer.toString(mpInterface.getDuration()));
					String currentPosition = CommonUtils.formatDuration(Integer.toString(mpInterface.getCurrentPosition()));
					
					mTrackCurrentPosView.setText(currentPosition);
					mTrackDurationView.setText(" / " + trackDuration);
				}
			} catch (RemoteException e) {
				CommonLog.e(TAG, "BufferingServiceReceiver :: Exception = " + e.getMessage());

				e.printStackTrace();
			}

			if (mProgress != null && mProgress.isShowing()) {
				mProgress.cancel();
			}

			actionBar.setProgressBarVisibility(View.GONE);
		}
	}

	/**
	 * The service reports its new position in "nextindex": -1, or a missing extra, means the end
	 * of the list; -2 means it stopped; any other value is the index it has moved to.
	 */
	public class MediaPlayerStatusServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
				CommonLog.e(TAG, ">>>>> Headset Removed");
			}

			CommonLog.e(TAG,
					"PLAYER IS PLAYING = "
							+ intent.getBooleanExtra("isPlaying", false));

			// Set before the branches so that the refreshActivity call below only updates the
			// screen and does not restart playback.
			mIsFromBroadcastReceiver = true;
			
			int newIndex = intent.getIntExtra("nextindex", -1);

			if (newIndex == -1) {
				/*
				 * Player has reached the end of the list
				 */
				if (mProgress != null) {
					mProgress.cancel();
				}

				actionBar.setProgressBarVisibility(View.GONE);

				CommonLog.e(TAG, ">>>>>>>>>>>> YOU ARE AT THE END OF THE LIST <<<<<<<<<<<<");
				playButton.setBackgroundResource(R.drawable.btn_play);
			} else if (newIndex == -2) {
				/*
				 * Received a stop event
				 */
				CommonLog.e(TAG, ">>>>>>>>>>>> RECEIVED A STOP EVENT <<<<<<<<<<<<");

				actionBar.setProgressBarVisibility(View.GONE);

				playButton.setBackgroundResource(R.drawable.btn_play);
				
				// A stop resets the position display to zero, because the buffering receiver only
				// updates it while playing.
				mTrackCurrentPosView.setText("00:00");
				mTrackDurationView.setText(" / 00:00");

				try {
					if (mpInterface != null) {
						mpInterface.removeNotification();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				mApplication.mMediaPlayerIntent.putExtra("trackID", "");
			} else {
				// The application's index and current track follow the service, so the next
				// updateTrackDetails shows the track that is playing.
				mApplication.setCurrentTrackIndex(newIndex);
				mApplication.setCurrentTrack(mApplication.getTrackListCurrentPlaying().get(newIndex));
				
				isStreamUrlValid = false;

				actionBar.setProgressBarVisibility(View.VISIBLE);
				refreshActivity();
			}
		}
	}
	
	/**
	 * Pauses playback when a headset is unplugged. headsetConnected starts false, so an unplug
	 * counts only after this instance has seen a plug-in (state 1); the sticky headset broadcast
	 * delivered on registration records a headset that is already in.
	 */
	public class HeadsetBroadcastReceiver extends BroadcastReceiver {
		private boolean headsetConnected = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			CommonLog.i(TAG, action);

			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				int headSetState = intent.getIntExtra("state", 0);
				if (headsetConnected && headSetState == 0) {
					try {
						headsetConnected = false;

						playButton.setBackgroundResource(R.drawable.btn_play);

						// mpInterface is not checked for null here; a NullPointerException lands
						// in the generic catch below, and the rest of the pause steps are skipped.
						if (mpInterface.isPlaying()) {
							mpInterface.playFile(0);
						}

						mpInterface.removeNotification();
						handler.removeCallbacks(r);

						stopService(mediaPlayerIntent);
						mApplication.mMediaPlayerIntent.putExtra("trackID", "");

						playButtonClicked = false;
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					if (!headsetConnected && intent.getIntExtra("state", 0) == 1) {
						headsetConnected = true;
					}
				}
			}
		}
	};

	/**
	 * Pauses playback when an outgoing call starts, with the same steps as the ringing branch of
	 * the call-state listener.
	 */
	public class OutgoingCallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			try {
				if (mpInterface != null && mpInterface.isPlaying()) {
					CommonLog.v(TAG, "=======> MediaPlayer Paused. CALL_STATE_RINGING!!!!");

					playButton.setBackgroundResource(R.drawable.btn_play);

					mpInterface.playFile(0);

					mpInterface.removeNotification();
					if (handler != null) {
						handler.removeCallbacks(r);
					}

					if (mediaPlayerIntent != null) {
						stopService(mediaPlayerIntent);
					}
				}
			} catch (Exception e) {
				CommonLog.v("CALL_STATE_RINGING", ">>> EXCEPTION = " + e.getMessage());
			}
		}
	}

	/**
	 * These view fields are assigned in onCreate and updateUI; mBlogNameTextView and
	 * mBlogInfoTextView both point to the same bannerTextLine1 view.
	 */
	private RelativeLayout mBlogInfoLayout;
	private Button mTrackFavoriteBtn;
	private TextView mBlogNameTextView;
	private TextView mTrackArtistNameView;
	private TextView mTrackNameView;
	private TextView mTrackDurationView;
	private TextView mTrackCurrentPosView;
	private TextView mBlogInfoTextView;
	private TextView mBlogPostTimeInterval;


	/**
	 * Shows a one-button alert with an optional title. When endActivityOnOK is true, OK finishes
	 * this activity; if building or showing the dialog throws, the exception is only logged.
	 */
	private void showAlertMsg(String title, String msg, final boolean endActivityOnOK) {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			if (title != null) {
				alert.setTitle(title);
			}
			
			alert.setIcon(android.R.drawable.ic_dialog_alert);

			alert.setMessage(msg);
			alert.setNeutralButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							if (endActivityOnOK == true) {
								finish();
							}
						}
					});

			alert.show();
		} catch (Exception e) {
			CommonLog.e(TAG, "Exception = " + e.getMessage());
		}
	}

	/**
	 * Null until onServiceConnected and again after a disconnect; most callers check it before
	 * making a remote call.
	 */
	private MDSInterface mpInterface = null;

	/**
	 * Shares the current track as plain text through the system chooser. The subject reads "Title
	 * by Artist", and the body links to the track by its id. With no current track, the activity
	 * finishes instead.
	 */
	private void shareIntent() {
		mTrack = mApplication.getCurrentTrack();

		if (mTrack != null) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, mTrack.getTrackName()
					+ " by " + mTrack.getArtistName());
			emailIntent.putExtra(
					Intent.EXTRA_TEXT,
					"Listen to " + mTrack.getTrackName() + " - "
							+ mTrack.getArtistName() + " http://hypem.com/item/"
							+ mTrack.getId() + " via @sampleplayerapp");

			startActivity(Intent.createChooser(emailIntent,
					"Select sharing application."));
		} else {
			CommonLog.e(TAG, "shareIntent - TRACK OBJ is NULL");
			finish();
		}
	}
	
	/**
	 * Toggles the track's favorite state. Stored credentials are decrypted first, and a null or
	 * empty result sends the user to LoginActivity. Otherwise the request runs in the background
	 * while the local flag and heart icon flip at once, without waiting for the reply.
	 */
	private View.OnClickListener mFavoriteTrackBtnListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (mTrack != null) {
				String value = mTrack.getId();
				// Type 1 matches the track case in mFavoriteResponseHandler; the follow-artist
				// action uses type 0.
				int type = 1;

				SharedPreferences prefs = mApplication.getSharedPreferences("onhype.pref", Context.MODE_PRIVATE);
				String encryptedUsername = prefs.getString("username", "");
				String encryptedPassword = prefs.getString("password", "");
				PasswdEncrypter encrypter = new PasswdEncrypter("ENCRYPTION_KEY_PLACEHOLDER");
				String username = encrypter.decrypt(encryptedUsername);
				String password = encrypter.decrypt(encryptedPassword);
				
				if (username == null || password == null || 
						(username != null && username.length() == 0) || (password!= null && password.length()==0)) {
					startActivity(new Intent(MediaControllerActivityNew.this, LoginActivity.class));	
				} else {
					AsyncToggleFavorite asyncFavTask = new AsyncToggleFavorite(value, mFavoriteResponseHandler, username, password, type, MediaControllerActivityNew.this);
					asyncFavTask.setTrack(mTrack);
					asyncFavTask.execute("");
					
					if (mTrack.isFav()) {
						mTrack.setFav(false);
						mTrackFavoriteBtn.setBackgroundResource(R.drawable.heart_off);
					} else {
						mTrack.setFav(true);
						mTrackFavoriteBtn.setBackgroundResource(R.drawable.heart_on);
					}
				}
			}
		}
	};
	
	/**
	 * Created on the UI thread, so the results of the background favorite calls are handled where
	 * dialogs can be shown. An arg1 of 1 means the item was added. Artist and blog results get an
	 * alert; track results are only logged, because the button has already changed.
	 */
	final Handler mFavoriteResponseHandler = new Handler() {
		public void handleMessage(Message msg) {

			// arg2: 0 = artist, 1 = track, 2 = blog
			switch (msg.arg2) {
			case 0:
				if (msg.arg1 == 1) {
					showAlertMsg(null, "Artist added to your favorites. \nNew music from this artist will be added to your Subscriptions", false);
				} else {
					showAlertMsg(null, "Artist removed from favorites", false);
				}
				break;
			case 1:
				if (msg.arg1 == 1) {
					CommonLog.e(TAG, "Track added to your favorites");
				} else {
					CommonLog.e(TAG, "Track removed from your favorites");
				}
				break;
			case 2:
				if (msg.arg1 == 1) {
					showAlertMsg(null, "Blog added to your favorites. \nNew music from this blog will be added to your Subscriptions", false);
				} else {
					showAlertMsg(null, "Blog removed from favorites", false);
				}
				break;
			}
		}
	};
	
	/**
	 * Opens the blog's playlist in TrackListActivity, built from the URL-encoded site id. A
	 * missing site name shows an alert instead. The pressed background is set before the check, so
	 * it stays on in either case.
	 */
	public View.OnClickListener mBlogInfoLayoutListener  = new View.OnClickListener() {

		public void onClick(View v) {
			mBlogInfoLayout.setBackgroundResource(R.drawable.media_player_stub_gradient_onclick);
			
			String category = "Blog";
			String keyword = mTrack.getSiteName();
			
			if (keyword == null || keyword.length() == 0) {
				showAlertMsg(null, "Blog information not received", false);
				return;
			} else {
				String url = "http://api.hypem.com/playlist/blog/" + CommonUtils.urlEncode(mTrack.getSiteId()) + "/json/1/data.js";
				invokeTrackListActivity(keyword, url, category);				
			}
		}
	};
	
	/**
	 * Passes the keyword, playlist URL, category and encoded site id to the track list, then
	 * finishes this player screen.
	 */
	private void invokeTrackListActivity(String keyword, String url, String category) {
		Intent intent = new Intent(this, TrackListActivity.class);
		intent.putExtra("keyword", keyword);
		intent.putExtra("url", url);
		intent.putExtra("category", category);
		intent.putExtra("siteId", CommonUtils.urlEncode(mTrack.getSiteId()));

		startActivity(intent);
		this.finish();
	}
	
	/**
	 * CLEAR_TOP brings an existing player instance forward and removes the activities above it
	 * instead of stacking a new copy.
	 */
	public static Intent createIntent(Context context) {
		Intent i = new Intent(context, MediaControllerActivityNew.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		return i;
	}
	
	private class ShareAction extends AbstractAction {

		public ShareAction() {
			super(R.drawable.ic_title_share_default);
		}

		@Override
		public void performAction(View view) {
			shareIntent();
		}
	}
	
	private class MoreOptionsAction extends AbstractAction {

		public MoreOptionsAction() {
			super(R.drawable.read_more_32x32);
		}

		@Override
		public void performAction(View view) {
			// Shows the menu built in onCreate, anchored to the tapped action-bar button.
			quickAction.show(view);
		}
	}
	
	/**
	 * Positions follow the order of addActionItem in onCreate. Position 3 follows the artist, with
	 * the same credential check as the favorite button. 0 and 1 open the artist or blog playlist,
	 * and 2 opens the blog post URL in TrackBlogActivity.
	 */
	OnActionItemClickListener mTrackActionClickListener = new OnActionItemClickListener() {
		public void onItemClick(int pos) {
			String category;
			String keyword;
			String url;

			if (pos == 3) {//SUBSCRIBE FUNCTIONALITY!!!
				int type = 0;
				// The URL-encoded artist name is sent as the value, and type 0 routes the reply to
				// the artist case of mFavoriteResponseHandler.
				String value = CommonUtils.urlEncode(mTrack.getArtistName());

				SharedPreferences prefs = mApplication.getSharedPreferences("onhype.pref", Context.MODE_PRIVATE);
				String encryptedUsername = prefs.getString("username", "");
				String encryptedPassword = prefs.getString("password", "");
				PasswdEncrypter encrypter = new PasswdEncrypter("ENCRYPTION_KEY_PLACEHOLDER");
				String username = encrypter.decrypt(encryptedUsername);
				String password = encrypter.decrypt(encryptedPassword);
				
				if (username == null || password == null || 
						(username != null && username.length() == 0) || (password!= null && password.length()==0)) {
					startActivity(new Intent(MediaControllerActivityNew.this, LoginActivity.class));	
				} else {
					AsyncToggleFavorite asyncFavTask = new AsyncToggleFavorite(value, mFavoriteResponseHandler, username, password, type, MediaControllerActivityNew.this);
					asyncFavTask.setTrack(mTrack);
					asyncFavTask.execute("");
				}
			} else if (pos == 0) {
				category = "Artist";
				keyword = mTrack.getArtistName();

				url = "http://api.hypem.com/playlist/artist/"
						+ CommonUtils.urlEncode(keyword) + "/json/1/data.js";

				invokeTrackListActivity(keyword, url, category);
			} else if (pos == 1) {
				category = "Blog";
				keyword = mTrack.getSiteName();
				
				if (keyword == null || keyword.length() == 0) {
				    showAlertMsg(null, "Blog information not received", false);
				    return;
				} else {
					url = "http://api.hypem.com/playlist/blog/"
							+ CommonUtils.urlEncode(mTrack.getSiteId()) + "/json/1/data.js";
					
					invokeTrackListActivity(keyword, url, category);					
				}
			} else if (pos == 2) {
				Intent intent = new Intent(MediaControllerActivityNew.this, TrackBlogActivity.class);
				intent.putExtra("url", mTrack.getPostUrl());
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Writes the track shown here back to the application, so the next player screen's onCreate
	 * and updateTrackDetails start from it.
	 */
	protected void onStop() {
		super.onStop();
		
		CommonLog.e(TAG, "STOP RECEIVD");
		
		if (mTrack != null && mApplication != null) {
			CommonLog.e(TAG, "TRACK NAME = " + mTrack.getTrackName());
			
			mApplication.setCurrentTrack(mTrack);
		}
	}
}

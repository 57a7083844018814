/*
 * Streams one track at a time through a MediaPlayer for bound clients and, each time a track ends,
 * moves on through a track list handed over in the start intent. Clients drive it through the
 * MDSInterface stub: setStreamUrl and setTrackTitle must come before playFile, which starts an
 * asynchronous prepare on the first call and toggles pause and resume after that. The player
 * listeners and the binder methods share the state fields (initialized flag, completion flag,
 * buffer percent, stop flag). onPrepared starts playback, shows the foreground notification and
 * may post the track to Facebook or Twitter. onCompletion scrobbles, releases the player and calls
 * nextTrack, and the results are broadcast as intents with the actions declared below.
 */
package com.evlatia.musichype;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;

import com.evlatia.musichype.data.AsyncLogPlaybackEvt;
import com.evlatia.musichype.data.AsyncScrobbleLastfm;
import com.evlatia.musichype.data.Track;
import com.evlatia.musichype.twitter.TwitterUtils;
import com.evlatia.musichype.utils.CommonLog;
import com.evlatia.uberhype.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * Defines a local service that handles media playback functionality
 * 
 */
public class MDService extends Service {
	
	/**
	 * Action sent by announcePlaybackChanges with "isPlaying" and "nextindex" extras; nextindex is
	 * -2 after a player error, -1 when the list has run out, and otherwise the index that
	 * nextTrack just moved to.
	 */
	public static String UPDATE_MEDIAPLAYER_STOPPED = "com.evlatia.musichype.MDService.action.UPDATE_MEDIAPLAYER_STOPPED";
	/**
	 * Action sent by announceBufferingChanges with the buffered percent in its "progress" extra.
	 */
	public static String UPDATE_MEDIAPLAYER_BUFFERING = "com.evlatia.musichype.MDService.action.UPDATE_MEDIAPLYAER_BUFFERING";
	public static String UPDATE_HEADSET_REMOVED = "com.evlatia.musichype.MDService.action.HEADSET_REMOVED";

	public static String CLASSTAG = "MDService";
	private static final String TAG = "MDService";			
	private NotificationManager mNM;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Set when playSong begins a prepare and cleared by stopSong or by completion; playSong reads
	 * it to choose between preparing a new stream and toggling pause or resume.
	 */
	private boolean isMediaInitialzed = false;
	
	/** Stream URL of the track to play */
	private String mStreamUrl;
	
	/** Track Name to signal media player */
	private String mTitle;
	private String mArtist;
	
	/* Buffering display of progress bar */
	private int mBufferProgress;
	
	/* Boolean to indicate playback finished */
	private boolean mPlayBackCompleted = false;
	/**
	 * Set by nextTrack to the index it moved to, or to -1 once the list is exhausted.
	 */
	private int mNextIndex;
	
	/* ArrayList of Tracks to iterate*/
	private ArrayList <Track> mTrackList;
	
	/* Current Track playing in the list */
	private int mCurrentIndex;
	
	/* Boolean to check if the user initiated stop button */
	private boolean mStopFromBtnClick;	

	/* Facebook session */
	private Facebook mFacebook;	
	
	/* Application Context */
	private Context mContext;
	
	/* Asynchronous API call for logging playback events to HM backend */
	private AsyncLogPlaybackEvt mAsyncLogPlaybackEvt;
	/** Intent */
	Intent mIntent;

	/** Shared Preferences object */
	private SharedPreferences mPrefs;
	
	/** AsyncRunner for doing async requests for Facebook APIs */
	private AsyncFacebookRunner mAsyncRunner;
	
	/** Async scrobble to LFM */
	private AsyncScrobbleLastfm mAsyncScrobbleLastfm;
	
	/** Track share listener */
    private PostNowPlayingToFacebookListener mPostNowPlayingToFacebookListener;
	
	/**
	 * When the activity binds to the service, it casts the IBinder and gets
	 * the LocalService instance
	 */
	@Override
	public IBinder onBind(Intent intent) {
	    mIntent = intent;
	    return mBinder;
	}

	public IBinder getBinder() {
	    return mBinder;
	}	
	
	@Override
	public void onCreate() {	
	  super.onCreate();

	  mTitle = "";
	  mArtist = "";
	  mPlayBackCompleted = false;
	  mTrackList = null;
	  mCurrentIndex = 0;
	  mStopFromBtnClick = false;

	  mFacebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	  mAsyncRunner = new AsyncFacebookRunner(mFacebook);	  

	  mPostNowPlayingToFacebookListener = new PostNowPlayingToFacebookListener();

	  // A missing token or an expiry of 0 leaves the Facebook session unset, so isSessionValid in
	  // onPrepared keeps the service from posting.
	  mPrefs = getApplicationContext().getSharedPreferences("onhype.pref", Context.MODE_PRIVATE);	  
	  String access_token = mPrefs.getString("access_token", null);
	  long expires = mPrefs.getLong("access_expires", 0);

	  if(access_token != null) {
		CommonLog.e(CLASSTAG, "Access_Token is set");
	    mFacebook.setAccessToken(access_token);	   
	  }
	  else {
		CommonLog.e(CLASSTAG, "Access_Token is NULL ");
	  }
	  
	  // 0 is the default returned for a missing key, so only a stored expiry is applied.
	  if(expires != 0) {
		CommonLog.e(CLASSTAG, "Expiry_Time = " + expires);
	    mFacebook.setAccessExpires(expires);
	  }
	  
	  if(mFacebook.isSessionValid()) {
		CommonLog.e(CLASSTAG, ">>>>> onCreate():: FBSession VALID");	   
	  }
	  else {
		CommonLog.e(CLASSTAG, ">>>>> onCreate():: FBSession NOT VALID");
	  }
		    		        
		// The notification manager is needed later by onDestroy, by the failure path of
		// initMediaPlayer and by removeNotification.
		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}
	
	@Override
	public void onStart(Intent intent, int startid) {
		CommonLog.v(TAG, ">>>>>>>>> onStart() <<<<<<<<<< ");
	    super.onStart(intent, startid); 
		// onStartCommand is overridden without calling super, so a start that goes through
		// onStartCommand does not also run this method and load the list a second time.
		handleCommand(intent); 
	}
 
	@Override 
	public int onStartCommand (Intent intent, int flags, int startId) {
	  handleCommand(intent);
	  // START_STICKY lets the system restart a killed service with a null intent, which
	  // handleCommand ignores.
	  return START_STICKY;
	}
	
	private void handleCommand(Intent intent) {
		// A sticky restart delivers no intent
		if (intent == null || intent.getExtras() == null) {
			return;
		}
		// Each start replaces the whole playlist and the position; a missing "currentindex" reads
		// as 0.
		Bundle bundle = intent.getExtras();
		mTrackList = (ArrayList<Track>) bundle.getSerializable("tracklist");
		mCurrentIndex = bundle.getInt("currentindex");
		CommonLog.e(TAG, "############ ONSTART mCurrentIndex = " + mCurrentIndex);
		CommonLog.e(TAG, ">>>>>>>>  onStart(): trackList SIZE " +mTrackList.size());		
	}
	
	
	@Override
	public void onDestroy() {
		CommonLog.v(TAG, ">>>>>>>>> onDestroy() <<<<<<<<<<");
	    // stop() is guarded because it throws on a player already reset to idle, while release()
	    // is valid in any state.
	    if(mMediaPlayer != null){
	    	// stop() throws on a player that a stop has reset to idle; release() ends any state.
	    	if(mMediaPlayer.isPlaying())
	    		mMediaPlayer.stop();
	    	mMediaPlayer.release();
	    	mMediaPlayer = null;
	    } else {
	    	mNM.cancel(R.string.soundcloud_service_started);		
	    }	    
	}
	
	/**
	 * To show Notification 
	 */
	 private void showNotification() {
        // Empty title or artist strings fall back to resource texts, so the notification never
        // shows a blank line.
        final CharSequence contentTitle;        
        
        if(mTitle.length() != 0)
        	contentTitle = mTitle;
        else
        	contentTitle =  getText(R.string.soundcloud_service_started);
       
        final CharSequence text;        
        
        if(mArtist.length() != 0)
        	text = mArtist;
        else
        	text =  getText(R.string.soundcloud_service_label);
        
        // Set the icon, scrolling text and timestamp
        Notification notification = new Notification(R.drawable.ic_stat_notify, null,
                System.currentTimeMillis());      
        
        Intent notificationIntent = new Intent(this, MediaControllerActivityNew.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notification.setLatestEventInfo(this, contentTitle, text, contentIntent);        
        // Id 1337 keeps the service in the foreground during playback; stopSong and
        // removeNotification take it out again with stopForeground(true).
        startForeground(1337, notification);
    
    }
		
	 /**
	  * The first call after creation, a stop or a completion prepares mStreamUrl, and playback
	  * then starts in onPrepared; later calls alternate: playing leads to pause, paused leads to
	  * start.
	  */
	 public void playSong() {
		 try {
			if(!isMediaInitialzed) {
				// Set first, so that a failed initMediaPlayer, which resets the player, clears it
				// again.
				isMediaInitialzed = true;
				initMediaPlayer();	
			} else {
				// While a prepare is still pending, isPlaying is false and start() throws
				// IllegalStateException, which the catch below logs.
				if (mMediaPlayer.isPlaying()) {
					mPlayBackCompleted = false;				
					mMediaPlayer.pause();
				} else {
					mPlayBackCompleted = false;				
		 			mMediaPlayer.start();
				}					
			}	
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}		
	 }
	
	
	/**
     *  Stop the music playback for the mediaPlayer
     */
	private void stopSong() {
		if (mMediaPlayer != null) {
			CommonLog.i(TAG, "STOPPING SONG.....()");
			// The player is reset rather than released, so the next initMediaPlayer reuses the
			// same object through its reset branch.
			mMediaPlayer.reset();
			isMediaInitialzed = false;	
		}
		// A reset player does not complete, so a stop from the user is never left pending for a
		// later track's completion.
		mStopFromBtnClick = false;
		
		stopForeground(true);
	}
	
	

	private void initMediaPlayer() {
		try {
			CommonLog.v(TAG, ">>>>> initMediaPlayer() <<<<<");
			CommonLog.v(TAG, ">>>>> initMediaPlayer() :: setStreamUrl() :: URL = " + mStreamUrl);
			
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();	
			} else
				mMediaPlayer.reset();
						
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// A partial wake lock keeps the CPU running while the screen is off; this needs the
			// WAKE_LOCK permission.
			mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
			// mStreamUrl must already be set by setStreamUrl or nextTrack; a null or unusable URL
			// throws and leads to the catch below.
			mMediaPlayer.setDataSource(mStreamUrl);
			
			mMediaPlayer.setOnPreparedListener(preparedListener);
			mMediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			mMediaPlayer.setOnCompletionListener(completionListener);
			mMediaPlayer.setOnErrorListener(errorListener);
			
			// Returns at once; either onPrepared or onError follows on the listener thread.
			mMediaPlayer.prepareAsync();
			
		} catch (Exception e) {
			CommonLog.v(TAG, "initMediaPlayer() :: Exception = " + e.getMessage());
			// The reset in stopSong clears isMediaInitialzed, so the next playFile tries preparing
			// again.
			mNM.cancel(R.string.soundcloud_service_started);		
			stopSong();
		}

	}	
	
	MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			CommonLog.e(TAG, ">>>> onError - what - extra" + what +extra);
			stopSong();	
			// The broadcast uses -2 so that receivers can tell an error apart from the end of the
			// list (-1).
			announcePlaybackChanges(false, -2);
			
			switch ( what ) {
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					CommonLog.i(TAG, "##### MEDIA_ERROR_SERVER_DIED #####");
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					CommonLog.i(TAG, "##### MEDIA_ERROR_UNKNOWN #####");
					break;
				}	
			
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion and advance the list.
			return true;
		}
		
	};
	
	MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
   		public void onCompletion(MediaPlayer mp) {		
	  		// The default is an empty string, so a scrobble happens only when a Last.fm session
	  		// key has been stored.
	  		String lastfm_session_key = mPrefs.getString("lastfmsession", "");
		    if(lastfm_session_key != null && lastfm_session_key.length() != 0) {		    	
			    mAsyncScrobbleLastfm = new AsyncScrobbleLastfm(mArtist, mTitle, getApplicationContext());
			    mAsyncScrobbleLastfm.execute();
		    }
				
			// The player is released and dropped so the next initMediaPlayer creates a fresh one.
			if(mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			
			mPlayBackCompleted = true;
			isMediaInitialzed = false;
			mBufferProgress = 0;
			
			try {
				// nextTrack restarts playback because isMediaInitialzed was just cleared; stopSong
				// resets the stop flag to false as soon as it is set.
				if(!mStopFromBtnClick) {
					CommonLog.e(CLASSTAG, "From completionListener()...calling nextTrack()");
					nextTrack();	
				} else {
					CommonLog.e(CLASSTAG, "From completionListener()...SHOULD STOP PLAYBACK");
					mStopFromBtnClick = false;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}	
		}
	};
	
	MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {			
			// Updates that arrive after the player has been dropped are ignored.
			if(mMediaPlayer != null) {
				mBufferProgress = percent;
				announceBufferingChanges();
			}
		}		
	};	
	
	MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			CommonLog.i(TAG, "== OnPreparedListener == ");
			if(mMediaPlayer != null) {
				// showNotification runs before start(), so the service is in the foreground by the
				// time audio plays.
				showNotification();
				mPlayBackCompleted = false;		
				mMediaPlayer.start();
			
				Boolean publishNowPlayingtoFB = mPrefs.getBoolean("publish_nowplaying_to_facebook", false);
				// Posting needs the preference, a valid session and a non-empty list, since the
				// track id comes from mTrackList at mCurrentIndex.
				if(publishNowPlayingtoFB && mFacebook.isSessionValid() && mTrackList != null && mTrackList.size() != 0) {
					shareNowPlayingOnFacebook("#NowPlaying " + mTitle + " by " + mArtist +" on Hype Machine via UberHype for Android", " http://hypem.com/item/" +mTrackList.get(mCurrentIndex).getId());
				} else {					
					CommonLog.e(CLASSTAG, ">>>>> SESSION NOT VALID ... Cannot publish track to Facebook");
				}				
				
				Boolean publishNowPlayingtoTwitter = mPrefs.getBoolean("publish_nowplaying_to_twitter", false);
				if(publishNowPlayingtoTwitter && TwitterUtils.isAuthenticated(mPrefs) && mTrackList != null && mTrackList.size() != 0) {
					shareNowPlayingOnTwitter("#NowPlaying " + mTitle + " by " + mArtist +" http://hypem.com/item/" +mTrackList.get(mCurrentIndex).getId()+" via @uberhypeapp");
				} else {					
					CommonLog.e(CLASSTAG, ">>>>> SESSION NOT VALID ... Cannot publish track to Twitter");
				}
	
				
				// Logs the playback with the current track id and the fixed value 35 on a
				// background task.
				if(mTrackList != null && mTrackList.size() != 0) { mAsyncLogPlaybackEvt = new AsyncLogPlaybackEvt(mTrackList.get(mCurrentIndex).getId(), 35, getApplicationContext());
					mAsyncLogPlaybackEvt.execute();
					}
				}
		}		
	};
	
	/* To Broadcast buffering changes from Service */
    private void announceBufferingChanges() {
    	Intent intent = new Intent(UPDATE_MEDIAPLAYER_BUFFERING);
    	intent.putExtra("progress", mBufferProgress);
    	sendBroadcast(intent);
    }
	
    /* To Broadcast play ended use  changes from Service */
    private void announcePlaybackChanges(boolean status, int nextIndex) {
    	Intent intent = new Intent(UPDATE_MEDIAPLAYER_STOPPED);
    	intent.putExtra("isPlaying", status);
    	intent.putExtra("nextindex", nextIndex);
    	sendBroadcast(intent);
    }
    
	/**
	 * The index always advances, even past the end; for example, with 3 tracks and current 1 it
	 * plays index 2 and broadcasts 2, and from current 2 it sets mCurrentIndex to 3 and broadcasts
	 * -1. mTrackList must be non-null.
	 */
	public void nextTrack() throws RemoteException {
		Track oTrack;
        	CommonLog.e(TAG, "MDService: currIndex ..." +mCurrentIndex);
         	mNextIndex = mCurrentIndex + 1;
         	mCurrentIndex = mNextIndex;

			CommonLog.e(TAG, "MDService: nextIndex ..." +mNextIndex);
			
			CommonLog.e(TAG, "MDService: TrackListSize  ..." +mTrackList.size());
			if (mNextIndex <= mTrackList.size() - 1) {
				mTitle = mTrackList.get(mNextIndex).getTrackName();
				mArtist = mTrackList.get(mNextIndex).getArtistName();
			
				CommonLog.e(TAG, "##### Track Name = " + mTitle);
				CommonLog.e(TAG, "##### Artist Name = " + mArtist);
				
    	
				oTrack = mTrackList.get(mNextIndex);
				mStreamUrl = oTrack.getStreamUrl();
				// A track with no stream URL is not played, but its index is still broadcast.
				if(mStreamUrl!=null && (mStreamUrl.length() > 0)){				
					playSong();
				}
				announcePlaybackChanges(false, mNextIndex);
			} else {
				CommonLog.e(TAG, "MDService: NO NEXT TRACK AVAILABLE...");
				mNextIndex = -1;
				announcePlaybackChanges(false, -1);
			}
    }

	
	
	private void shareNowPlayingOnFacebook(String msg, String link) {
		   try  {
		        // Both requests report to the same listener, whose callbacks are empty, so results
		        // and failures are dropped.
		        mAsyncRunner.request("me", mPostNowPlayingToFacebookListener);		        
		     	Bundle parameters = new Bundle();
		     	Track track;
		     	
		     	if( mTrackList != null && mTrackList.size() > 0) {
		     		track = mTrackList.get(mCurrentIndex);
		     	    parameters.putString("picture", track.getThumbnailUrlLarge()); 
					parameters.putString("message", msg);
					parameters.putString("link", link);
					parameters.putString("description", track.getDescription());
		     	    // Posts a picture, message, link and description to the user's feed, tagged
		     	    // with the state "share_facebook".
		     	    mAsyncRunner.request("me/feed", parameters, "POST", mPostNowPlayingToFacebookListener, "share_facebook");
		     	 }
		     	 else {
		     		CommonLog.e(CLASSTAG, "shareFavoriteOnFacebook() :: mTrackList is empty or null");
		     	 }
		   	}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		   
	}
		
	public void shareNowPlayingOnTwitter(final String msg){
	  	// The tweet is sent on its own thread so the network call stays off the calling thread;
	  	// any exception is only printed.
	  	Thread twitterUpdate = new Thread()
	    {
		@Override
		public void run()
		{
		    try
		    {
		    	CommonLog.e(CLASSTAG, "###### SENDING TWEET = "+msg);
		    	TwitterUtils.sendTweet(mPrefs, msg);
		    	
		    }
		    catch(Exception ex)
		    {
		    	ex.printStackTrace();
		    }
		   }
	     };
		   twitterUpdate.start();		
	}
		
		
	/**
	 * Every callback is empty, so neither success nor error changes service state.
	 */
	private class PostNowPlayingToFacebookListener implements AsyncFacebookRunner.RequestListener {

		@Override
		public void onComplete(String response, Object state) {
		}

		@Override
		public void onIOException(IOException e, Object state) {
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {									
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {									
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {									
		}		
	}	
	
	/**
	* Interface for the advanced remote interface call
	* Currently need this for stopping media playback & show notification.
	*/
	private final MDSInterface.Stub mBinder = new MDSInterface.Stub() {	
		
		// A no-op; advancing happens only through the service's own nextTrack, which the
		// completion listener calls.
		public void nextTrack() throws RemoteException {
			//To be implemented if needed
		}	
		 
		public void prevTrack() throws RemoteException {
			//To be implemented if needed
		}	
		 
		public void pause() throws RemoteException {
			if(mMediaPlayer != null) {
				mPlayBackCompleted = false;		
				mMediaPlayer.pause();	
			}
		}	
	    
		// stopSong resets the player and leaves the foreground; the buffer percent read by
		// getBufferPosition goes back to 0.
		public void stop() throws RemoteException {
			CommonLog.e(CLASSTAG, "mBinder :: stop()");
			mBufferProgress = 0;
			mStopFromBtnClick = true;
			stopSong();
		}
	    
		// The position is ignored; this plays or toggles whatever mStreamUrl currently holds.
		public void playFile(int position) throws RemoteException {
			playSong();
		}
	        
		// Returns 0 when there is no player or when the player throws in its current state.
		public int getCurrentPosition() throws RemoteException {
			int position = 0;
			
			try {
				if (mMediaPlayer != null) {
					position = mMediaPlayer.getCurrentPosition();
				}
			} catch (Exception e) {
				CommonLog.e(TAG, "getCurrentPosition()::Exception = " +e.getMessage());
			}
			
			return position; 
		}
	    
		public int getDuration() throws RemoteException {
			int duration = 0;
			
			try {
				if (mMediaPlayer != null) {
					duration = mMediaPlayer.getDuration();
				}
			} catch (Exception e) {
				CommonLog.e(TAG, "getDuration()::Exception = " +e.getMessage());
			}
			
			return duration;
		}
	    
		public boolean isPlaying() throws RemoteException {
			boolean isPlaying = false;
			if (mMediaPlayer != null)
				isPlaying = mMediaPlayer.isPlaying();
		   
			return isPlaying; 
		}
	    
		/* Buffering Progress value */
		public int getBufferPosition() throws RemoteException {
			// The last percent from the buffering listener; stop and completion reset it to 0.
			return mBufferProgress;
		}
	    
		public void seekTo(int msec) throws RemoteException {
			if(mMediaPlayer != null) {
				mMediaPlayer.seekTo(msec);
			}
		}
	        
		public void displayNotification() throws RemoteException {
			showNotification();
		}
 
		public void removeNotification() throws RemoteException {
			CommonLog.e(TAG, ">>>> removeNotification <<<");
			// Leaves the foreground first, and then also cancels any notification posted under the
			// resource id.
			stopForeground(true);
			mNM.cancel(R.string.soundcloud_service_started);		
		}
	    
		// Read only when the next prepare starts, so setting it during playback does not change
		// the current track.
		public void setStreamUrl(String streamUrl) throws RemoteException {
			CommonLog.v(TAG, "setStreamUrl() :: URL = " + streamUrl);
			mStreamUrl = streamUrl;
		}
		
		public void setTrackTitle(String title, String artistName) throws RemoteException {
			mTitle = title;
			mArtist = artistName;
		}
		
		// True only from a completion until the next prepare finishes, or until pause or playSong
		// clears it.
		public boolean isPlaybackCompleted() throws RemoteException {
			return mPlayBackCompleted;
		}	    

		
	 };	

}

/*
 * Shows a paged list of tracks for one artist, blog or tag, and lets the user play, share or
 * favorite a track or open a related list. The intent extras read in onCreate fix the category,
 * keyword, URL and site id, and onResume starts the first fetch when the list is empty. Each fetch
 * runs as a chain: AsyncGetTracks posts an InputStream to asyncHandler, AsyncConvertStream reads
 * it into a String, and mInvokeJsonParserHandler passes that String and the shared mTrackList to
 * AsyncTrackJsonParse, whose mUpdateResults callback redraws the list. Reaching the end of the
 * requested items while scrolling runs the same chain for the next page. Broadcast receivers and a
 * phone-state listener keep the now-playing stub in step with playback and stop the player service
 * on calls or a headset unplug, while mSelectedIndex carries the chosen row between clicks, the
 * quick action menu, favorites and sharing.
 */
package com.evlatia.musichype;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;
import com.evlatia.musichype.adapters.TrackListAdapter;
import com.evlatia.musichype.data.AsyncGetTracks;
import com.evlatia.musichype.data.AsyncToggleFavorite;
import com.evlatia.musichype.data.AsyncTrackJsonParse;
import com.evlatia.musichype.data.Track;
import com.evlatia.musichype.login.PasswdEncrypter;
import com.evlatia.musichype.ui.ActionItem;
import com.evlatia.musichype.ui.QuickAction;
import com.evlatia.musichype.utils.AnalyticsUtils;
import com.evlatia.musichype.utils.CommonLog;
import com.evlatia.musichype.utils.CommonUtils;
import com.evlatia.uberhype.R;
import com.markupartist.android.widget.ActionBar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Activity showing the track list for an artist, blog or tag
 */
public class TrackListActivity extends Activity implements View.OnClickListener{

	/**
	 * Tag passed to every CommonLog call in this class.
	 */
	private static final String CLASSTAG = "TrackListActivity";

	// Number of tracks per page
	private static final int PAGE_LIMIT = 20;
	/**
	 * Starting value of m_itemsRequestedCount, which the scroll listener raises by PAGE_LIMIT each
	 * time it requests a page.
	 */
	private static final int DEFAULT_ITEMS_REQUESTED = 20;
	/**
	 * Each page URL takes a key (the URL-encoded keyword, or the site id for blogs) and a 1-based
	 * page number, filled in by the scroll listener.
	 */
	private static final String HTTP_GET_TRACKS_URL_ARTIST = "http://api.hypem.com/playlist/artist/%s/json/%d/data.js";
	private static final String HTTP_GET_TRACKS_URL_BLOG = "http://api.hypem.com/playlist/blog/%s/json/%d/data.js";
	private static final String HTTP_GET_TRACKS_URL_TAG = "http://api.hypem.com/playlist/tags/%s/json/%d/data.js";
	/**
	 * Query parameter that httpGetTrackList appends after "?" to every request.
	 */
	private static final String APP_KEY = "key=YOUR_API_KEY";
	/**
	 * Private preferences file that holds the encrypted login; both loadUserPrefs and
	 * showConfirmAlert read it.
	 */
	private static final String PREFERENCES = "onhype.pref";

	private Dialog						mMsgDialog;
	private AsyncGetTracks				httpGetTracks;
	private AsyncTrackJsonParse			mAsyncTrackParse;
	/**
	 * The one list shown by the adapter and handed to the parse task by reference; an empty list
	 * on resume means nothing has been fetched yet.
	 */
	private ArrayList<Track>			mTrackList			= null;
	private TrackListAdapter			mTrackListAdapter	= null;									
	/**
	 * Row last clicked, long-pressed or favorited; after a page loads it is also the position the
	 * list scrolls back to.
	 */
	private int							mSelectedIndex		= 0;
	private QuickAction					quickAction;
	private ListView					mTrackListView;
	private LinearLayout				mTrackListViewLayout;
	private MusicHypeApplication 		mApplication;
	private LinearLayout				mMediaPlayerStub;
	private TextView					mNowPlaying;
	private ImageView					mBannerImageView;
	private TextView					mBannerTextView;
	private AQuery						mAQuery;
	private HeadsetBroadcastReceiver 	mHeadsetBroadcastReceiver;

	private String						mKeyword;
	private String						mUrl;
	private String						mCategory;
	private String						mSiteId;
	private MediaPlayerStatusServiceReceiver mPlayerStatusReceiver;
	private OutgoingCallReceiver 		mOutgoingCallReceiver;

	/**
	 * End-of-list threshold: a new page is requested once the first visible position plus the
	 * visible row count reaches this value.
	 */
	private int	m_itemsRequestedCount;	

	private SharedPreferences m_prefs;

	/**
	 * Decrypted login, reloaded on every resume; a null or empty value sends the favorite button
	 * to the login screen.
	 */
	private String						mUsername	= ""; 
	private String						mPassword	= "";

	private PasswdEncrypter 	mEncrypter;
	private ActionBar		 	actionBar;
	/**
	 * mOffset counts the tracks before the last requested page, and mPageNumber is derived from it
	 * as mOffset / PAGE_LIMIT + 1.
	 */
	private int 				mOffset;
	private int 				mPageNumber;
	private TelephonyManager 	telephonyManager;
	private PhoneStateListener 	pStateListener;
	/**
	 * Set after the first banner is loaded, so later pages never replace it.
	 */
	private boolean 			bannerDisplayed = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// use the RGBA_8888 format
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);

		// and enable dithering
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		// must be called BEFORE setContentView()
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// The layout must be set before the findViewById calls below.
		setContentView(R.layout.track_list_layout);        
		mTrackList = new ArrayList<Track>();
		// Paging starts from the first page with the list; a resume keeps the pages loaded.
		mOffset = 0;
		m_itemsRequestedCount = DEFAULT_ITEMS_REQUESTED;

		// The category extra must be present, because it is dereferenced straight away for the
		// title and again in the scroll, share and follow code.
		mKeyword	= this.getIntent().getStringExtra("keyword");
		mUrl		= this.getIntent().getStringExtra("url");
		mCategory	= this.getIntent().getStringExtra("category");
		mSiteId		= this.getIntent().getStringExtra("siteId");

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle(mCategory.toUpperCase());
		// Tag lists get no follow or share buttons; those actions only respond to Artist and Blog.
		if(!mCategory.equalsIgnoreCase("Tag")){
			actionBar.addAction(new FollowAction());
			actionBar.addAction(new SharePlaylistAction());
		}
		actionBar.addAction(new SearchAction());
		actionBar.setProgressBarVisibility(View.GONE);

		// Initialize quick action menu
		ActionItem trackPlayAction = new ActionItem();
		trackPlayAction.setTitle("Play");
		trackPlayAction.setIcon(this.getResources().getDrawable(R.drawable.play_alt_48x48));

		ActionItem trackFavAction = new ActionItem();
		trackFavAction.setTitle("Favorite");
		trackFavAction.setIcon(this.getResources().getDrawable(R.drawable.heart_48x48));

		ActionItem trackShareAction = new ActionItem();
		trackShareAction.setTitle("Share");
		trackShareAction.setIcon(this.getResources().getDrawable(R.drawable.rss_alt_48x48));

		ActionItem moreTracksByArtist = new ActionItem();
		moreTracksByArtist.setIcon(this.getResources().getDrawable(R.drawable.cd_48x48));
		moreTracksByArtist.setTitle("More By Artist");

		ActionItem moreTracksByBlog = new ActionItem();
		moreTracksByBlog.setIcon(this.getResources().getDrawable(R.drawable.new_window_48x48));
		moreTracksByBlog.setTitle("More By Blog");

		// The order items are added in fixes the positions that mTrackActionClickListener switches
		// on: 0 Play, 1 Share, 2 More By Artist, 3 More By Blog.
		quickAction = new QuickAction(this);
		quickAction.addActionItem(trackPlayAction);
		quickAction.addActionItem(trackShareAction);
		quickAction.addActionItem(moreTracksByArtist);
		quickAction.addActionItem(moreTracksByBlog);

		quickAction.setOnActionItemClickListener(mTrackActionClickListener);

		mApplication = (MusicHypeApplication) this.getApplication();
		mTrackListViewLayout = (LinearLayout) findViewById(R.id.listview_layout);

		mTrackListView = (ListView)mTrackListViewLayout.findViewById(R.id.listview_tracks);
		// The scroll listener drives paging.
		mTrackListView.setOnScrollListener(mScrollListener);

		mMediaPlayerStub = (LinearLayout)findViewById(R.id.media_player_stub);
		mNowPlaying = (TextView)mMediaPlayerStub.findViewById(R.id.track_playing_now);

		mMsgDialog = new Dialog(this);
		mMsgDialog.setCancelable(true);

		mAQuery = new AQuery(this);
		mBannerImageView = (ImageView)findViewById(R.id.bannerImage);
		mBannerTextView = (TextView)findViewById(R.id.bannerText);

		// A long press reaches onCreateContextMenu, which shows the quick action popup instead of
		// a menu.
		this.registerForContextMenu(mTrackListView);

		AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("/TrackListActivity - " + mCategory + " - " + mKeyword);

		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		// Only the ringing state acts, by stopping the player service if one was started; idle and
		// off-hook are only logged.
		pStateListener = new PhoneStateListener(){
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
					if(mApplication.mMediaPlayerIntent != null){
						stopService(mApplication.mMediaPlayerIntent);
					}
					break;
				}
				CommonLog.d("PhoneStateListener", stateString);
			};
		};
		// This registration is undone in onDestroy by listening again with LISTEN_NONE.
		telephonyManager.listen(pStateListener,PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(mMsgDialog != null){
			mMsgDialog.cancel();
			mMsgDialog = null;
		}

		// The receivers are created in onResume, so these null checks cover an activity destroyed
		// before it ever resumed.
		if(mPlayerStatusReceiver != null){
			this.unregisterReceiver(mPlayerStatusReceiver);
		}

		if(mHeadsetBroadcastReceiver != null){
			this.unregisterReceiver(mHeadsetBroadcastReceiver);
		}
		
		if(mOutgoingCallReceiver != null){
			this.unregisterReceiver(mOutgoingCallReceiver);
		}

		telephonyManager.listen(pStateListener, PhoneStateListener.LISTEN_NONE);

		// Trigger and target cache sizes in bytes handed to AQuery's cache cleanup.
		long triggerSize = 3000000;  //3000000 means 3MB
		long targetSize = 2000000;      //2000000 means 2MB

		AQUtility.cleanCacheAsync(this, triggerSize, targetSize);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		AQUtility.cleanCacheAsync(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading here means a login finished in LoginActivity takes effect when the user
		// returns.
		loadUserPrefs();

		// Receiver objects are created once and then reused on each resume.
		IntentFilter playerStatusFilter = new IntentFilter(MDService.UPDATE_MEDIAPLAYER_STOPPED);
		if(mPlayerStatusReceiver == null){
			mPlayerStatusReceiver = new MediaPlayerStatusServiceReceiver();
		}
		this.registerReceiver(mPlayerStatusReceiver, playerStatusFilter);

		if(mHeadsetBroadcastReceiver == null){
			mHeadsetBroadcastReceiver = new HeadsetBroadcastReceiver();
		}
		this.registerReceiver(mHeadsetBroadcastReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		
		if(mOutgoingCallReceiver == null){
			mOutgoingCallReceiver = new OutgoingCallReceiver();
		}
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
		this.registerReceiver(mOutgoingCallReceiver, intentFilter);

		// The stub is shown only when a player intent exists and carries a non-empty trackID;
		// HeadsetBroadcastReceiver sets that extra to "" on unplug, which hides the stub on the
		// next resume.
		String trackID = null;
		if(mApplication.mMediaPlayerIntent != null){
			trackID = mApplication.mMediaPlayerIntent.getStringExtra("trackID");
			if(trackID == null || trackID.length() == 0){
				mMediaPlayerStub.setVisibility(View.GONE);
			} else {
				updateMediaPlayerStub();
			}
		} else {
			mMediaPlayerStub.setVisibility(View.GONE);
		}

		mMediaPlayerStub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(TrackListActivity.this, MediaControllerActivityNew.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(i);
			}
		});

		mTrackListView.setOnItemClickListener(mTrackListOnItemClickListener);

		// Load the track list
		if(mTrackList != null && mTrackList.size() == 0){
			httpGetTrackList(mUrl);
		} else {
			refreshUI();
		}
	}

	/** Method to invoke the media player activity upon clicking a list item **/
	private void invokeMediaPlayerActivity(String blogUrl, String streamUrl) {

		// A running player service is stopped and its intent cleared before the controller starts,
		// so the new track replaces the old one.
		if(mApplication.mMediaPlayerIntent != null){
			stopService(mApplication.mMediaPlayerIntent);
			mApplication.mMediaPlayerIntent = null;
		}

		Intent intent = new Intent(TrackListActivity.this, MediaControllerActivityNew.class);
		intent.putExtra("blogurl", blogUrl);
		intent.putExtra("streamurl", streamUrl);

		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	/**
	 * Requests the tracks at the given url
	 * @param requestUrl
	 */
	private void httpGetTrackList(String requestUrl){
		// The progress bar stays on until updateResultsInUi runs or the response turns out to be
		// null.
		actionBar.setProgressBarVisibility(View.VISIBLE);
		// For example, a first artist page becomes the artist page URL followed by "?" and the key
		// parameter.
		String myUrl = requestUrl + "?" + APP_KEY;
		httpGetTracks =  new AsyncGetTracks(asyncHandler, (MusicHypeApplication)this.getApplication() ); 
		httpGetTracks.execute(myUrl);
	}

	final Handler asyncHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Output
			CommonLog.i(CLASSTAG,">>>>>>> Received Response from asyncHandler()");

			// msg.obj must be an InputStream; reading it moves to AsyncConvertStream so the main
			// thread does not block on the network.
			InputStream doc = (InputStream)msg.obj;

			AsyncConvertStream convertTask = new AsyncConvertStream(doc);
			convertTask.execute();
		}
	};

	/**
	 * Reads the response on a background thread into one String, ending every line with "\n". If
	 * reading throws, returnMsg.obj stays null, and the next handler treats that as a failed
	 * fetch.
	 */
	private class AsyncConvertStream extends AsyncTask<String, Void, Void> {
		private String mRespString = null;
		/**
		 * Obtained when the task is built, filled in doInBackground and sent from onPostExecute on
		 * the main thread.
		 */
		final Message returnMsg = Message.obtain();
		private InputStream mInStream;

		public AsyncConvertStream(InputStream is) {
			mInStream = is;
		}

		@Override
		protected Void doInBackground(String... params) {
			try{
				CommonLog.e(CLASSTAG, ">>>>>>>    AsyncConvertStream    <<<<<<<<");
				BufferedReader reader = new BufferedReader(new InputStreamReader(mInStream));
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				mInStream.close();
				mRespString = sb.toString();
				returnMsg.obj = mRespString;
			} catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			mInvokeJsonParserHandler.sendMessage(returnMsg);
		}
	}

	// Handler that invokes Async JSON Parse and updates the UI
	final Handler mInvokeJsonParserHandler = new Handler() {
		public void handleMessage(Message msg) {
			String response = (String)msg.obj;

			// A null response means the stream could not be read, so only the progress bar is
			// cleared.
			if(response == null){
				actionBar.setProgressBarVisibility(View.GONE);
			} else {

				// The parser receives mTrackList itself rather than a copy, plus mParseHandler and
				// mUpdateResults so it can post the redraw back to the main thread.
				mAsyncTrackParse = new AsyncTrackJsonParse(response, mParseHandler, mUpdateResults, mTrackList);
				mAsyncTrackParse.execute(); 
			}
		}
	};

	// Handler that receives messages from the thread
	final Handler mParseHandler = new Handler();

	// Runnable for updating the UI based on the track parsing results
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};

	private void updateResultsInUi(){
		try {
			actionBar.setProgressBarVisibility(View.GONE);

			// The adapter is created on the first result and kept for later pages.
			if( mTrackListAdapter == null ){
				mTrackListAdapter = new TrackListAdapter(this, mApplication);
				mTrackListView.setAdapter( mTrackListAdapter );
			}

			// Scrolling back to mSelectedIndex, which the scroll listener set to the first visible
			// row, keeps a freshly loaded page from jumping the list to the top.
			mTrackListAdapter.setTrackList(mTrackList, mSelectedIndex);
			mTrackListView.setSelection( mSelectedIndex );
			mTrackListAdapter.notifyDataSetChanged();

			// Set the banner
			if(!bannerDisplayed && mTrackList != null && mTrackList.size() > 0){
				// The banner uses the middle track's large thumbnail; for example, 20 tracks give
				// index 10.
				int middle = mTrackList.size() / 2;
				String bannerUrl = mTrackList.get(middle).getThumbnailUrlLarge();
				CommonLog.e(CLASSTAG, "Banner URL = " + bannerUrl);
				boolean memCache = true;
				boolean fileCache = true;
				// The image is cached both in memory and on file, and recycle lets the same AQuery
				// instance target the banner view.
				mAQuery.recycle(mBannerImageView).id(R.id.bannerImage).image(bannerUrl, memCache, fileCache, 200, 0);
				bannerDisplayed = true;
				mBannerTextView.setText(mKeyword);
			}

		} catch (Exception ex){
			// Any exception is only logged, leaving the list as it was.
			CommonLog.e(CLASSTAG, "EXCEPTION::updateResultsInUi:: " + ex.getMessage());
		}
	}

	/**
	 * Unlike updateResultsInUi, this attaches the adapter on every call and leaves the banner and
	 * progress bar alone.
	 */
	private void refreshUI(){
		if( mTrackListAdapter == null ){
			mTrackListAdapter = new TrackListAdapter(this, mApplication);			
		}
		mTrackListView.setAdapter( mTrackListAdapter );

		mTrackListAdapter.setTrackList(mTrackList, mSelectedIndex);
		mTrackListView.setSelection( mSelectedIndex );
		mTrackListAdapter.notifyDataSetChanged();
	}

	/**
	 * OPENS A MEDIA PLAYER TO PLAY THE TRACK 
	 */
	private AdapterView.OnItemClickListener mTrackListOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked row becomes the current track. The application's playing list is cleared
			// and refilled with this page's tracks, so pages loaded later do not change the
			// playing queue.
			mSelectedIndex = position;

			CommonLog.e(CLASSTAG, "****** YOU ARE CLICKING LIST ITEM *****");
			mApplication.getTrackListCurrentPlaying().clear();

			if( mTrackList != null && mTrackList.size() > 0 ){
				mApplication.setCurrentTrack( mTrackList.get(mSelectedIndex) );
				mApplication.getTrackListCurrentPlaying().addAll(mTrackList);
				mApplication.setCurrentTrackIndex(mSelectedIndex);
			}

			invokeMediaPlayerActivity(mTrackList.get(mSelectedIndex).getPostUrl(), mTrackList.get(mSelectedIndex).getTrackPlaybackUrl());
		}
	};

	/* Helper to update the Media Player Stub */
	private void updateMediaPlayerStub(){
		// The application must already hold a current track, since its artist and track names are
		// read for the label.
		Animation animStubIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		mMediaPlayerStub.setAnimation(animStubIn);
		mNowPlaying.setText(mApplication.getCurrentTrack().getArtistName() + " - " + mApplication.getCurrentTrack().getTrackName());
		mMediaPlayerStub.setVisibility(View.VISIBLE);
	}

	/**
	 * This method creates the intent for the HomeScreenActivity activity
	 * @param context
	 * @return
	 */
	public static Intent createIntent(Context context) {
		// CLEAR_TOP returns to an existing home screen instance and closes the activities above
		// it.
		Intent i = new Intent(context, HomeScreenActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}

	/**
	 * Shares the track at mSelectedIndex, which onCreateContextMenu sets before the quick action
	 * Share is chosen.
	 */
	private void shareIntent(){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
		emailIntent.setType("text/plain");  
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {""});  
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mTrackList.get(mSelectedIndex).getTrackName());  
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Listen to "+ mTrackList.get(mSelectedIndex).getTrackName() + " - " + mTrackList.get(mSelectedIndex).getArtistName() + " http://hypem.com/item/" + mTrackList.get(mSelectedIndex).getId() + " via @exampleapp");  
		startActivity(Intent.createChooser(emailIntent, "Select sharing application.")); 
	}

	private void sharePlaylistIntent(){

		// Tag lists leave the description empty, though their share button is never added. Artist
		// links use the encoded name, and blog links the encoded name followed by the site id.
		String description = "";
		if(mCategory.equalsIgnoreCase("Artist")){
			description = "Playlist for latest tracks by " + 
					mKeyword + " on @hypem via @exampleapp http://hypem.com/artist/" + CommonUtils.urlEncode(mKeyword);
		} else if(mCategory.equalsIgnoreCase("Blog")){
			description = "Playlist for latest tracks posted on the blog " + 
					mKeyword + " on @hypem via @exampleapp http://hypem.com/blog/" + CommonUtils.urlEncode(mKeyword) + "/" + mSiteId;
		}

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
		emailIntent.setType("text/plain");  
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {""});  
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Playlist for " + mCategory + " - "+ mKeyword + " on The Hype Machine");  
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);  
		startActivity(Intent.createChooser(emailIntent, "Select sharing application.")); 
	}

	/**
	 * HANDLES THE ACTION SELECTED BY THE USER IN THE QUICK ACTION MENU
	 */
	QuickAction.OnActionItemClickListener mTrackActionClickListener = new QuickAction.OnActionItemClickListener(){			
		@Override
		public void onItemClick(int pos) {
			// The positions match the order items were added to the quick action in onCreate.
			String category = "";
			String keyword = "";
			String url = "";
			String siteId = "";
			if (pos == 0) {
				//SHOW PLAY TRACK 
				mApplication.getTrackListCurrentPlaying().clear();
				if( mTrackList != null && mTrackList.size() > 0 ){
					mApplication.setCurrentTrack(mTrackList.get(mSelectedIndex));
					mApplication.getTrackListCurrentPlaying().addAll(mTrackList);
					mApplication.setCurrentTrackIndex(mSelectedIndex);
				}
				invokeMediaPlayerActivity(mTrackList.get(mSelectedIndex).getPostUrl(), mTrackList.get(mSelectedIndex).getTrackPlaybackUrl());
			} 
			else if (pos == 1) {
				//SHOW SHARE OPTION
				shareIntent();
			}
			else if (pos == 2) {
				// SHOW ARTIST TRACK LIST 
				category = "Artist";
				// The new list starts on page 1 for the selected track's artist.
				keyword = mTrackList.get(mSelectedIndex).getArtistName();
				url = "http://api.hypem.com/playlist/artist/"+ CommonUtils.urlEncode(keyword) + "/json/1/data.js";
				invokeTrackListActivity(keyword, url, category, siteId);
			}
			else if (pos == 3) {
				// SHOW BLOG TRACK LIST FOR THE TRACK SELECTED
				category = "Blog";
				// The blog's name becomes the displayed keyword, and its site id identifies it in
				// the URL.
				keyword = mTrackList.get(mSelectedIndex).getSiteName();
				// The site id is passed on already encoded, because the new activity's scroll
				// listener puts mSiteId into blog page URLs without encoding it again.
				siteId = CommonUtils.urlEncode(mTrackList.get(mSelectedIndex).getSiteId());
				CommonLog.e(CLASSTAG, "mTrackActionClickListener() = SITE ID = " + siteId);
				url = "http://api.hypem.com/playlist/blog/"+ CommonUtils.urlEncode(mTrackList.get(mSelectedIndex).getSiteId()) + "/json/1/data.js";
				invokeTrackListActivity(keyword, url, category, siteId);
			}
		}
	};

	/**
	 * Opens a new track list
	 * @param keyword
	 * @param url
	 * @param category
	 * @param siteId 
	 */
	private void invokeTrackListActivity(String keyword, String url, String category, String siteId){
		// Starts another instance of this activity on top, with the extras that onCreate reads.
		Intent intent = new Intent(TrackListActivity.this, TrackListActivity.class);
		intent.putExtra("keyword", keyword);
		intent.putExtra("url", url);
		intent.putExtra("category", category);
		intent.putExtra("siteId", siteId);		
		startActivity(intent);
	}

	final Handler mFavoriteResponseHandler = new Handler() {
		public void handleMessage(Message msg) {
			String msgToShow = "";
			// arg2 carries the favorite type passed to AsyncToggleFavorite, 0 for artist and 2 for
			// blog, and arg1 equal to 1 means the item was added. Track favorites use type 1,
			// which has no case here, so they show no message.
			switch(msg.arg2){
			case 0:		//ARTIST
				if(msg.arg1 == 1){									//ADDED TO FAV
					msgToShow = "Artist added to your favorites. \n" + 
							"New music from this artist will be added to your Subscriptions";
					showAlertMsg(msgToShow, false);
				} else {
					msgToShow = "Artist removed from favorites";	//REMOVED FROM FAV
					showAlertMsg(msgToShow, false);
				}
				break;
			case 2:		//BLOG
				if(msg.arg1 == 1){									//ADDED TO FAV
					msgToShow = "Blog added to your favorites. \n" + 
							"New music from this blog will be added to your Subscriptions";
					showAlertMsg(msgToShow, false);
				} else {
					msgToShow = "Blog removed from favorites";	//REMOVED FROM FAV
					showAlertMsg(msgToShow, false);
				}
				break;
			}
		}
	};

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

				// Worked example: with 20 items requested, a first visible position of 12 and 8
				// visible rows give 20, which is not below 20. So mOffset becomes 20, the
				// requested count becomes 40 and page 2 is fetched, and the next load waits until
				// first + count reaches 40.
				int totalCount = view.getCount();
				int first = view.getFirstVisiblePosition();
				int count = view.getChildCount();
				CommonLog.v(CLASSTAG, "TOTALCOUNT = " + totalCount);

				if((first + count) < m_itemsRequestedCount){
					CommonLog.v(CLASSTAG, ">>>>> NOT LOADING ANY MORE ITEMS <<<<<");
				} else {

					//SET THE INDEX OF THE SELECTED TRACK IN THE LIST
					mSelectedIndex = first;

					mOffset += PAGE_LIMIT;
					m_itemsRequestedCount = m_itemsRequestedCount + PAGE_LIMIT;

					mPageNumber = mOffset/PAGE_LIMIT + 1;

					// Artist, blog and tag lists each build the URL of their next page.
					if(mCategory.equalsIgnoreCase("Artist")){
						mUrl = String.format(HTTP_GET_TRACKS_URL_ARTIST, 
								CommonUtils.urlEncode(mKeyword), mPageNumber);
					} else if(mCategory.equalsIgnoreCase("Blog")){
						// Blog pages use mSiteId as it arrived in the intent, without encoding it
						// again.
						mUrl = String.format(HTTP_GET_TRACKS_URL_BLOG, mSiteId, mPageNumber);
					} else if(mCategory.equalsIgnoreCase("Tag")){
						mUrl = String.format(HTTP_GET_TRACKS_URL_TAG, 
								CommonUtils.urlEncode(mKeyword), mPageNumber);
					}

					httpGetTrackList(mUrl);
				}

				break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}
	};

	public class MediaPlayerStatusServiceReceiver extends BroadcastReceiver {
		public MediaPlayerStatusServiceReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// An absent extra defaults to -1; both -1 and -2 mean there is no next track.
			int newIndex = intent.getIntExtra("nextindex", -1);
			CommonLog.e(CLASSTAG, ">>>>>>>>>>>> onReceive() newIndex = " + newIndex);
			if(newIndex != -1 && newIndex != -2){
				// The new index points into the application's playing list, and the player
				// intent's trackID is updated so onResume still shows the stub.
				mApplication.setCurrentTrackIndex(newIndex);
				mApplication.setCurrentTrack(mApplication.getTrackListCurrentPlaying().get(newIndex));
				mApplication.mMediaPlayerIntent.putExtra("trackID", mApplication.getTrackListCurrentPlaying().get(newIndex).getId());
				// The adapter exists once the first page is shown.
				if(mTrackListAdapter != null){
					// Invalidating makes the rows redraw against the new current track.
					mTrackListAdapter.notifyDataSetInvalidated();
				}
				updateMediaPlayerStub();
			} else {
				CommonLog.e(CLASSTAG, ">>>>>>>>>>>> YOU ARE AT THE END OF THE LIST <<<<<<<<<<<<");
			}
		}
	}
	
	/**
	 * Stops playback if an outgoing call is made from the phone
	 */
	public class OutgoingCallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Stops the player only if a player intent was ever set.
			if(mApplication.mMediaPlayerIntent != null){
				stopService(mApplication.mMediaPlayerIntent);
			}
		}
	}

	public class HeadsetBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Starts false, so an unplug only stops playback after this receiver has seen a plug with
		 * state 1; state 0 means unplugged.
		 */
		private boolean headsetConnected = false;
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			CommonLog.i(CLASSTAG, action);
			if(action.compareTo(Intent.ACTION_HEADSET_PLUG  ) == 0) 
			{
				int headSetState = intent.getIntExtra("state", 0); 
				if (headsetConnected && headSetState == 0) {
					try {
						headsetConnected = false;
						stopService(mApplication.mMediaPlayerIntent);
						// Clearing trackID hides the now-playing stub on the next onResume.
						mApplication.mMediaPlayerIntent.putExtra("trackID", "");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (!headsetConnected && intent.getIntExtra("state", 0) == 1) {
					headsetConnected = true;
				}
			}
		} // end onReceive
	}

	private void loadUserPrefs(){
		// Load the preferences
		m_prefs = mApplication.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

		// A missing key defaults to "" before decryption.
		String encryptedUsername 	= m_prefs.getString("username", "");
		String encryptedPassword 	= m_prefs.getString("password", "");	
		mEncrypter = new PasswdEncrypter("ENCRYPTION_KEY_PLACEHOLDER");
		mUsername = mEncrypter.decrypt(encryptedUsername);
		mPassword = mEncrypter.decrypt(encryptedPassword);
	}

	private void showAlertMsg(String msg, boolean endActivityOnOK) {

		// The OK button only dismisses the dialog.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);

		alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		int firstVisiblePosition = mTrackListView.getFirstVisiblePosition();
		// Records the row for the quick action handlers. The popup anchors to the row's child
		// view, whose index is the adapter position minus the first visible position; for example,
		// position 25 with row 22 first gives child 3.
		mSelectedIndex = position;

		quickAction.show(mTrackListView.getChildAt(position - firstVisiblePosition));
	}


	/**
	 * Response method when a user clicks on a favorite button
	 */
	@Override
	public void onClick(View view) {

		// A null or empty username or password opens the login screen instead of sending the
		// request.
		if (mUsername == null || mPassword == null || (mUsername != null && mUsername.length() == 0) || (mPassword != null && mPassword.length() == 0)){
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		} else {
			CommonLog.e(CLASSTAG, ">>>> CLICKING FAVORITE BUTTON");
			// Maps the tapped heart view back to the adapter position of its row.
			int position = mTrackListView.getPositionForView(view);

			int firstVisiblePosition = mTrackListView.getFirstVisiblePosition();
			CommonLog.e(CLASSTAG, ">>>> POSITION = " + position);
			CommonLog.e(CLASSTAG, ">>>> CHILD POSITION = " + mTrackListView.getChildCount());
			CommonLog.e(CLASSTAG, ">>>> FIRST VISIBLE POSITION = " + firstVisiblePosition);

			mSelectedIndex = position;
			// Type 1 marks a track favorite, keyed by the track's id.
			AsyncToggleFavorite asyncFavTask = new AsyncToggleFavorite(
					mTrackList.get(mSelectedIndex).getId(), 
					mFavoriteResponseHandler, 
					mUsername, 
					mPassword, 
					1, 
					TrackListActivity.this);

			asyncFavTask.setTrack(mTrackList.get(mSelectedIndex));				
			asyncFavTask.execute("");

			// Update the favorite icon in the list
			if( mTrackList != null && mTrackList.size() != 0){
				if( mTrackList.get(mSelectedIndex).isFav() ){
					mTrackList.get(mSelectedIndex).setFav(false);
					view.setBackgroundResource(R.drawable.list_heart_off);
				} else {
					mTrackList.get(mSelectedIndex).setFav(true);
					view.setBackgroundResource(R.drawable.list_heart_on);
				}
			}
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Opens the system search with an empty query and no app-specific data.
		startSearch("", false, null, false);
		return true;
	}

	private void showConfirmAlert(String msg, boolean endActivityOnOK) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {	

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				// Artists are followed by their encoded name as type 0, and blogs by site id as
				// type 2.
				int type = 0;
				String value = "";

				if(mCategory.equals("Artist")){
					type = 0;
					value = CommonUtils.urlEncode(mKeyword);
				}else if(mCategory.equals("Blog")){
					type = 2;
					value = mSiteId;
				}

				// Credentials are read fresh from preferences here rather than taken from
				// mUsername and mPassword.
				SharedPreferences prefs = mApplication.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
				String encryptedUsername 	= prefs.getString("username", "");
				String encryptedPassword 	= prefs.getString("password", "");
				PasswdEncrypter encrypter = new PasswdEncrypter("ENCRYPTION_KEY_PLACEHOLDER");
				String username = encrypter.decrypt(encryptedUsername);
				String password = encrypter.decrypt(encryptedPassword);

				if (username == null || password == null || (username != null && username.length() == 0) || (password != null && password.length() == 0)){
					startActivity(new Intent(TrackListActivity.this, LoginActivity.class));
				} else {
					AsyncToggleFavorite asyncFavTask = new AsyncToggleFavorite(
							value, 
							mFavoriteResponseHandler, 
							username, 
							password, 
							type, 
							TrackListActivity.this);

					// The task is also given the track at mSelectedIndex, even when following an
					// artist or blog.
					asyncFavTask.setTrack(mTrackList.get(mSelectedIndex));				
					asyncFavTask.execute("");
				}
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	private void showPlaylistShareAlert(String msg, boolean endActivityOnOK) {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);

		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {	

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The share chooser opens only after the user confirms.
				sharePlaylistIntent();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		alert.show();
	}

	/**
	 * FOLLOW ACTION CLASS
	 */
	private class FollowAction extends ActionBar.AbstractAction {
		public FollowAction() {
			super(R.drawable.ic_title_follow);
		}
		@Override
		public void performAction(View view) {
			// Matching is case-sensitive here, so only the exact values "Artist" and "Blog" open
			// the follow dialog.
			if (mCategory.equals("Artist")) {
				showConfirmAlert("Subscribe to tracks by this Artist: \"" + mKeyword + "\"", false);
			} else if(mCategory.equals("Blog")){
				showConfirmAlert("Subscribe to tracks by this Blog: \"" + mKeyword + "\"", false);
			}
		}
	}

	private class SearchAction extends ActionBar.AbstractAction {
		public SearchAction() {
			super(R.drawable.magnifying_glass_alt_32x32);
		}
		@Override
		public void performAction(View view) {
			// Routes the button to the same search as the device search key.
			onSearchRequested();
		}
	}

	private class SharePlaylistAction extends ActionBar.AbstractAction {
		public SharePlaylistAction() {
			super(R.drawable.ic_title_share_default);
		}

		@Override
		public void performAction(View view) {
			// Only Artist and Blog lists get the share prompt, matching the text that
			// sharePlaylistIntent builds.
			if (mCategory.equals("Artist")) {
				showPlaylistShareAlert("Share playlist for Artist: \"" + mKeyword + "\"", false);
			} else if(mCategory.equals("Blog")){
				showPlaylistShareAlert("Share playlist for this Blog: \"" + mKeyword + "\"", false);
			}
		}
	}
}

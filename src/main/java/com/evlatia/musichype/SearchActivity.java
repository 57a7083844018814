/*
 * Shows the tracks found for the keyword in the intent's "query" extra and loads them 20 at a time
 * from a playlist search API. From the list the user can play, share or favorite a track, or open
 * artist and blog lists. A fetch runs as a chain: httpGetTrackList starts AsyncGetTracks, whose
 * InputStream reaches asyncHandler, then AsyncConvertStream reads it to a string and
 * mInvokeJsonParserHandler starts AsyncTrackJsonParse on mTrackList. After that, updateResultsInUi
 * redraws the list. mTrackList and mSelectedIndex are shared by every click, long-press and share
 * path, and the chosen tracks are copied into the application's now-playing list before playback
 * starts. Broadcast receivers and a phone state listener stop the playback service on calls and
 * headset unplugs, and keep the now-playing bar in step with the player.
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

public class SearchActivity extends Activity implements View.OnClickListener
{
	private final static String CLASSTAG = SearchActivity.class.getSimpleName();

	private MusicHypeApplication mApplication;

	private QuickAction quickAction;
	private AsyncGetTracks httpGetTracks;

	private AsyncTrackJsonParse mAsyncTrackParse;

	/**
	 * Holds every page loaded so far; the parser gets this same list, and the list view, play
	 * queue and share text all read from it through mSelectedIndex.
	 */
	private ArrayList<Track> mTrackList = null;

	private TrackListAdapter mTrackListAdapter = null;
	private LinearLayout mTrackListViewLayout;
	private ListView mTrackListView;

	/**
	 * Index into mTrackList of the row last tapped, long-pressed or favorited, and the row the
	 * list scrolls to when it is redrawn.
	 */
	private int mSelectedIndex = 0;

	private String mUsername = "";
	private String mPassword = "";

	private SharedPreferences m_prefs;

	private PasswdEncrypter mEncrypter;

	private ActionBar actionBar;

	private LinearLayout mMediaPlayerStub;

	private TextView mNowPlaying;

	private String mKeyword = null;

	// starting limit for n tracks and offset from 0;
	private int m_itemsRequestedCount;

	/**
	 * Grows by 20 for each page requested; mPageNumber is derived from it as mOffset / 20 + 1, so
	 * offset 40 gives page 3.
	 */
	private int mOffset;

	private int mPageNumber;

	private Dialog mMsgDialog;

	private String mUrl;

	private AQuery mAQuery;
	
	private ImageView mBannerImageView;
	
	private TextView mBannerTextView;
	
	/**
	 * Set once the first non-empty result has shown its banner, so later pages do not replace the
	 * banner image.
	 */
	private boolean bannerDisplayed = false;

	/**
	 * Registered for call state in onCreate and detached with LISTEN_NONE in onDestroy.
	 */
	private PhoneStateListener mStateListener;
	private TelephonyManager mTelephonyManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.track_list_layout);

		mTrackList = new ArrayList<Track>();
		// Paging starts at offset 0 with a 20-item threshold; a resume keeps the pages loaded.
		mOffset = 0;
		m_itemsRequestedCount = 20;

		mKeyword = getIntent().getStringExtra("query");
		// The first URL always asks for page 1; the scroll listener builds the later pages with
		// the same format.
		mUrl = String.format("http://api.hypem.com/playlist/search/%s/json/%d/data.js", CommonUtils.urlEncode(mKeyword), 1);

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle("Search : \"" + mKeyword + "\"");

		actionBar.addAction(new SharePlaylistAction());
		actionBar.addAction(new SearchAction());

		actionBar.setProgressBarVisibility(View.GONE);

		ActionItem trackPlayAction = new ActionItem();
		trackPlayAction.setTitle("Play");
		trackPlayAction.setIcon(getResources().getDrawable(R.drawable.play_alt_48x48));

		ActionItem trackFavAction = new ActionItem();
		trackFavAction.setTitle("Favorite");
		trackFavAction.setIcon(getResources().getDrawable(R.drawable.heart_48x48));

		ActionItem trackShareAction = new ActionItem();
		trackShareAction.setTitle("Share");
		trackShareAction.setIcon(getResources().getDrawable(R.drawable.rss_alt_48x48));

		ActionItem moreTracksByArtist = new ActionItem();
		moreTracksByArtist.setIcon(getResources().getDrawable(R.drawable.cd_48x48));
		moreTracksByArtist.setTitle("More By Artist");

		ActionItem moreTracksByBlog = new ActionItem();
		moreTracksByBlog.setIcon(getResources().getDrawable(R.drawable.new_window_48x48));
		moreTracksByBlog.setTitle("More By Blog");

		// The order of these addActionItem calls fixes the positions mTrackActionClickListener
		// switches on: 0 play, 1 share, 2 artist, 3 blog.
		quickAction = new QuickAction(this);
		quickAction.addActionItem(trackPlayAction);
		quickAction.addActionItem(trackShareAction);
		quickAction.addActionItem(moreTracksByArtist);
		quickAction.addActionItem(moreTracksByBlog);
		quickAction.setOnActionItemClickListener(mTrackActionClickListener);

		mApplication = (MusicHypeApplication) getApplication();

		mTrackListViewLayout = (LinearLayout) findViewById(R.id.listview_layout);

		mTrackListView = (ListView) mTrackListViewLayout.findViewById(R.id.listview_tracks);
		mTrackListView.setOnScrollListener(mScrollListener);

		mMediaPlayerStub = (LinearLayout) findViewById(R.id.media_player_stub);

		mNowPlaying = (TextView) mMediaPlayerStub.findViewById(R.id.track_playing_now);
		// Cancelled and dropped in onDestroy.
		mMsgDialog = new Dialog(this);
		mMsgDialog.setCancelable(true);

		mAQuery = new AQuery(this);
		mBannerImageView = (ImageView) findViewById(R.id.bannerImage);
		mBannerTextView = (TextView) findViewById(R.id.bannerText);
		
		// Long presses on a row reach onCreateContextMenu, which shows the quick action popup
		// instead of a menu.
		registerForContextMenu(mTrackListView);

		AnalyticsUtils.getInstance(getApplicationContext()).trackPageView("/SearchActivity Keyword = " + mKeyword);

		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Stops the playback service as soon as the phone rings; the idle and off-hook states are
		// only logged.
		mStateListener = new PhoneStateListener()
		{
			public void onCallStateChanged(int state, String incomingNumber)
			{
				String stateString = "N/A";
				switch (state)
				{
					case TelephonyManager.CALL_STATE_IDLE:
						stateString = "Idle";
						break;
					case TelephonyManager.CALL_STATE_OFFHOOK:
						stateString = "Off Hook";
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						stateString = ">>>>> Ringing <<<<<<";
						if (mApplication.mMediaPlayerIntent != null)
						{
							stopService(mApplication.mMediaPlayerIntent);
						}
						break;
				}
				CommonLog.d("PhoneStateListener", stateString);
			}
		};
		mTelephonyManager.listen(mStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mMsgDialog != null)
		{
			mMsgDialog.cancel();
			mMsgDialog = null;
		}

		if (mPlayerStatusReceiver != null)
			unregisterReceiver(mPlayerStatusReceiver);

		if (mHeadsetBroadcastReceiver != null)
			unregisterReceiver(mHeadsetBroadcastReceiver);

		if (mOutgoingCallReceiver != null)
			unregisterReceiver(mOutgoingCallReceiver);

		// Ends the call-state callbacks registered in onCreate.
		mTelephonyManager.listen(mStateListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		// Clears the AQuery cache in the background to give memory back.
		AQUtility.cleanCacheAsync(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	private MediaPlayerStatusServiceReceiver mPlayerStatusReceiver;
	private HeadsetBroadcastReceiver mHeadsetBroadcastReceiver;

	private OutgoingCallReceiver mOutgoingCallReceiver;

	@Override
	protected void onResume()
	{
		super.onResume();
		// Credentials are reloaded on every resume, so a login finished in LoginActivity counts
		// when this screen returns.
		loadUserPrefs();

		// The receiver objects are reused across resumes; only the filters are rebuilt each time.
		IntentFilter playerStatusFilter = new IntentFilter(MDService.UPDATE_MEDIAPLAYER_STOPPED);
		if (mPlayerStatusReceiver == null)
		{
			mPlayerStatusReceiver = new MediaPlayerStatusServiceReceiver();
		}
		registerReceiver(mPlayerStatusReceiver, playerStatusFilter);

		if (mHeadsetBroadcastReceiver == null)
		{
			mHeadsetBroadcastReceiver = new HeadsetBroadcastReceiver();
		}
		// The headset plug broadcast is sticky, so registering delivers the current plug state at
		// once, which seeds the receiver's headsetConnected flag.
		registerReceiver(mHeadsetBroadcastReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		if (mOutgoingCallReceiver == null)
		{
			mOutgoingCallReceiver = new OutgoingCallReceiver();
		}

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
		registerReceiver(mOutgoingCallReceiver, intentFilter);

		// The now-playing bar shows only when a playback intent exists and carries a non-empty
		// "trackID"; the headset receiver blanks that extra, which hides the bar on the next
		// resume.
		if (mApplication.mMediaPlayerIntent != null)
		{
			String trackID = mApplication.mMediaPlayerIntent.getStringExtra("trackID");
			if ((trackID == null) || (trackID.length() == 0))
			{
				mMediaPlayerStub.setVisibility(View.GONE);
			}
			else
			{
				updateMediaPlayerStub();
			}
		}
		else
		{
			mMediaPlayerStub.setVisibility(View.GONE);
		}

		mMediaPlayerStub.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SearchActivity.this, MediaControllerActivityNew.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});

		mTrackListView.setOnItemClickListener(mTrackListOnItemClickListener);

		// fetch the first page of tracks, or redisplay the ones already loaded
		if ((mTrackList != null) && (mTrackList.size() == 0))
		{
			httpGetTrackList(mUrl);
		}
		else
		{
			refreshUI();
		}
	}

	/**
	 * Copies the whole result list into the application's now-playing list with the tapped row as
	 * the current track, then starts the player on that row's post and stream URLs.
	 */
	private AdapterView.OnItemClickListener mTrackListOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> a, View v, int i, long id)
		{
			mSelectedIndex = i;
			// Load EVERYTHING in
			mApplication.getTrackListCurrentPlaying().clear();
			if ((mTrackList != null) && (mTrackList.size() > 0))
			{
				mApplication.setCurrentTrack(mTrackList.get(mSelectedIndex));
				mApplication.getTrackListCurrentPlaying().addAll(mTrackList);
				mApplication.setCurrentTrackIndex(mSelectedIndex);
			}

			invokeMediaPlayerActivity(mTrackList.get(mSelectedIndex).getPostUrl(), mTrackList.get(mSelectedIndex).getTrackPlaybackUrl());
		}
	};

	/**
	 * Any running playback service is stopped and its intent cleared first, so the controller
	 * starts from the new blogurl and streamurl extras.
	 */
	private void invokeMediaPlayerActivity(String blogUrl, String streamUrl)
	{
		if (mApplication.mMediaPlayerIntent != null)
		{
			stopService(mApplication.mMediaPlayerIntent);
			mApplication.mMediaPlayerIntent = null;
		}

		Intent intent = new Intent(SearchActivity.this, MediaControllerActivityNew.class);
		intent.putExtra("blogurl", blogUrl);
		intent.putExtra("streamurl", streamUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

		startActivity(intent);
	}

	/**
	 * First step of a fetch: takes the InputStream that AsyncGetTracks sends in msg.obj and hands
	 * it to AsyncConvertStream to read off the UI thread.
	 */
	final Handler asyncHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			CommonLog.i(CLASSTAG, ">>>>>>> Received Response from asyncHandler()");
			InputStream stream = (InputStream) msg.obj;
			AsyncConvertStream convertTask = new AsyncConvertStream(stream);
			convertTask.execute();
		}
	};

	final Handler mParseHandler = new Handler();
	/**
	 * Passed to the parser together with mParseHandler as its way back to the UI thread, where
	 * updateResultsInUi redraws the list.
	 */
	final Runnable mUpdateResults = new Runnable()
	{
		public void run()
		{
			updateResultsInUi();
		}
	};

	/**
	 * A null response, left by a failed read, only hides the progress bar and leaves mTrackList as
	 * it was; otherwise parsing starts on the shared list.
	 */
	final Handler mInvokeJsonParserHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			String response = (String) msg.obj;
			if (response == null)
			{
				actionBar.setProgressBarVisibility(View.GONE);
			}
			else
			{
				// Kick off async task to parse json into track list
				mAsyncTrackParse = new AsyncTrackJsonParse(response, mParseHandler, mUpdateResults, mTrackList);
				mAsyncTrackParse.execute();
			}
		}
	};

	/**
	 * Reads the whole stream into one string, ending every line with "\n", and passes it in
	 * returnMsg to mInvokeJsonParserHandler from onPostExecute on the UI thread.
	 */
	private class AsyncConvertStream extends AsyncTask<String, Void, Void>
	{
		private InputStream mInStream;

		public AsyncConvertStream(InputStream is)
		{
			mInStream = is;
		}

		private String mRespString = null;

		/**
		 * Taken from the message pool when the task is built; its obj stays null if reading
		 * throws.
		 */
		final Message returnMsg = Message.obtain();

		protected Void doInBackground(String... params)
		{
			try
			{
				CommonLog.e(CLASSTAG, ">>>>>>>    AsyncConvertStream    <<<<<<<<");

				BufferedReader reader = new BufferedReader(new InputStreamReader(mInStream));
				StringBuilder sb = new StringBuilder();

				String inputStreamLine;
				while ((inputStreamLine = reader.readLine()) != null)
				{
					sb.append(inputStreamLine + "\n");
				}

				mInStream.close();
				mRespString = sb.toString();

				returnMsg.obj = mRespString;

				CommonLog.e(CLASSTAG, ">>>>>>>>>> AsyncConvertStream RESPONSE IS: " + mRespString);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}

		protected void onCancelled()
		{
			super.onCancelled();
		}

		protected void onPostExecute(Void result)
		{
			mInvokeJsonParserHandler.sendMessage(returnMsg);
		}
	}

	/**
	 * Shows the spinner, which updateResultsInUi or a null response later hides, then starts the
	 * download with the API key appended as a query string.
	 */
	private void httpGetTrackList(String url)
	{
		actionBar.setProgressBarVisibility(View.VISIBLE);

		CommonLog.e(CLASSTAG, ">>>>>>> httpGetTrackList() = " + url);
		// append api key to url
		url += "?key=YOUR_API_KEY";

		httpGetTracks = new AsyncGetTracks(asyncHandler, (MusicHypeApplication) getApplication());
		httpGetTracks.execute(url);
	}

	/**
	 * Creates and attaches the adapter on first use, then reloads it from mTrackList and scrolls
	 * to mSelectedIndex. The scroll listener sets that index to the top row before a page load, so
	 * the view stays in place.
	 */
	private void updateResultsInUi()
	{
		// Back in the UI thread -- update our UI
		try
		{
			actionBar.setProgressBarVisibility(View.GONE);

			if (mTrackListAdapter == null)
			{
				mTrackListAdapter = new TrackListAdapter(this, mApplication);
				mTrackListView.setAdapter(mTrackListAdapter);
			}

			mTrackListAdapter.setTrackList(mTrackList, mSelectedIndex);
			mTrackListView.setSelection(mSelectedIndex);
			mTrackListAdapter.notifyDataSetChanged();
			
			if (!bannerDisplayed && (mTrackList != null) && (mTrackList.size() > 0)) {
				// The banner uses the middle track's large thumbnail: with 20 tracks, len / 2
				// picks index 10, and with 1 track it picks index 0.
				int len = mTrackList.size();
				String bannerUrl = mTrackList.get(len / 2).getThumbnailUrlLarge();
				CommonLog.e(CLASSTAG, "Banner URL = " + bannerUrl);
				// Caches the image in memory and on file, scales it to a width of 200, and uses no
				// fallback image.
				mAQuery.recycle(mBannerImageView).id(R.id.bannerImage).image(bannerUrl, true, true, 200, 0);
				
				bannerDisplayed = true;
				
				mBannerTextView.setText(mKeyword);
			}
		}
		catch (Exception ex)
		{
			CommonLog.e(CLASSTAG, "EXCEPTION::updateResultsInUi:: " + ex.getMessage());
		}
	}

	/**
	 * Redraws from the pages already held when the screen resumes; unlike updateResultsInUi it
	 * always reattaches the adapter and leaves the progress bar and banner alone.
	 */
	private void refreshUI()
	{
		if (mTrackListAdapter == null)
		{
			mTrackListAdapter = new TrackListAdapter(this, mApplication);
		}
		mTrackListView.setAdapter(mTrackListAdapter);

		mTrackListAdapter.setTrackList(mTrackList, mSelectedIndex);
		mTrackListView.setSelection(mSelectedIndex);
		mTrackListAdapter.notifyDataSetChanged();
	}

	/**
	 * The text comes from the application's current track, formatted as "artist - track".
	 */
	private void updateMediaPlayerStub()
	{
		mMediaPlayerStub.setVisibility(View.VISIBLE);

		mNowPlaying.setText(mApplication.getCurrentTrack().getArtistName() + " - " + mApplication.getCurrentTrack().getTrackName());
	}

	/**
	 * Targets HomeScreenActivity rather than this screen; CLEAR_TOP removes the activities above
	 * an existing home screen.
	 */
	public static Intent createIntent(Context context)
	{
		Intent i = new Intent(context, HomeScreenActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}

	/**
	 * Builds a plain-text share of the selected track, with its name as the subject and a link
	 * built from its id, offered through a chooser.
	 */
	private void shareIntent()
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]
		{ "" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, mTrackList.get(mSelectedIndex).getTrackName());
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Listen to " + mTrackList.get(mSelectedIndex).getTrackName() + " - " + mTrackList.get(mSelectedIndex).getArtistName() + " http://hypem.com/item/" + mTrackList.get(mSelectedIndex).getId() + " via @tunesharerexample");
		startActivity(Intent.createChooser(emailIntent, "Select sharing application."));
	}

	/**
	 * pos follows the order in which the items were added in onCreate. Artist and blog both open
	 * TrackListActivity with a playlist URL built from the URL-encoded artist name or site id.
	 */
	QuickAction.OnActionItemClickListener mTrackActionClickListener = new QuickAction.OnActionItemClickListener()
	{
		@Override
		public void onItemClick(int pos)
		{
			if (pos == 0) // play
			{
				// Load EVERYTHING in
				mApplication.getTrackListCurrentPlaying().clear();
				if ((mTrackList != null) && (mTrackList.size() > 0))
				{
					mApplication.setCurrentTrack(mTrackList.get(mSelectedIndex));
					mApplication.getTrackListCurrentPlaying().addAll(mTrackList);
					mApplication.setCurrentTrackIndex(mSelectedIndex);
				}

				invokeMediaPlayerActivity(mTrackList.get(mSelectedIndex).getPostUrl(), mTrackList.get(mSelectedIndex).getTrackPlaybackUrl());
			}
			else if (pos == 1) // SHARE
			{
				shareIntent();
			}
			else
			// more by x
			{
				String title = "";
				String keyword = "";
				String url = "";

				if (pos == 2) // artist
				{
					title = "Artist";
					keyword = mTrackList.get(mSelectedIndex).getArtistName();
					url = "http://api.hypem.com/playlist/artist/" + CommonUtils.urlEncode(keyword) + "/json/1/data.js";
					invokeTrackListActivity(keyword, url, title);
				}
				else if (pos == 3) // blog/site
				{
					title = "Blog";
					keyword = mTrackList.get(mSelectedIndex).getSiteName();
					url = "http://api.hypem.com/playlist/blog/" + CommonUtils.urlEncode(mTrackList.get(mSelectedIndex).getSiteId()) + "/json/1/data.js";
					invokeTrackListActivity(keyword, url, title);
				}
			}
		}
	};

	/**
	 * The "siteId" extra always comes from the selected track, for artist lists as well as blog
	 * lists.
	 */
	private void invokeTrackListActivity(String keyword, String url, String category)
	{
		Intent trackListActivity = new Intent(SearchActivity.this, TrackListActivity.class);
		trackListActivity.putExtra("keyword", keyword);
		trackListActivity.putExtra("url", url);
		trackListActivity.putExtra("category", category);
		trackListActivity.putExtra("siteId", CommonUtils.urlEncode(mTrackList.get(mSelectedIndex).getSiteId()));
		startActivity(trackListActivity);
	}

	/**
	 * Username and password are stored encrypted in "onhype.pref" and decrypted here; a missing
	 * entry reads as "" before it is decrypted.
	 */
	private void loadUserPrefs()
	{
		// Retrieve our saved prefs
		m_prefs = mApplication.getSharedPreferences("onhype.pref", MODE_PRIVATE);
		String encryptedUsername = m_prefs.getString("username", "");
		String encryptedPassword = m_prefs.getString("password", "");

		mEncrypter = new PasswdEncrypter("ENCRYPTION_KEY_PLACEHOLDER");

		// Set the login fields to the retrieved values (if any)
		mUsername = mEncrypter.decrypt(encryptedUsername);
		mPassword = mEncrypter.decrypt(encryptedPassword);
	}

	/**
	 * Shows msg in a dialog whose OK button only closes it.
	 */
	private void showAlertMsg(String msg, boolean endActivityOnOK)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);
		alert.setNeutralButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});

		alert.show();
	}

	/**
	 * Turns a long press into the quick action popup anchored on the pressed row. getChildAt needs
	 * an on-screen child index, so the first visible position is subtracted: position 12 with row
	 * 10 at the top gives child 2. mSelectedIndex is set here for the chosen action to use.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listPosition = info.position;
		int lastViewedPosition = mTrackListView.getFirstVisiblePosition();
		mSelectedIndex = listPosition;
		quickAction.show(mTrackListView.getChildAt(listPosition - lastViewedPosition));
	}

	/**
	 * Reports the result of AsyncToggleFavorite: arg2 picks the kind, 0 for artist or 2 for blog,
	 * and arg1 == 1 means added while anything else means removed; other kinds show nothing.
	 */
	final Handler mFavoriteResponseHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.arg2)
			{
				case 0: // artist
				{
					if (msg.arg1 == 1)
					{
						showAlertMsg("Artist added to your favorites. \nNew music from this artist will be added to your Subscriptions", false);
					}
					else
					{
						showAlertMsg("Artist removed from favorites", false);
					}
					break;
				}

				case 2: // blog
				{
					if (msg.arg1 == 1)
					{
						showAlertMsg("Blog added to your favorites. \nNew music from this blog will be added to your Subscriptions", false);
					}
					else
					{
						showAlertMsg("Blog removed from favorites", false);
					}
					break;
				}
			}
		}
	};

	/**
	 * Favorite button handler for list rows. Without a stored username and password it opens
	 * LoginActivity; otherwise it sends the toggle request and flips the row's favorite flag and
	 * heart at once, without waiting for the reply.
	 */
	public void onClick(View view)
	{
		if (((mUsername != null) && (mUsername.length() == 0)) || ((mPassword != null) && (mPassword.length() == 0)) || (mUsername == null) || (mPassword == null))
		{
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		}
		else
		{
			// getPositionForView maps the tapped button back to the adapter position of its row.
			int tracksPosition = mTrackListView.getPositionForView(view);
			mSelectedIndex = tracksPosition;

			AsyncToggleFavorite asyncFavTask = new AsyncToggleFavorite(mTrackList.get(mSelectedIndex).getId(), mFavoriteResponseHandler, mUsername, mPassword, 1, this);
			asyncFavTask.setTrack(mTrackList.get(mSelectedIndex));
			asyncFavTask.execute("");

			if ((mTrackList != null) && (mTrackList.size() != 0))
			{
				if (mTrackList.get(mSelectedIndex).isFav())
				{
					mTrackList.get(mSelectedIndex).setFav(false);
					view.setBackgroundResource(R.drawable.list_heart_off);
				}
				else
				{
					mTrackList.get(mSelectedIndex).setFav(true);
					view.setBackgroundResource(R.drawable.list_heart_on);
				}
			}
		}
	}

	/**
	 * Opens the system search with an empty query so a new search can start from this screen;
	 * returning true marks the request as handled.
	 */
	@Override
	public boolean onSearchRequested()
	{
		startSearch("", false, null, false);
		return true;
	}

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener()
	{
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			switch (scrollState)
			{
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				{
					int totalCount = view.getCount();
					int positionFirstVisibleItem = view.getFirstVisiblePosition();
					// getChildCount counts only the rows on screen, so the first position plus
					// this count is the row just past the bottom, e.g. 14 + 6 = 20 meets the first
					// threshold.
					int numItemsAfterTopItem = view.getChildCount();

					CommonLog.v(CLASSTAG, "TOTALCOUNT = " + totalCount);

					// only request the next page once the requested items have been scrolled through
					if (positionFirstVisibleItem + numItemsAfterTopItem < m_itemsRequestedCount)
					{
						CommonLog.v(CLASSTAG, ">>>>> NOT LOADING ANY MORE ITEMS <<<<<");
					}
					else
					{
						CommonLog.v(CLASSTAG, ">>>>> LOADING MORE ITEMS <<<<<");
						mSelectedIndex = positionFirstVisibleItem;
						// Each load asks for the next 20: the first load past 20 items gives
						// offset 20, threshold 40 and page 2, and the next one past 40 gives page
						// 3. mSelectedIndex keeps the top row so the redraw does not jump.
						mOffset += 20;
						m_itemsRequestedCount += 20;
						mPageNumber = (mOffset / 20) + 1;

						mUrl = String.format("http://api.hypem.com/playlist/search/%s/json/%d/data.js", CommonUtils.urlEncode(mKeyword), mPageNumber);

						httpGetTrackList(mUrl);
					}
					break;
				}
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
			}
		}

		// Nothing happens while the list is moving; paging reacts only when it comes to rest.
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}
	};

	/**
	 * Shares the search playlist as plain text, with the keyword in the subject and a URL-encoded
	 * search link in the body.
	 */
	private void sharePlaylistIntent()
	{
		String entry = "Playlist for " + mKeyword + " on @hypem via @tunesharerexample http://hypem.com/search/" + CommonUtils.urlEncode(mKeyword);

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]
		{ "" });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Playlist for " + mKeyword + " on The Hype Machine");
		emailIntent.putExtra(Intent.EXTRA_TEXT, entry);

		startActivity(Intent.createChooser(emailIntent, "Select sharing application."));
	}

	/**
	 * Action bar button that asks for confirmation before sharing the playlist.
	 */
	private class SharePlaylistAction extends ActionBar.AbstractAction
	{
		public SharePlaylistAction()
		{
			super(R.drawable.ic_title_share_default);
		}

		@Override
		public void performAction(View view)
		{
			// Present share options ...
			showPlaylistShareAlert("Share playlist for: \"" + mKeyword + "\"", false);
		}
	}

	/**
	 * Action bar button that starts a new search through onSearchRequested.
	 */
	private class SearchAction extends ActionBar.AbstractAction
	{
		public SearchAction()
		{
			super(R.drawable.magnifying_glass_alt_32x32);
		}

		@Override
		public void performAction(View view)
		{
			onSearchRequested();
		}
	}

	// Ask before sharing the search playlist
	private void showPlaylistShareAlert(String msg, boolean endActivityOnOK)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(msg);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				sharePlaylistIntent();
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});

		alert.show();
	}
	
	/**
	 * Keeps the now-playing bar in step with the player. A "nextindex" of -1 marks the end of the
	 * list and -2 a stopped song; any other value indexes the application's now-playing list, so
	 * it must lie inside that list.
	 */
	public class MediaPlayerStatusServiceReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// 1. bundle with the next index in string array to start from
			int newIndex = intent.getIntExtra("nextindex", -1);
			if (newIndex == -1)
			{
				CommonLog.e(CLASSTAG, ">>>>>>>>>>>> YOU ARE AT THE END OF THE LIST <<<<<<<<<<<<");
				// VERY END OF LIST, NO PREV/NEXT PAGES
			}
			else if (newIndex == -2)
			{
				CommonLog.e(CLASSTAG, ">>>>>>>>>>>> RECEIVED A STOP SONG BROADCAST<<<<<<<<<<<<");
			}
			else
			{
				mApplication.setCurrentTrackIndex(newIndex);
				mApplication.setCurrentTrack(mApplication.getTrackListCurrentPlaying().get(newIndex));
				updateMediaPlayerStub();
			}
		}
	}

	// Stop the playback service when the headset is unplugged
	public class HeadsetBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * Starts false, so an unplug stops playback only after a plug-in state of 1 has been seen.
		 */
		private boolean headsetConnected = false;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			CommonLog.i(CLASSTAG, action);

			// Received a broadcast notification that the headset
			// has been plugged in or unplugged
			if (action.compareTo(Intent.ACTION_HEADSET_PLUG) == 0)
			{
				int headSetState = intent.getIntExtra("state", 0);

				// Headphones were connected and have now been unplugged
				if (headsetConnected && headSetState == 0)
				{
					// Stop the playback service.
					try
					{
						headsetConnected = false;

						// Blanking "trackID" makes onResume hide the now-playing bar the next time
						// this screen returns.
						stopService(mApplication.mMediaPlayerIntent);
						mApplication.mMediaPlayerIntent.putExtra("trackID", "");
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
				// Are headphones plugged in and is this a state change?
				else if (!headsetConnected && intent.getIntExtra("state", 0) == 1)
				{
					headsetConnected = true;
				}
			}
		}
	}

	/**
	 * Stops the playback service when an outgoing call starts, if a playback intent is held.
	 */
	public class OutgoingCallReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (mApplication.mMediaPlayerIntent != null)
			{
				// cancel the playback service
				stopService(mApplication.mMediaPlayerIntent);
			}
		}
	}
}

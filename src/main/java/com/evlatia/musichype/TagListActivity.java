/*
 * Lists the week's popular tags and opens a track list for the tag the user taps. onCreate sets up
 * the window and action bar, then starts the download. The response stream arrives at
 * asyncHandler, and AsyncConvertStream reads it into a String off the main thread.
 * mInvokeJsonParserHandler passes that String and mTagList to AsyncTagJsonParse, and
 * mUpdateTagsResults then runs updateResultsInUi to show the list. The progress indicator stays
 * visible from the request until the results are shown or the response string turns out to be
 * null.
 */
package com.evlatia.musichype;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evlatia.musichype.adapters.TagListAdapter;
import com.evlatia.musichype.data.AsyncGetTracks;
import com.evlatia.musichype.data.AsyncTagJsonParse;
import com.evlatia.musichype.utils.AnalyticsUtils;
import com.evlatia.musichype.utils.CommonLog;
import com.evlatia.uberhype.R;
import com.markupartist.android.widget.ActionBar;
import com.markupartist.android.widget.ActionBar.IntentAction;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class TagListActivity extends Activity {

	private static final String CLASSTAG = "TagListActivity";

	private ActionBar actionBar;

	private LinearLayout mTrackListViewLayout;
	private ListView mTagListView;
	private ArrayList<String> mTagList = null;

	private AsyncGetTracks mHttpGetTracks;

	private AsyncTagJsonParse mAsyncTagParse;

	private int mSelectedIndex;

	private TagListAdapter mTagListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		// This must come before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.taglist_layout);

		actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Popular Tags of the Week");
		actionBar.setHomeAction(new IntentAction(this, HomeScreenActivity
				.createIntent(this), R.drawable.ic_title_home_default));

		mTrackListViewLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		mTagListView = (ListView) mTrackListViewLayout
				.findViewById(R.id.listView1);
		mTagListView.setOnItemClickListener(mTagListOnItemClickListener);

		String widgetUrl = "http://api.hypem.com/api/list_top_tags_week";

		httpGetTagList(widgetUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void httpGetTagList(String url) {
		// Each request gets a fresh list; the parser receives this reference, and
		// updateResultsInUi and the click handler read the same one.
		mTagList = new ArrayList<String>();
		actionBar.setProgressBarVisibility(View.VISIBLE);
		// Results come back through asyncHandler as a message whose obj is an InputStream.
		mHttpGetTracks = new AsyncGetTracks(asyncHandler,
				(MusicHypeApplication) this.getApplication());
		mHttpGetTracks.execute(url);
	}

	private AdapterView.OnItemClickListener mTagListOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Kept so updateResultsInUi selects this row and names this tag whenever it next
			// refreshes the list.
			mSelectedIndex = position;
			String selectedString = mTagList.get(mSelectedIndex);
			// The tag fills the first %s and 1 fills the second, so tag rock yields
			// .../tags/rock/json/1/data.js, always page 1.
			String tagUrl = String.format(
					"http://api.hypem.com/playlist/tags/%s/json/%s/data.js",
					selectedString, 1);

			invokeTrackListActivity(selectedString, tagUrl, "Tag", "");
		}
	};

	/**
	 * Created on the main thread, so mUpdateTagsResults posted through it runs updateResultsInUi
	 * there.
	 */
	final Handler mParseTagHandler = new Handler();
	final Runnable mUpdateTagsResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};

	final Handler mInvokeJsonParserHandler = new Handler() {
		public void handleMessage(Message msg) {
			String trackInfoResponse = (String) msg.obj;

			// A null string means the stream could not be read, so only the progress indicator is
			// hidden and the list keeps its earlier contents.
			if (trackInfoResponse == null) {
				actionBar.setProgressBarVisibility(View.GONE);
			} else {
				mAsyncTagParse = new AsyncTagJsonParse(trackInfoResponse,
						mParseTagHandler, mUpdateTagsResults, mTagList);
				mAsyncTagParse.execute();
			}
		}

	};

	private void updateResultsInUi() {
		try {
			actionBar.setProgressBarVisibility(View.GONE);

			// The adapter is built once and reused; later results only replace its data.
			if (mTagListAdapter == null) {
				mTagListAdapter = new TagListAdapter(this, this.getApplication());
				mTagListView.setAdapter(mTagListAdapter);
			}
			mTagListAdapter.setTagList(mTagList, mSelectedIndex);
			mTagListView.setSelection(mSelectedIndex);
			mTagListAdapter.notifyDataSetChanged();
			// On first load mSelectedIndex is 0, so the page view names the first tag; on an empty
			// list get throws, and the catch absorbs that after the adapter has already been
			// updated.
			AnalyticsUtils.getInstance(getApplicationContext())
					.trackPageView(
							"/TagListActivity Tag = "
									+ mTagList.get(mSelectedIndex));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final Handler asyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CommonLog.i(CLASSTAG, ">>>>>>> Received Response from asyncHandler()");
			InputStream doc = (InputStream) msg.obj;

			// Reading the whole stream would block the main thread, so the work moves to a
			// background task.
			AsyncConvertStream convertTask = new AsyncConvertStream(doc);
			convertTask.execute();
		}
	};

	private class AsyncConvertStream extends AsyncTask<String, Void, Void> {

		private InputStream mInStream;
		private String mRespString = null;

		/**
		 * The message is obtained when the task is built; if reading fails, its obj stays null,
		 * which the parser handler treats as a failed request.
		 */
		final Message returnMsg = Message.obtain();

		public AsyncConvertStream(InputStream is) {
			mInStream = is;
		}

		@Override
		protected Void doInBackground(String... params) {
			try {

				BufferedReader r = new BufferedReader(
						new InputStreamReader(mInStream));
				StringBuilder total = new StringBuilder();
				// readLine drops line endings and each line gets \n back, so a response that ends
				// without a newline gains one, and \r\n becomes \n.
				for (String line; (line = r.readLine()) != null;) {
					total.append(line + "\n");
				}
				mInStream.close();

				mRespString = total.toString();
				
				returnMsg.obj = mRespString;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void v) {
			// Runs on the main thread and forwards the message even when reading failed.
			mInvokeJsonParserHandler.sendMessage(returnMsg);
		}
	}

	/**
	 * The intent carries the tag as keyword, its playlist URL, the category Tag, the empty siteId
	 * from the click handler, and origin 0.
	 */
	private void invokeTrackListActivity(String keyword, String url, String category, String siteId) {
		Intent intent = new Intent(TagListActivity.this, TrackListActivity.class);
		intent.putExtra("keyword", keyword);
		intent.putExtra("url", url);
		intent.putExtra("category", category);
		intent.putExtra("siteId", siteId);
		intent.putExtra("origin", 0);
		this.startActivity(intent);
	}
}

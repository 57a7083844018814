/*
 * Shows the home screen: an action bar titled with the app name, and a four-row menu list whose
 * taps open other screens. onCreate fills a MainMenuListAdapter in a fixed order. The click
 * listener maps each tapped row's position back to a target, so the two must stay in step.
 * createIntent gives other screens a way back to this one.
 */
package com.evlatia.musichype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evlatia.musichype.adapters.MainMenuListAdapter;
import com.evlatia.musichype.data.MainMenuListItem;
import com.evlatia.musichype.utils.CommonLog;
import com.evlatia.uberhype.R;
import com.markupartist.android.widget.ActionBar;

/**
 * The home screen: a menu leading to Top Tags, Search, Now Playing and Settings.
 */
public class HomeScreenActivity extends Activity {

	private static final String CLASSTAG = "HomeScreenActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homescreen_layout);

		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.app_name));

		// Rows go in the order the switch in mMenuOnItemClickListener expects: 0 Top Tags, 1
		// Search, 2 Now Playing, 3 Settings. Inserting or reordering a row here shifts every later
		// position.
		MainMenuListAdapter adapter = new MainMenuListAdapter(this);
		adapter.addItem(new MainMenuListItem(getResources().getDrawable(R.drawable.tag), "Top Tags", true));
		adapter.addItem(new MainMenuListItem(getResources().getDrawable(R.drawable.magnifying_glass_alt_32x32), "Search", true));
		adapter.addItem(new MainMenuListItem(getResources().getDrawable(R.drawable.icon_nowplaying), "Now Playing", true));
		adapter.addItem(new MainMenuListItem(getResources().getDrawable(R.drawable.dashboard), "Settings", true));

		ListView menuListView = (ListView) findViewById(R.id.listView1);
		menuListView.setAdapter(adapter);
		menuListView.setOnItemClickListener(mMenuOnItemClickListener);
	}

	/**
	 * Created with the instance, so it is already set when onCreate hands it to the list.
	 */
	private AdapterView.OnItemClickListener mMenuOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CommonLog.i(CLASSTAG, "Menu item " + position);
			// A position above 3 matches no case and is only logged.
			switch (position) {
			case 0:
				startActivity(new Intent(HomeScreenActivity.this, TagListActivity.class));
				break;
			case 1:
				// Search opens the activity's search request through onSearchRequested rather than
				// starting a new screen.
				onSearchRequested();
				break;
			case 2:
				startActivity(MediaControllerActivityNew.createIntent(HomeScreenActivity.this));
				break;
			case 3:
				startActivity(new Intent(HomeScreenActivity.this, UberHypePreferences.class));
				break;
			}
		}
	};

	/**
	 * The intent for the home screen. CLEAR_TOP brings an existing home screen back instead of
	 * stacking a new one.
	 */
	public static Intent createIntent(Context context) {
		Intent i = new Intent(context, HomeScreenActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}
}

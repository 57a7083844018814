/*
 * Keeps process-wide app state in the Application object, so every screen that reaches it through
 * getApplication() sees the same data. For each feed it holds a track list, a selected row index
 * and a requested item count. It also holds the currently playing list, track and index, a shared
 * WebUtils, and a few public strings. onCreate fills the lists with empty ArrayLists, the indices
 * with 0 and the counts with 20 before any activity is created, and onLowMemory empties the image
 * cache. Getters and setters hand out and store list references directly, so callers share and
 * mutate the same lists.
 */
package com.evlatia.musichype;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.androidquery.callback.BitmapAjaxCallback;
import com.evlatia.musichype.data.Track;
import com.evlatia.musichype.utils.CommonLog;
import com.evlatia.musichype.utils.WebUtils;

import java.util.ArrayList;

/**
 * The class must be named in the manifest's application element, or casting getApplication() to
 * it, as the activities do, throws ClassCastException.
 */
public class MusicHypeApplication extends Application {

	private static final String TAG = "MusicHypeApplication";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// One instance is created per process; after setWebUtils replaces it, getWebUtils returns
		// the replacement.
		webUtils = new WebUtils();

		// Each list starts empty rather than null, so its getter returns a non-null list until a
		// setter stores null.
		mTrackListPopular = new ArrayList<Track>();
		mTrackListLatestAllBlogs = new ArrayList<Track>();
		mTrackListTwitter = new ArrayList<Track>();
		mTrackListMySubscriptions = new ArrayList<Track>();
		mTrackListMyFavorites = new ArrayList<Track>();
		mTrackListPopularArtists = new ArrayList<Track>();
		mTrackListMyFavoriteArtists = new ArrayList<Track>();
		mTrackListMyFriendFavorites = new ArrayList<Track>();
		mTrackListMyObsessed = new ArrayList<Track>();

		mTrackListPopular.clear();
		mTrackListLatestAllBlogs.clear();
		mTrackListTwitter.clear();
		mTrackListMySubscriptions.clear();
		mTrackListMyFavorites.clear();
		mTrackListPopularArtists.clear();
		mTrackListMyFavoriteArtists.clear();
		mTrackListMyFriendFavorites.clear();
		mTrackListMyObsessed.clear();

		// Every list starts with row 0 selected; no setter checks an index against the size of its
		// list.
		mSelectedIndexPopular = 0;
		mSelectedIndexMyFavorites = 0;
		mSelectedIndexMySubscriptions = 0;
		mSelectedIndexLatest = 0;
		mSelectedIndexTwitter = 0;
		mSelectedIndexPopularArtists = 0;
		mSelectedIndexMyFavoriteArtists = 0;
		mSelectedIndexMyFriendFavorites = 0;
		mSelectedIndexMyObsessed = 0;

		// Every feed but the obsessed list starts at 20 requested items; the obsessed list has a
		// track list and an index but no request count.
		mItemsRequestedPopular = 20;
		mItemsRequestedPopularArtists = 20;
		mItemsRequestedPopularTwitter = 20;
		mItemsRequestedAllBlogs = 20;
		mItemsRequestedMySubscriptions = 20;
		mItemsRequestedMyFavorites = 20;
		mItemsRequestedMyFavoriteArtists = 20;
		mItemsRequestedMyFriendsFavorites = 20;

		// Goes through the setter, so the playing list is also empty and non-null from startup,
		// while the current track stays null and its index 0 until set.
		setTrackListCurrentPlaying(new ArrayList<Track>());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Logs at error level, then drops AQuery's in-memory bitmap cache so the memory can be
		// reclaimed; images shown afterwards must be loaded again.
		CommonLog.e(TAG, "================== onLowMemory() ERROR ===================");
		BitmapAjaxCallback.clearCache();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	private WebUtils webUtils;
	/**
	 * These field initializers run when the object is constructed, before Android calls onCreate,
	 * so the null here never overwrites the lists made there.
	 */
	private ArrayList<Track> mTrackListPopular = null;
	private ArrayList<Track> mTrackListLatestAllBlogs = null;
	private ArrayList<Track> mTrackListTwitter = null;
	private ArrayList<Track> mTrackListMySubscriptions = null;
	private ArrayList<Track> mTrackListMyFavorites = null;
	private ArrayList<Track> mTrackListPopularArtists = null;
	private ArrayList<Track> mTrackListMyFavoriteArtists = null;
	private ArrayList<Track> mTrackListMyFriendFavorites = null;
	private ArrayList<Track> mTrackListMyObsessed = null;
	private ArrayList<Track> mTrackListCurrentPlaying = null;

	/**
	 * Plain ints with no range check; a negative value or one past the end of a list is stored as
	 * given.
	 */
	private int mSelectedIndexPopular;
	private int mSelectedIndexLatest;
	private int mSelectedIndexTwitter;
	private int mSelectedIndexMySubscriptions;
	private int mSelectedIndexMyFavorites;
	private int mSelectedIndexPopularArtists;
	private int mSelectedIndexMyFavoriteArtists;
	private int mSelectedIndexMyFriendFavorites;
	private int mSelectedIndexMyObsessed;

	/**
	 * Item counts per feed, stored as passed in with no lower or upper bound.
	 */
	private int mItemsRequestedPopular;
	private int mItemsRequestedPopularArtists;
	private int mItemsRequestedPopularTwitter;
	private int mItemsRequestedAllBlogs;
	private int mItemsRequestedMySubscriptions;
	private int mItemsRequestedMyFavorites;
	private int mItemsRequestedMyFavoriteArtists;
	private int mItemsRequestedMyFriendsFavorites;

	/**
	 * The index and the track are stored separately: setting one never updates the other, so
	 * callers must keep both in step with mTrackListCurrentPlaying.
	 */
	private int mCurrentTrackIndex = 0;
	/**
	 * Public and null until some caller assigns it.
	 */
	public Intent mMediaPlayerIntent = null;
	private Track mCurrentTrack = null;

	/**
	 * Public and writable from anywhere; it starts as an empty string, not null.
	 */
	public String mCookie = "";

	/**
	 * Public strings that start empty and that any caller may read or overwrite directly.
	 */
	public String mPremiereAlbumName = "";
	public String mPremiereArtistName = "";
	public String mPremiereArtworkUrl = "";

	public void setWebUtils(WebUtils webUtils) {
		this.webUtils = webUtils;
	}

	public WebUtils getWebUtils() {
		return webUtils;
	}

	/**
	 * Returns the stored reference itself, so adding to or clearing the result changes what every
	 * other caller sees.
	 */
	public ArrayList<Track> getTrackListPopular() {
		return mTrackListPopular;
	}

	/**
	 * Stores the caller's list as is, so changes the caller later makes to that list show up here
	 * too.
	 */
	public void setTrackListPopular(ArrayList<Track> trackList) {
		mTrackListPopular = trackList;
	}

	public ArrayList<Track> getTrackListLatestAllBlogs() {
		return mTrackListLatestAllBlogs;
	}

	public void setTrackListLatestAllBlogs(ArrayList<Track> trackList) {
		mTrackListLatestAllBlogs = trackList;
	}

	public ArrayList<Track> getTrackListTwitter() {
		return mTrackListTwitter;
	}

	public void setTrackListTwitter(ArrayList<Track> trackList) {
		mTrackListTwitter = trackList;
	}

	public ArrayList<Track> getTrackListMySubscriptions() {
		return mTrackListMySubscriptions;
	}

	public void setTrackListMySubscriptions(ArrayList<Track> trackList) {
		mTrackListMySubscriptions = trackList;
	}

	public void setTrackListMyFavorites(ArrayList<Track> trackList) {
		mTrackListMyFavorites = trackList;
	}

	public ArrayList<Track> getTrackListMyFavorites() {
		return mTrackListMyFavorites;
	}

	/**
	 * Stored without checking it against the size of the playing list.
	 */
	public void setCurrentTrackIndex(int trackIndex) {
		mCurrentTrackIndex = trackIndex;
	}

	public int getCurrentTrackIndex() {
		return mCurrentTrackIndex;
	}

	/**
	 * Replaces only the reference; mCurrentTrackIndex and mCurrentTrack keep their old values.
	 */
	public void setTrackListCurrentPlaying(ArrayList<Track> trackList) {
		mTrackListCurrentPlaying = trackList;
	}

	public ArrayList<Track> getTrackListCurrentPlaying() {
		return mTrackListCurrentPlaying;
	}

	public void setCurrentTrack(Track track) {
		mCurrentTrack = track;
	}

	public Track getCurrentTrack() {
		return mCurrentTrack;
	}

	public int getSelectedIndexPopular() {
		return mSelectedIndexPopular;
	}

	public void setSelectedIndexPopular(int index) {
		mSelectedIndexPopular = index;
	}

	public int getSelectedIndexLatest() {
		return mSelectedIndexLatest;
	}

	public void setSelectedIndexLatest(int index) {
		mSelectedIndexLatest = index;
	}

	public int getSelectedIndexTwitter() {
		return mSelectedIndexTwitter;
	}

	public void setSelectedIndexTwitter(int index) {
		mSelectedIndexTwitter = index;
	}

	public int getSelectedIndexMySubscriptions() {
		return mSelectedIndexMySubscriptions;
	}

	public void setSelectedIndexMySubscriptions(int index) {
		mSelectedIndexMySubscriptions = index;
	}

	public int getSelectedIndexMyFavorites() {
		return mSelectedIndexMyFavorites;
	}

	public void setSelectedIndexMyFavorites(int index) {
		mSelectedIndexMyFavorites = index;
	}

	public void setTrackListPopularArtists(ArrayList<Track> list) {
		mTrackListPopularArtists = list;
	}
	
	public ArrayList<Track> getTrackListPopularArtists() {
		return mTrackListPopularArtists;
	}
	
	public void setSelectedIndexPopularArtists(int index) {
		mSelectedIndexPopularArtists = index;
	}
	
	public int getSelectedIndexPopularArtists() {
		return mSelectedIndexPopularArtists;
	}
	
	public void setTrackListMyFavoriteArtists(ArrayList<Track> list) {
		mTrackListMyFavoriteArtists = list;
	}
	
	public ArrayList<Track> getTrackListMyFavoriteArtists() {
		return mTrackListMyFavoriteArtists;
	}
	
	public void setTrackListMyFriendFavorites(ArrayList<Track> list) {
		mTrackListMyFriendFavorites = list;
	}
	
	public ArrayList<Track> getTrackListMyFriendFavorites() {
		return mTrackListMyFriendFavorites;
	}
	
	public void setSelectedIndexMyFavoriteArtists(int index) {
		mSelectedIndexMyFavoriteArtists = index;
	}
	
	public int getSelectedIndexMyFavoriteArtists() {
		return mSelectedIndexMyFavoriteArtists;
	}
	
	public void setSelectedIndexMyFriendFavorites(int index) {
		mSelectedIndexMyFriendFavorites = index;
	}
	
	public int getSelectedIndexMyFriendFavorites() {
		return mSelectedIndexMyFriendFavorites;
	}
	
	public void setTrackListMyObsessed(ArrayList<Track> list) {
		mTrackListMyObsessed = list;
	}
	
	public ArrayList<Track> getTrackListMyObsessed() {
		return mTrackListMyObsessed;
	}
	
	public void setSelectedIndexMyObsessed(int index) {
		mSelectedIndexMyObsessed = index;
	}
	
	public int getSelectedIndexMyObsessed() {
		return mSelectedIndexMyObsessed;
	}

	public void setItemsRequestedPopular(int count) {
		mItemsRequestedPopular = count;
	}
	
	public int getItemsRequestedPopular() {
		return mItemsRequestedPopular;
	}
	
	public void setItemsRequestedPopularArtists(int count) {
		mItemsRequestedPopularArtists = count;
	}
	
	public int getItemsRequestedPopularArtists() {
		return mItemsRequestedPopularArtists;
	}
	
	public void setItemsRequestedPopularTwitter(int count) {
		mItemsRequestedPopularTwitter = count;
	}
	
	public int getItemsRequestedPopularTwitter() {
		return mItemsRequestedPopularTwitter;
	}

	public void setItemsRequestedAllBlogs(int count) {
		mItemsRequestedAllBlogs = count;
	}
	
	public int getItemsRequestedAllBlogs() {
		return mItemsRequestedAllBlogs;
	}
		
	public void setItemsRequestedMySubscriptions(int count) {
		mItemsRequestedMySubscriptions = count;
	}
	
	public int getItemsRequestedMySubscriptions() {
		return mItemsRequestedMySubscriptions;
	}

	public void setItemsRequestedMyFavorites(int count) {
		mItemsRequestedMyFavorites = count;
	}
	
	public int getItemsRequestedMyFavorites() {
		return mItemsRequestedMyFavorites;
	}
	
	public void setItemsRequestedMyFavoriteArtists(int count) {
		mItemsRequestedMyFavoriteArtists = count;
	}
	
	public int getItemsRequestedMyFavoriteArtists() {
		return mItemsRequestedMyFavoriteArtists;
	}
	
	public void setItemsRequestedMyFriendsFavorites(int count) {
		mItemsRequestedMyFriendsFavorites = count;
	}
	
	public int getItemsRequestedMyFriendsFavorites() {
		return mItemsRequestedMyFriendsFavorites;
	}

}

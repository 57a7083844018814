/*
 * Holds one playlist track as plain string fields, plus a 1-based position in its list and a
 * favourite flag. AsyncTrackJsonParse fills every string field, using "" for missing values.
 * AsyncToggleFavorite may later set the flag. Fields not set stay null, and fav stays false.
 */
package com.evlatia.musichype.data;

import java.io.Serializable;

/**
 * One track of a playlist. All values are kept as the strings the API gave (numbers as decimal
 * strings); trackNum is the 1-based position in its list.
 */
public class Track implements Serializable {
    /**
     * Fixed, so a stored serialized form with this value still loads after fields are added; new
     * fields then take their default values.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String artistName;
    private String trackName;
    private String datePosted;
    private String siteId;
    private String siteName;
    private String postUrl;
    /**
     * Filled from "loved_count"; counts such as this and playCount are decimal strings, e.g. "42".
     */
    private String loveCount;
    private String thumbnailUrlLarge;
    private String description;
    /**
     * Filled from the API's "time" value; a whole number appears as plain decimal, e.g. "245".
     */
    private String trackDuration;
    private String streamUrl;
    private String userName;
    private String playCount;
    /**
     * Set from the list size when the track is appended, e.g. "1" for the first track added to an
     * empty list; it does not come from the API.
     */
    private String trackNum;
    /**
     * Only AsyncToggleFavorite sets this, on a track toggle; the playlist parse leaves it false.
     */
    private boolean fav;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getDatePosted() {
        return datePosted;
    }

    public void setDatePosted(String datePosted) {
        this.datePosted = datePosted;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getLoveCount() {
        return loveCount;
    }

    public void setLoveCount(String loveCount) {
        this.loveCount = loveCount;
    }

    public String getThumbnailUrlLarge() {
        return thumbnailUrlLarge;
    }

    public void setThumbnailUrlLarge(String thumbnailUrlLarge) {
        this.thumbnailUrlLarge = thumbnailUrlLarge;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTrackDuration() {
        return trackDuration;
    }

    public void setTrackDuration(String trackDuration) {
        this.trackDuration = trackDuration;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPlayCount() {
        return playCount;
    }

    public void setPlayCount(String playCount) {
        this.playCount = playCount;
    }

    public String getTrackNum() {
        return trackNum;
    }

    public void setTrackNum(String trackNum) {
        this.trackNum = trackNum;
    }

    /**
     * Returns the same value as getStreamUrl, so playback uses the stream URL unchanged.
     */
    public String getTrackPlaybackUrl() {
        return streamUrl;
    }

    public boolean isFav() {
        return fav;
    }

    public void setFav(boolean fav) {
        this.fav = fav;
    }
}

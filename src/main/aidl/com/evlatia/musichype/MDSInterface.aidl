package com.evlatia.musichype;

interface MDSInterface {
	void nextTrack();
	void prevTrack();
	void pause();
	void stop();
	void playFile(int position);
	int getCurrentPosition();
	int getDuration();
	boolean isPlaying();
	int getBufferPosition();
	void seekTo(int msec);
	void displayNotification();
	void removeNotification();
	void setStreamUrl(String streamUrl);
	void setTrackTitle(String title, String artistName);
	boolean isPlaybackCompleted();
}

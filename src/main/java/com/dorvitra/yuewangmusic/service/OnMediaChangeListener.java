package com.dorvitra.yuewangmusic.service;

/**
 * Playback events of MediaService, delivered on the main thread.
 */
public interface OnMediaChangeListener {
	void onMediaPlay();

	void onMediaPause();

	void onMediaStop();

	void onMediaCompletion();
}

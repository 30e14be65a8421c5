package com.dorvitra.yuewangmusic.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one track at a time (an http URL or a local file). A start with the extra "url" loads
 * that track in place of the current one and then broadcasts the start's action, on which the
 * screen binds and drives playback through MediaBinder.
 */
public class MediaService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	private MediaPlayer mPlayer;
	private String mUrl;
	private boolean mPrepared = false;
	/** play() was asked before the track was prepared. */
	private boolean mPlayWhenPrepared = false;
	/** Paused by the user on the screen: a pending play does not start by itself. */
	private boolean mCurrentPagePause = false;
	private final List<OnMediaChangeListener> mListeners = new ArrayList<OnMediaChangeListener>();
	private final MediaBinder mBinder = new MediaBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent == null ? null : intent.getStringExtra("url");
		if (url != null && !url.equals(mUrl)) {
			load(url);
		}
		if (intent != null && intent.getAction() != null) {
			sendBroadcast(new Intent(intent.getAction()).setPackage(getPackageName()));
		}
		return START_NOT_STICKY;
	}

	private void load(String url) {
		mPlayer.reset();
		mPrepared = false;
		mPlayWhenPrepared = false;
		mUrl = url;
		try {
			mPlayer.setDataSource(url);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			mUrl = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		if (mPlayWhenPrepared && !mCurrentPagePause) {
			mBinder.play();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		for (OnMediaChangeListener l : new ArrayList<OnMediaChangeListener>(mListeners)) {
			l.onMediaCompletion();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		mPlayer.release();
		super.onDestroy();
	}

	public class MediaBinder extends Binder {
		public void addOnMediaChangeListener(OnMediaChangeListener listener) {
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}

		public void removeOnMediaChangeListener(OnMediaChangeListener listener) {
			mListeners.remove(listener);
		}

		public void setCurrentPagePause(boolean pause) {
			mCurrentPagePause = pause;
		}

		public void play() {
			if (!mPrepared) {
				mPlayWhenPrepared = true;
				return;
			}
			mPlayer.start();
			for (OnMediaChangeListener l : new ArrayList<OnMediaChangeListener>(mListeners)) {
				l.onMediaPlay();
			}
		}

		public void pause() {
			mPlayWhenPrepared = false;
			if (mPrepared && mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			for (OnMediaChangeListener l : new ArrayList<OnMediaChangeListener>(mListeners)) {
				l.onMediaPause();
			}
		}

		/** Stops the track; a later start with the same url loads it again. */
		public void stop() {
			mPlayer.reset();
			mPrepared = false;
			mPlayWhenPrepared = false;
			mUrl = null;
			for (OnMediaChangeListener l : new ArrayList<OnMediaChangeListener>(mListeners)) {
				l.onMediaStop();
			}
		}

		public void seek(int ms) {
			if (mPrepared) {
				mPlayer.seekTo(ms);
			}
		}

		public boolean isPlaying() {
			return mPrepared && mPlayer.isPlaying();
		}

		/** In ms; 0 before the track is prepared. */
		public int getDuration() {
			return mPrepared ? mPlayer.getDuration() : 0;
		}

		public int getCurrentPosition() {
			return mPrepared ? mPlayer.getCurrentPosition() : 0;
		}
	}
}

/*
 * Sets up process-wide state once at start: keeps itself in a static field for getInstance, starts
 * the ImageLoader with its default configuration and records the app-specific folders for music
 * and lyric files.
 */
package com.dorvitra.yuewangmusic.base;

import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loader and the folders for downloaded music and lyrics,
 * and gives the screens the last known position.
 */
public class MyApplication extends Application {
	/**
	 * Null until onCreate runs.
	 */
	private static MyApplication instance;
	/** Folder of downloaded works, named "works_id-nick_name-work_title.ext". */
	public static String musicPath;
	/** Folder of downloaded lyric files. */
	public static String lrcPath;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// getExternalFilesDir creates the folders.
		musicPath = getExternalFilesDir("music").getPath();
		lrcPath = getExternalFilesDir("lrc").getPath();
	}

	/**
	 * The last position the location service knows, or null before the first fix.
	 */
	public Location getMLoc() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		try {
			// Only the GPS provider is asked; the network provider's fix is not used.
			return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}
}

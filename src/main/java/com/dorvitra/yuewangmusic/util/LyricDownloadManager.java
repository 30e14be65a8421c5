package com.dorvitra.yuewangmusic.util;

import android.content.Context;

import com.dorvitra.yuewangmusic.base.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a lyric file into MyApplication.lrcPath under the URL's last path segment.
 */
public class LyricDownloadManager {
	public LyricDownloadManager(Context context) {
	}

	/**
	 * Runs on a worker thread; answers the local path, or null when the download failed.
	 */
	public String fetchLyricContent(String url) {
		File file = new File(MyApplication.lrcPath, url.substring(url.lastIndexOf("/") + 1));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
	}
}

// Stand-in for AndBase's AbHttpUtil (AndBase is not served on Maven Central): posts forms and
// downloads files with HttpURLConnection on a worker thread; callbacks run on the main thread.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class AbHttpUtil {
	private static AbHttpUtil sInstance;
	private Context mContext;
	private int mTimeout = 10000;

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AbHttpUtil();
		}
		Context app = context.getApplicationContext();
		sInstance.mContext = app != null ? app : context;
		return sInstance;
	}

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	/** Posts the form; onSuccess gets the reply text. */
	public void post(String url, AbRequestParams params, AbStringHttpResponseListener listener) {
		request(url, params, listener);
	}

	/** Downloads url into the cache dir under the url's last path segment; onSuccess gets the file. */
	public void get(String url, AbFileHttpResponseListener listener) {
		request(url, null, listener);
	}

	private void request(final String url, final AbRequestParams params,
			final AbHttpResponseListener listener) {
		listener.onStart();
		final Handler handler = new Handler(Looper.getMainLooper());
		final File dir = mContext.getCacheDir();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String content = null;
				File file = null;
				Throwable error = null;
				try {
					// non-ASCII path characters (a nickname) go out percent-encoded
					URL u = new URL(URI.create(url).toASCIIString());
					HttpURLConnection conn = (HttpURLConnection) u.openConnection();
					conn.setConnectTimeout(mTimeout);
					conn.setReadTimeout(mTimeout);
					if (params != null) {
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");
						params.writeTo(conn);
					}
					code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK && params == null) {
						String path = u.getPath();
						file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
						save(conn.getInputStream(), file, conn.getContentLength(), listener, handler);
					} else {
						content = read(code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
						if (code != HttpURLConnection.HTTP_OK) {
							error = new IOException("HTTP " + code);
						}
					}
					conn.disconnect();
				} catch (IOException e) {
					error = new IOException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
				}
				final int fCode = code;
				final String fContent = content;
				final File fFile = file;
				final Throwable fError = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							if (fError != null) {
								listener.onFailure(fCode, fContent, fError);
							} else if (listener instanceof AbStringHttpResponseListener) {
								((AbStringHttpResponseListener) listener).onSuccess(fCode, fContent);
							} else {
								((AbFileHttpResponseListener) listener).onSuccess(fCode, fFile);
							}
						} finally {
							listener.onFinish();
						}
					}
				});
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	private static void save(InputStream in, File file, final long total,
			final AbHttpResponseListener listener, Handler handler) throws IOException {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[65536];
			long done = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				final long fDone = done;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onProgress(fDone, total);
					}
				});
			}
		} finally {
			out.close();
			in.close();
		}
	}
}

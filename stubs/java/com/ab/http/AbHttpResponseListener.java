// Stand-in for AndBase's AbHttpResponseListener (AndBase is not served on Maven Central).
// Callbacks of one request, all called by AbHttpUtil on the main thread.
package com.ab.http;

public abstract class AbHttpResponseListener {

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onProgress(long bytesWritten, long totalSize) {
	}

	public abstract void onFailure(int statusCode, String content, Throwable error);
}

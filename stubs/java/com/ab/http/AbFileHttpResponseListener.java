// Stand-in for AndBase's AbFileHttpResponseListener: receives the downloaded file.
package com.ab.http;

import java.io.File;

public abstract class AbFileHttpResponseListener extends AbHttpResponseListener {

	public AbFileHttpResponseListener(String url) {
	}

	public abstract void onSuccess(int statusCode, File file);
}

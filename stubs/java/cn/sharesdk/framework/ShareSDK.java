// Sign-in stand-in for ShareSDK (not served on Maven Central): hands out one Platform per name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
	private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();

	/** The stand-in has no keys or servers to set up. */
	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}

	/** The same Platform for the same name; null for a name other than QQ and SinaWeibo. */
	public static synchronized Platform getPlatform(String name) {
		Platform p = sPlatforms.get(name);
		if (p == null) {
			if (QQ.NAME.equals(name)) {
				p = new QQ();
			} else if (SinaWeibo.NAME.equals(name)) {
				p = new SinaWeibo();
			} else {
				// Any other platform name gives null here, while ShareSDK knows many more
				// platforms.
				return null;
			}
			sPlatforms.put(name, p);
		}
		return p;
	}
}
